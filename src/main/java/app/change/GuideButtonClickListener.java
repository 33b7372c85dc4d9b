package app.change;

import android.view.View;

import cc.lanrolix.client.activity.AliveGuideActivity;

/**
 * Forwards the button click to the adapter's onItemClick, passing the view and the holder's position.
 */
public final class GuideButtonClickListener implements View.OnClickListener {
    public final AliveGuideActivity.GuideAdapter.ItemHolder holder;

    public GuideButtonClickListener(AliveGuideActivity.GuideAdapter.ItemHolder itemHolder) {
        this.holder = itemHolder;
    }

    @Override
    public final void onClick(View view) {
        AliveGuideActivity.GuideAdapter.ItemHolder itemHolder = this.holder;
        itemHolder.adapter.onItemClick(view, itemHolder.position);
    }
}
