/*
 * A settings row with an optional left icon, a title, a title color and a "news" indicator image.
 * The XML constructor reads these attributes and then inflates the layout. initView hides the icon
 * when no icon resource is set and applies only a non-empty title and a non-zero color. The
 * code-only constructor inflates nothing, so every view reference stays null and setNewsVisible
 * does nothing.
 */
package cc.lanrolix.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cc.lanrolix.client.R;

public final class SetItemView extends FrameLayout {
    public Context mContext;

    public int leftIconId;
    public ImageView mIvIcon;
    public ImageView mIvNews;

    public String title;
    public TextView mTvTitle;
    public int titleColor;

    public SetItemView(Context context) {
        super(context);
        this.mContext = context;
    }

    public SetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Each field is set only when its attribute is present, leaving 0 or null as the unset
        // marker.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SetItem);
        try {
            if (array.hasValue(R.styleable.SetItem_itemIcon)) {
                leftIconId = array.getResourceId(R.styleable.SetItem_itemIcon, 0);
            }
            if (array.hasValue(R.styleable.SetItem_itemTitleText)) {
                title = array.getString(R.styleable.SetItem_itemTitleText);
            }
            if (array.hasValue(R.styleable.SetItem_itemTitleColor)) {
                // set_item_title_default is the fallback passed to getColor when the attribute
                // value is read.
                titleColor = array.getColor(R.styleable.SetItem_itemTitleColor, ResourcesCompat.getColor(getResources(),
                        R.color.set_item_title_default, context.getTheme()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled after the try, since read errors are caught and only printed.
        array.recycle();
        initView();
    }

    private void initView() {
        try {
            LayoutInflater.from(mContext).inflate(R.layout.view_set_item, this);
            mTvTitle = findViewById(R.id.tv_notify);
            mIvIcon = findViewById(R.id.iv_icon);
            mIvNews = findViewById(R.id.iv_news);

            // A resource id of 0 means no icon, so the icon view is removed from layout with GONE.
            if (leftIconId > 0 && mIvIcon != null) {
                mIvIcon.setImageResource(leftIconId);
            } else if (mIvIcon != null) {
                mIvIcon.setVisibility(View.GONE);
            }
            // An empty or absent title leaves the layout's own text in place.
            if (title != null && !TextUtils.isEmpty(title) && mTvTitle != null) {
                mTvTitle.setText(title);
            }
            // A color of 0 counts as unset, so a color attribute whose value is 0 is not applied.
            if (titleColor != 0 && mTvTitle != null) {
                mTvTitle.setTextColor(titleColor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no space.
     */
    public final void setNewsVisible(boolean visible) {
        if (mIvNews != null) {
            mIvNews.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
