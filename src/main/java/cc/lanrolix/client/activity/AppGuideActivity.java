/*
 * Shows a three-page guide in a ViewPager. Three indicator views mark the current page through
 * their background drawable level, 1 for the current page and 0 for the others. The skip button
 * jumps to the last page and is hidden while that page is shown, and the first page's button moves
 * on to page 1. View lookups go through a lazily created id-to-view cache.
 */
package cc.lanrolix.client.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.lanrolix.client.R;

import java.util.HashMap;

/**
 * App guide pages with a page indicator and a skip button.
 */
public final class AppGuideActivity extends BaseActivity {
    /**
     * A null lookup result is stored, but it reads back as a miss, so that id is looked up again
     * on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap();
        View v = (View) viewCache.get(id);
        if (v == null) {
            v = findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_app_guide);

        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewpager);
        PagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        mIndicators = new View[] {
            findViewById(R.id.indicator1),
            findViewById(R.id.indicator2),
            findViewById(R.id.indicator3)
        };
        // the first page's indicator starts highlighted
        mIndicators[0].getBackground().setLevel(1);
        // Registered only after mIndicators is filled, because onPageSelected indexes into it.
        viewPager.addOnPageChangeListener(mViewPagerChangeListener);

        AppCompatButton skipButton = (AppCompatButton) findCachedView(R.id.btn_skip);
        skipButton.setOnClickListener(mBtnSkipOnClickListener);
    }

    @Override
    public String getTag() {
        return "AppGuideActivity";
    }

    private Button.OnClickListener mBtnSkipOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewPager viewPager = (ViewPager) findCachedView(R.id.viewpager);
            // The last page index comes from the indicator count: three indicators give item 2.
            // This relies on the adapter's count, pages.length, also being 3.
            viewPager.setCurrentItem(mIndicators.length - 1);
        }
    };

    /**
     * Starts at 0, matching the indicator highlighted in onCreate.
     */
    private int mLastPosition;
    private View.OnClickListener mOnConnectionClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewPager viewPager = (ViewPager) findCachedView(R.id.viewpager);
            // Moves from the first page to the second with a smooth scroll.
            viewPager.setCurrentItem(1, true);
        }
    };

    /**
     * Each page view is built once and kept in pages; destroyItem only detaches it from the
     * container, so when the page comes back the same view is added again.
     */
    public final class GuidePagerAdapter extends PagerAdapter {
        public final View[] pages = new View[3];

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // getCount returns 3, so the pager only asks for positions 0 to 2.
            switch (position) {
                case 0:
                    if (pages[position] == null) {
                        final View connect = getLayoutInflater().inflate(R.layout.guide_connect,
                                container, false);
                        connect.findViewById(android.R.id.button1).setOnClickListener(
                                mOnConnectionClicked);
                        pages[position] = connect;
                    }
                    break;
                case 1:
                    if (pages[position] == null) {
                        final View view = new View(getApplicationContext());
                        pages[position] = view;
                    }
                    break;
                case 2:
                    if (pages[position] == null) {
                        final View view = new View(getApplicationContext());
                        pages[position] = view;
                    }
                    break;
            }
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own view.
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }

    private ViewPager.OnPageChangeListener mViewPagerChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // the skip button is hidden on the last page
                    if (position == mIndicators.length - 1) {
                        findCachedView(R.id.btn_skip).setVisibility(View.GONE);
                        findCachedView(R.id.btn_skip).startAnimation(
                                AnimationUtils.loadAnimation(AppGuideActivity.this,
                                        android.R.anim.fade_out));
                    } else if (mLastPosition == mIndicators.length - 1) {
                        findCachedView(R.id.btn_skip)
                            .setVisibility(View.VISIBLE);
                        findCachedView(R.id.btn_skip).startAnimation(
                                AnimationUtils.loadAnimation(AppGuideActivity.this,
                                        android.R.anim.fade_in));
                    }

                    // The previous indicator is cleared, then the new one is set: going from page
                    // 0 to page 2 sets indicator 0 to level 0, indicator 2 to level 1, and
                    // mLastPosition to 2.
                    if (mLastPosition >= 0) {
                        Drawable bgLast = mIndicators[mLastPosition].getBackground();
                        bgLast.setLevel(0);
                    }
                    if (position != mLastPosition) {
                        Drawable bgNew = mIndicators[position].getBackground();
                        bgNew.setLevel(1);
                        mLastPosition = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    public View[] mIndicators;
    /**
     * Raw map from boxed view id to view, filled by findCachedView.
     */
    public HashMap viewCache;
}
