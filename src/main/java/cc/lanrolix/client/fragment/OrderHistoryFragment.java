/*
 * Builds on ToolbarFragment: once the base has found the toolbar, title and pager, it sets the
 * title, makes navigation finish the fragment and hands two tabs to setupTabs.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's exchange orders, laid over the exchange screen: a tab of pending orders (recall) and
 * one of finished orders (delete). Both lists share this fragment's EntrustViewModel.
 */
public class OrderHistoryFragment extends ToolbarFragment {

    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super must run first: it assigns titleView and toolbar, which are null before that.
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.orders_title);
        toolbar.setNavigationOnClickListener(v -> finish());
        List<Tab> tabs = new ArrayList<>(2);
        // The order of the tabs sets the pager positions: current orders at 0, history at 1.
        tabs.add(new Tab(getString(R.string.orders_tab_title1), CurrentOrderFragment.newInstance()));
        tabs.add(new Tab(getString(R.string.orders_tab_title2), HistoryOrderFragment.newInstance()));
        setupTabs(tabs);
    }
}
