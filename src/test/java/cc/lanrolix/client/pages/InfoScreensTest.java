/*
 * Drives three screens the app never opens by itself (settings, notices and the guide) and reads
 * their widgets. Settings and notices are started by class from a logged-in Home and picked up
 * with next, so each test must start exactly the activity it then reads. The guide is built
 * directly with Robolectric. switchOn and text cast a view and read from it. indicatorLevels reads
 * the drawable level of each guide indicator, where a single level-1 entry marks the current page.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AppGuideActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.NoticeActivity;
import cc.lanrolix.client.activity.SettingActivity;
import cc.lanrolix.client.view.SwitchItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** J27 Settings, J28 Notices and J29 the app guide: screens nothing in the app opens, started by class. */
public class InfoScreensTest extends PageTestBase {
    /**
     * Reads the checked state of the SwitchItemView's inner switch; a different view type under
     * this id fails with ClassCastException.
     */
    private static boolean switchOn(Activity activity, int id) {
        return ((SwitchItemView) activity.findViewById(id)).mSwitch.isChecked();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheUsersCustomAttributes() {
        HomeActivity home = home();
        // The settings entry is hidden on Home, so settings can't be reached by a click and is
        // started with an explicit intent instead.
        assertEquals(View.GONE, home.findViewById(R.id.setting).getVisibility());
        home.startActivity(new Intent(home, SettingActivity.class));
        SettingActivity settings = next(SettingActivity.class);
        // the data file gives every account tone=true, auto-connect=false, auto-share-wifi=true, auto-share-celler=false
        assertTrue(switchOn(settings, R.id.svw_tone));
        assertEquals(false, switchOn(settings, R.id.svw_auto_connect));
        assertTrue(switchOn(settings, R.id.svw_share_wifi_vpn));
        assertEquals(false, switchOn(settings, R.id.svw_share_celler_vpn));
    }

    @Test
    public void noticesListTheUsersNotices() {
        HomeActivity home = home();
        home.startActivity(new Intent(home, NoticeActivity.class));
        RecyclerView list = next(NoticeActivity.class).findViewById(R.id.recycler_notice);
        // Builds "title: content" for each row the RecyclerView has laid out; getChildCount counts
        // only attached children, so a list longer than the screen would yield just its visible
        // rows.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(text(list.getChildAt(i), R.id.tv_title) + ": " + text(list.getChildAt(i), R.id.tv_content));
        assertEquals(List.of("Welcome: Your first 500 MB are on us.", "New servers: Tokyo is online."), rows);
    }

    /**
     * One entry per indicator view, in page order; the test expects level 1 on the current page
     * and 0 elsewhere, e.g. [1, 0, 0] on the first of three pages.
     */
    private static List<Integer> indicatorLevels(AppGuideActivity guide) {
        List<Integer> levels = new ArrayList<>();
        for (View v : guide.mIndicators) levels.add(v.getBackground().getLevel());
        return levels;
    }

    @Test
    public void guidePagesConnectGoesToPageTwoAndSkipToTheLast() throws Exception {
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        shot(guide, "guide");
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(List.of(1, 0, 0), indicatorLevels(guide));

        // button1 is looked up inside the pager, so it is the connect button on a page the pager
        // holds; clicking it moves from page 0 to page 1.
        pager.findViewById(android.R.id.button1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(0, 1, 0), indicatorLevels(guide));

        // From page 1, skip jumps straight to the last page (index 2) and then hides itself.
        click(guide, R.id.btn_skip);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(0, 0, 1), indicatorLevels(guide));
        assertEquals(View.GONE, guide.findViewById(R.id.btn_skip).getVisibility());
        shot(guide, "guide-last");
    }
}
