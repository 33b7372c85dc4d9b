/*
 * Tests AppRouteActivity, the per-app routing screen, against a shadow package manager and a stub
 * server. Each fake app is registered twice: as a package, with or without the INTERNET
 * permission, and as a launcher activity that gives it a label. The list loads off the main
 * thread, so await polls while idling the main looper. Toggling switches changes the title count
 * and the all-switch. Leaving the screen saves the excluded packages under not_proxy_app in prefs
 * and posts them to the server.
 */
package cc.lanrolix.client.approute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AppRouteActivity;
import cc.lanrolix.client.app.AppConfig;
import cc.lanrolix.client.utils.PrefsUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.AppRouteApi;
import stubs.server.StubServer;

/** Per-app routing: the installed apps with their switches, committed to the server and kept for the next tunnel. */
public class AppRouteTest extends AppTestBase {
    @Before
    public void installApps() {
        install("com.example.mail", "Mail", true);
        install("com.example.maps", "Maps", true);
        install("com.example.clock", "Clock", false); // no INTERNET: not listed
    }

    /**
     * label is a CharSequence so that styled labels can be tried too; it becomes the launcher
     * entry's nonLocalizedLabel.
     */
    private void install(String pkg, CharSequence label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Without internet, requestedPermissions stays null, which is the case the screen leaves
        // out.
        if (internet) info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        // Each app adds another ResolveInfo to the same launcher intent, so one launcher query
        // returns every installed app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /** Runs the main looper until the condition holds (the list loads on RxJava's io threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds in all: the sleep gives the io thread
        // time and the idle runs what it posted back.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final check fails the test with "timed out" rather than letting it go on with a
        // half-loaded screen.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String title(AppRouteActivity a) {
        // This title view holds the count of apps that use the VPN.
        return ((TextView) a.findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void switchingAnAppOffIsCommittedAndKept() throws Exception {
        AppRouteActivity screen = Robolectric.buildActivity(AppRouteActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // the list is filled on an io thread, the screen refreshed after it on the main thread
        await(() -> list.getAdapter().getItemCount() == 2 && !title(screen).startsWith("0"));
        // Measuring and laying out the list by hand gives it a size, so view holders are bound and
        // can be found by position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("2 apps use the VPN", title(screen));
        SwitchCompat all = screen.findViewById(R.id.switch_total);
        assertTrue(all.isChecked());

        RecyclerView.ViewHolder mail = list.findViewHolderForAdapterPosition(0); // sorted by label: Mail, Maps
        assertEquals("Mail", ((TextView) mail.itemView.findViewById(android.R.id.text1)).getText().toString());
        // Tapping the row flips its switch; with one app off, the all-switch clears and the count
        // drops from 2 to 1.
        mail.itemView.performClick();
        assertFalse(((SwitchCompat) mail.itemView.findViewById(R.id.switch_state)).isChecked());
        assertFalse(all.isChecked());
        assertEquals("1 apps use the VPN", title(screen));

        // Back commits the choice: the screen finishes, the excluded package is saved, and the
        // list is sent to the server.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singleton("com.example.mail"), PrefsUtils.get(app).getStringSet("not_proxy_app"));
        // The post to the server is asynchronous, so the test waits until the stub keeps the
        // package for this device id.
        await(() -> AppRouteApi.kept(AppConfig.deviceId).contains("com.example.mail"));
        // Exactly one setaps request arrived, so leaving the screen sent the list once.
        assertEquals(1, StubServer.received("/climb/v2/aps/setaps").size());
    }

    @Test
    public void allOffThenServerDownLeavesEveryAppOn() throws Exception {
        // The fetch of the server's list fails with 500, which makes the screen fall back.
        StubServer.route("POST", "/climb/v2/aps/getaps", call -> StubServer.error(500, "down"));
        // One package is stored as excluded before the screen opens, to show that the fallback
        // overwrites it.
        PrefsUtils.get(app).putStringSet("not_proxy_app", Collections.singleton("com.example.maps"));
        AppRouteActivity screen = Robolectric.buildActivity(AppRouteActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.text_net_error), ShadowToast.getTextOfLatestToast());
        // the list failed to load from the server: every app is taken as proxied and that is saved
        assertEquals("2 apps use the VPN", title(screen));
        // The fallback saved an empty exclusion set, clearing the stored package.
        assertTrue(PrefsUtils.get(app).getStringSet("not_proxy_app").isEmpty());
    }

    @Test
    public void aStyledLabelIsListedAndOpeningTheScreenCountsNoSwitchOfAll() throws Exception {
        // A SpannableString label, not a plain String, must still be listed and counted.
        install("com.example.news", new SpannableString("News"), true);
        ActivityController<AppRouteActivity> screen = Robolectric.buildActivity(AppRouteActivity.class).setup();
        await(() -> title(screen.get()).equals("3 apps use the VPN"));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Events logged before closing are skipped by index, so only what the close logs is
        // checked.
        int events = analytics.getEvents().size();
        // Closing without touching the all-switch must log no appusing_all event.
        screen.pause().stop().destroy();
        assertTrue(analytics.getEvents().subList(events, analytics.getEvents().size()).stream()
                .noneMatch(e -> e.name.startsWith("appusing_all")));
    }
}
