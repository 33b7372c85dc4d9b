/*
 * A row showing a flow value and a unit in two text views inflated from a fixed layout. The XML
 * constructor reads optional flowText and unitText attributes before inflating. initView then
 * applies any strings that are set. The setters store the string, force the matching view visible
 * and set its text. setTraffic fills both views from one array without storing the strings.
 */
package cc.lanrolix.client.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;

public final class FlowItemView extends FrameLayout {

    public TextView mTvFlow;
    public TextView mTvUnit;

    public ColorStateList flowColor;
    public int flowSize;

    public ColorStateList unitColor;
    public int unitSize;

    public Context mContext;

    public String flowStr;
    public String unitStr;

    /** For a view made in code: the layout with no flow or unit text yet. */
    public FlowItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public FlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        getResources();

        // Each string is read only if the attribute is present, so an absent one stays null and is
        // skipped in initView.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowItem);
        try {
            if (array.hasValue(R.styleable.FlowItem_flowText)) {
                flowStr = array.getString(R.styleable.FlowItem_flowText);
            }
            if (array.hasValue(R.styleable.FlowItem_unitText)) {
                unitStr = array.getString(R.styleable.FlowItem_unitText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            array.recycle();
        }
        // Called after the attributes are read, so initView can apply the stored strings to the
        // freshly inflated views.
        initView();
    }

    private void initView() {
        try {
            // Any exception here is only printed, so construction still completes.
            LayoutInflater.from(mContext).inflate(R.layout.view_flow_item, this);

            mTvFlow = findViewById(R.id.tv_flow);
            mTvUnit = findViewById(R.id.tv_unit);

            // Each setter is called only for a non-null string. The views keep their layout
            // defaults otherwise.
            if (unitStr != null) {
                setUnit(unitStr);
            }
            if (flowStr != null) {
                setFlow(flowStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both updates flowStr and displays it. The view is made visible first in case the layout
     * hides it.
     */
    public final void setFlow(@NonNull String str) {
        this.flowStr = str;
        if (mTvFlow.getVisibility() != View.VISIBLE) {
            mTvFlow.setVisibility(View.VISIBLE);
        }
        mTvFlow.setText(flowStr);
    }

    /**
     * A null array changes nothing. Otherwise index 0 is the flow text and index 1 the unit text,
     * so {"12.5", "MB"} shows 12.5 and MB. flowStr and unitStr are left as they were.
     */
    public final void setTraffic(@Nullable String[] str) {
        if (str == null) {
            return;
        }
        if (mTvFlow.getVisibility() != View.VISIBLE) {
            mTvFlow.setVisibility(View.VISIBLE);
        }
        mTvFlow.setText(str[0]);
        if (mTvUnit.getVisibility() != View.VISIBLE) {
            mTvUnit.setVisibility(View.VISIBLE);
        }
        mTvUnit.setText(str[1]);
    }

    /**
     * Both updates unitStr and displays it, making the unit view visible if needed.
     */
    public final void setUnit(@NonNull String str) {
        this.unitStr = str;
        if (mTvUnit.getVisibility() != View.VISIBLE) {
            mTvUnit.setVisibility(View.VISIBLE);
        }
        mTvUnit.setText(unitStr);
    }

}
