/*
 * A single shared listener that ignores which button changed and its new state, and forwards every
 * check change to a static HomeActivity method.
 */
package app.change;

import android.widget.CompoundButton;

import cc.lanrolix.client.activity.HomeActivity;

public final class HomeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final HomeToggleListener INSTANCE = new HomeToggleListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        HomeActivity.onToggleCheckedChanged();
    }
}
