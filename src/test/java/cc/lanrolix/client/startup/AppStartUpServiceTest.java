/*
 * Runs one AppStartUpService action per test and checks what it leaves behind. CONFIG fills
 * ConfigManager's shared settings from the server's config answer, or logs a config_load_error
 * analytics event when that request fails. APP.ROUTE, with one launcher app installed, sends that
 * package to the server, sets the pull_server preference and leaves the not_proxy_app set empty.
 */
package cc.lanrolix.client.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.presenter.ConfigManager;
import cc.lanrolix.client.service.AppStartUpService;
import cc.lanrolix.client.utils.PrefsUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

/** The start-up worker's actions, each sent as an intent to the service: the server's settings, the per-app list. */
public class AppStartUpServiceTest extends AppTestBase {
    /**
     * handleIntent is called on the test thread, so the action's synchronous work has finished
     * when handle returns.
     */
    private void handle(String action) {
        Robolectric.buildIntentService(AppStartUpService.class, new Intent(app, AppStartUpService.class).setAction(action))
                .create().handleIntent();
    }

    @Test
    public void configLoadsTheServersSettings() {
        handle("cc.lanrolix.client.service.action.CONFIG");
        assertNotNull(ConfigManager.instance.settings);
        assertEquals(3, ConfigManager.instance.settings.connectorDevices);
        assertTrue(ConfigManager.instance.settings.autoShareWifi);
    }

    @Test
    public void aFailedConfigLoadIsReported() {
        StubServer.route("POST", "/climb/v2/config/getConfig", call -> StubServer.error(500, "down"));
        handle("cc.lanrolix.client.service.action.CONFIG");
        // Only the last logged event is read, so events logged earlier by the same handler do not
        // matter.
        assertEquals("config_load_error", FirebaseAnalytics.getInstance(app).getEvents().get(
                FirebaseAnalytics.getInstance(app).getEvents().size() - 1).name);
    }

    @Test
    public void appRouteReloadsTheListFromTheServer() throws Exception {
        // Sets up an installed app that requests INTERNET and has a launcher activity the query
        // below resolves, so the service has one app to send.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mail";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = "Mail";
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = info.packageName;
        ri.activityInfo.name = "Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);

        handle("cc.lanrolix.client.service.action.APP.ROUTE");
        // Part of the route work finishes off this thread. The loop polls up to 200 times with 25
        // ms sleeps, about 5 s, idling the main looper each time. The assertion after the loop
        // fails if the flag never appears.
        for (int i = 0; i < 200 && !PrefsUtils.get(app).prefs.getBoolean("pull_server", false); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PrefsUtils.get(app).prefs.getBoolean("pull_server", false));
        // The first request body on the getaps route is JSON whose changeApps array names the
        // installed package.
        JSONObject asked = new JSONObject(StubServer.received("/climb/v2/aps/getaps").get(0).bodyText());
        assertEquals("com.example.mail", asked.getJSONArray("changeApps").getString(0));
        assertTrue(PrefsUtils.get(app).getStringSet("not_proxy_app").isEmpty());
    }
}
