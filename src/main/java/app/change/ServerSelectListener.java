/*
 * Marks a server as chosen when its row is tapped by storing the selection on the hosting
 * AddServerActivity and refreshing the whole list.
 */
package app.change;

import android.view.View;

import cc.evrofen.sdk.UserSelection;
import cc.lanrolix.client.activity.AddServerActivity;

public final class ServerSelectListener implements android.view.View.OnClickListener {
    public final AddServerActivity.ServerAdapter adapter;
    public final UserSelection selection;

    public ServerSelectListener(AddServerActivity.ServerAdapter serverAdapter, UserSelection userSelection) {
        this.adapter = serverAdapter;
        this.selection = userSelection;
    }

    @Override
    public final void onClick(View view) {
        ((AddServerActivity) view.getContext()).selection = this.selection;
        // notifyDataSetChanged rebinds every row, not only the tapped one.
        this.adapter.notifyDataSetChanged();
    }
}
