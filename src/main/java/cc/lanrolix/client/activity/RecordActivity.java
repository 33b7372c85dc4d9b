/*
 * Shows record lists in a ViewPager driven by the "position" extra. Any value other than 2 builds
 * two tabbed pages, the integral and invitation record fragments. The value 2 builds only
 * MyRecordFragment, hides the tabs and shows a fixed title instead. The inner PagerAdapter serves
 * the prebuilt fragments list by index and takes tab labels from the integral_indicator array.
 */
package cc.lanrolix.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.fragment.IntegralRecordFragment;
import cc.lanrolix.client.fragment.InvitationRecordFragment;
import cc.lanrolix.client.fragment.MyRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity2 {

    List<Fragment> fragments;
    String[] tabTitles;
    private boolean fromRegister;
    private boolean invitationCode;

    /**
     * The type argument is stored as "position"; onCreate uses it both to choose between the page
     * layouts and to pick the starting page.
     */
    public static void start(Context context, int type, boolean from_register, boolean invitation_code) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("position", type);
        intent.putExtra("from_register", from_register);
        intent.putExtra("invitation_code", invitation_code);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);

        if (getIntent() != null) {
            fromRegister = getIntent().getBooleanExtra("from_register", false);
            invitationCode = getIntent().getBooleanExtra("invitation_code", false);
        }
        tabTitles = getResources().getStringArray(R.array.integral_indicator);
        fragments = new ArrayList<>();

        // Only the exact value 2 switches to single-page mode; a missing extra defaults to 0,
        // which gives the two-tab layout.
        if (getIntent().getIntExtra("position", 0) != 2) {
            fragments.add(new IntegralRecordFragment());
            fragments.add(new InvitationRecordFragment());
        } else {
            fragments.add(new MyRecordFragment());

            findViewById(R.id.tab).setVisibility(View.GONE);
            TextView title = findViewById(android.R.id.title);
            title.setText("My Record");
            title.setVisibility(View.VISIBLE);
        }

        TabLayout tab = findViewById(R.id.tab);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // With two pages, 0 or 1 selects the starting tab. In single-page mode the value 2 is past
        // the last page, and ViewPager clamps it to page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Tab labels come from getPageTitle; in single-page mode the tab view is already hidden.
        tab.setupWithViewPager(viewPager);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    @Override protected final String getPageName() {
        return RecordActivity.class.getSimpleName();
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        FragmentManager fragmentManager;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Returns the instances built in onCreate, so every page position always maps to the same
         * fragment object.
         */
        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            return fragment;
        }

        /**
         * Falls back to "" when the title array is shorter than the page list; for example, a
         * one-entry array leaves the second tab unlabeled.
         */
        @Override public CharSequence getPageTitle(int position) {
            if (tabTitles.length > position) {
                return tabTitles[position];
            }
            return "";
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key finishes the activity but still falls through to the superclass, whose result
     * is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
