package cc.lanrolix.client.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import cc.lanrolix.client.R;
import cc.lanrolix.client.presenter.BoursePresenter;
import cc.lanrolix.client.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Exchange screen with a buy tab and a sell tab. It also passes the payment password from the
 * input dialog on to those tabs.
 */
public class BourseFragment extends ToolbarFragment implements InputDialogFragment.InputListener {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.bourse_title);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        toolbar.inflateMenu(R.menu.menu_bourse);

        // Buy is the first tab and sell the second, matching the order of the tab titles.
        List<Tab> tabs = new ArrayList<>(2);
        tabs.add(new Tab(getString(R.string.bourse_tab_title1), BuyFragment.newInstance()));
        tabs.add(new Tab(getString(R.string.bourse_tab_title2), SellFragment.newInstance()));
        setupTabs(tabs);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity, not this fragment, is the lifecycle owner here.
        new BoursePresenter(getActivity()).unreadState.getUnreadState().observe(getActivity(), unread -> {
            // A null value counts as having no unread orders.
            boolean hasUnreadOrder = unread != null && unread;
            // Level 0 marks unread orders and level 1 none, so the history icon must be a drawable
            // that tells these levels apart.
            toolbar.getMenu().findItem(R.id.history).getIcon().setLevel(hasUnreadOrder? 0 : 1);
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            // History is laid over the whole content view and put on the back stack, so Back
            // returns to this screen.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, OrderHistoryFragment.newInstance(), "OrdersFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
            ActivityUtils.hideKeyboard(getActivity());
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onInputCompleted(InputDialogFragment dialog, String password) {
        // Every child that is an input listener gets the password, and each tab decides whether to
        // act on it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof InputDialogFragment.InputListener) {
                ((InputDialogFragment.InputListener) fragment).onInputCompleted(dialog, password);
            }
        }
    }
}
