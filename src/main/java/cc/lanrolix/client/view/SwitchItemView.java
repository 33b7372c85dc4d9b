/*
 * A labelled switch row that reads label, initial state and note from XML and inflates a fixed
 * layout. The XML constructor must inflate before mSwitch is looked up. The state accessors guard
 * against a missing switch. The code-only constructor inflates nothing, so getSwitchState returns
 * false and setSwitchState does nothing.
 */
package cc.lanrolix.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import cc.lanrolix.client.R;

public final class SwitchItemView extends FrameLayout {

    public SwitchCompat mSwitch;

    public SwitchItemView(@NonNull Context context) {
        super(context);
    }

    public SwitchItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // All three values are read into locals first so the TypedArray can be recycled before
        // inflation.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchItem);
        String title = null;
        if (array.hasValue(R.styleable.SwitchItem_switchLabel)) {
            title = array.getString(R.styleable.SwitchItem_switchLabel);
        }

        boolean isChecked = false;
        if (array.hasValue(R.styleable.SwitchItem_switchOn)) {
            // Defaults to unchecked when the attribute is absent.
            isChecked = array.getBoolean(R.styleable.SwitchItem_switchOn, false);
        }

        String hint = null;
        if (array.hasValue(R.styleable.SwitchItem_switchNote)) {
            hint = array.getString(R.styleable.SwitchItem_switchNote);
        }
        array.recycle();

        // The title and explain views are cast and used without null checks, so the layout must
        // contain both ids.
        LayoutInflater.from(context).inflate(R.layout.view_switch_item, this);
        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.tv_explain)).setText(hint == null ? "" : hint);

        // Null when the layout lacks switch_btn or nothing was inflated, which the accessors below
        // treat as off.
        mSwitch = findViewById(R.id.switch_btn);
        if (mSwitch != null) {
            mSwitch.setChecked(isChecked);
        }
    }

    public final boolean getSwitchState() {
        // Returns false both when the switch is missing and when it is unchecked.
        return mSwitch != null && mSwitch.isChecked();
    }

    public final void setSwitchState(boolean value) {
        if (mSwitch != null) {
            mSwitch.setChecked(value);
        }
    }

}
