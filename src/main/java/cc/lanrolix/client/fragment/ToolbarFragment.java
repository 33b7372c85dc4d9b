/*
 * Inflates a layout with a toolbar, a tab strip and a pager, and finds them in onViewCreated.
 * Subclasses fill the pager through setupTabs, which must be called after super.onViewCreated.
 * Menu taps come to onMenuItemClick, which handles none here, so subclasses override it.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cc.lanrolix.client.R;

import java.util.List;

/**
 * A fragment with a toolbar (title and menu) over tabs whose pages are fragments.
 */
public class ToolbarFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * toolbar and titleView are set in onViewCreated and stay null before it; subclasses use them
     * directly.
     */
    protected Toolbar toolbar;
    protected TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /** A page: its tab title and its fragment. */
    public static class Tab {
        final CharSequence title;
        /**
         * The same instance is handed to the pager each time its position is asked for.
         */
        final Fragment fragment;

        public Tab(CharSequence title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolbar_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(android.R.id.title);
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewPager);
        toolbar.setOnMenuItemClickListener(this);
    }

    protected void setupTabs(List<Tab> tabs) {
        // The child fragment manager ties the pages to this fragment rather than the activity.
        // FragmentPagerAdapter keeps the pages it has made and calls getItem only when it has none
        // stored for a position.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).title;
            }
        });
        // The tab titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the item unhandled, so other handling can take it.
        return false;
    }
}
