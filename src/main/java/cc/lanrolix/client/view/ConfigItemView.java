/*
 * A settings row that reads a title, hint, explanation and action from XML attributes and inflates
 * a fixed layout. Each text view is shown only when its string is non-null. The action picks
 * whether the arrow view is visible. setHint rewrites the hint and refreshes all three text views.
 */
package cc.lanrolix.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;

public final class ConfigItemView extends FrameLayout {

    /**
     * Null when the attribute is absent, which hides the title view.
     */
    public String mTitle;

    public String mHint;

    public String mExplain;

    /**
     * Stays None when the view is built without attributes.
     */
    public Action mAction = Action.None;

    public ConfigItemView(@NonNull Context context) {
        this(context, null);
    }

    public ConfigItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Without attributes nothing is inflated, so updateView and setHint later find no child
        // views and change nothing.
        if (attrs == null) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ConfigItem, defStyleAttr, defStyleRes);

        mTitle = array.getString(R.styleable.ConfigItem_configTitle);
        mHint = array.getString(R.styleable.ConfigItem_configHint);
        mExplain = array.getString(R.styleable.ConfigItem_configExplain);
        // The attribute value is used as an enum ordinal: 0 is None and 1 is Arrow. Any other
        // value falls outside values() and throws.
        mAction = Action.values()[array.getInt(R.styleable.ConfigItem_configAction, 0)];
        array.recycle();

        // Inflation must come before updateView, because updateView looks the text views up by id.
        LayoutInflater.from(context).inflate(R.layout.view_config_item, this);
        updateView();

        View arrowView = findViewById(R.id.ligv_action_arrow);
        if (arrowView != null) {
            arrowView.setVisibility(mAction == Action.Arrow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-applies all three strings at once. A null string both hides its view and clears its text
     * to "".
     */
    private void updateView() {

        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
            titleView.setText(mTitle == null ? "" : mTitle);
        }

        TextView explainView = findViewById(R.id.tv_explain);
        if (explainView != null) {
            explainView.setVisibility(mExplain == null ? View.GONE : View.VISIBLE);
            explainView.setText(mExplain == null ? "" : mExplain);
        }

        TextView hintView = findViewById(R.id.tv_hint);
        if (hintView != null) {
            hintView.setVisibility(mHint == null ? View.GONE : View.VISIBLE);
            hintView.setText(mHint == null ? "" : mHint);
        }
    }

    @Nullable
    public final String getHint() {
        return mHint;
    }

    /**
     * Setting null hides the hint view. Other fields are re-applied unchanged.
     */
    public final void setHint(@Nullable String value) {
        mHint = value;
        updateView();
    }

    public enum Action {None, Arrow}
}
