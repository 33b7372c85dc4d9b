/*
 * Shared setup for tests of the com.github.ss VPN generation. A guest login comes first, because
 * the engine connects only for a user. vpnServiceReady creates ShadowsocksService and registers
 * its binder for bind calls. runAndroid then plays the system's role in rounds: it starts the
 * service with every queued start intent and answers each consent screen. It repeats until a round
 * starts nothing new, and destroyVpn tears the service down after each test.
 */
package cc.lanrolix.client.legacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;

import com.github.ss.RequestActivity;
import com.github.ss.ShadowsocksService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The older VPN generation (com.github.ss) on the engine stand-in: a guest is logged in (the
 * engine connects only for a user), and Android's side of ShadowsocksService is played here: the
 * service is created once and kept while bound, its intents run, its consent screen is answered.
 */
public abstract class LegacyVpnTestBase extends AppTestBase {
    /**
     * Null until vpnServiceReady or runAndroid creates it. runAndroid reuses it, so every start
     * intent reaches the same instance, the one the app has bound.
     */
    protected ServiceController<ShadowsocksService> vpn;

    protected void guest() {
        Activity account = launch();
        click(account, R.id.btn_guest);
        // Drops the Home start queued by the guest login, so later reads of started activities see
        // only what the test causes.
        shadowOf(app).clearNextStartedActivities();
        settle();
    }

    /** Android creates ShadowsocksService when it is first bound; here first, so its binder is at hand for the bind. */
    protected void vpnServiceReady() {
        vpn = Robolectric.buildService(ShadowsocksService.class).create();
        // Registers the binder under the service's component, so the app's bindService calls
        // receive this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadowsocksService.class),
                vpn.get().onBind(new Intent("com.github.ss.BIND")));
    }

    /** Runs the ShadowsocksService intents and consent screens the app started, then lets the engine run. */
    protected void runAndroid(boolean consent) {
        ShadowApplication shadow = shadowOf(app);
        // Each round can queue more starts or consent screens, so rounds repeat until one does
        // nothing. A round index past 20 fails the test rather than looping forever.
        for (int round = 0, busy = 1; busy > 0; round++) {
            if (round > 20) throw new AssertionError("the VPN service keeps starting");
            busy = 0;
            settle();
            for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
                if (!ShadowsocksService.class.getName().equals(i.getComponent().getClassName())
                        || "com.github.ss.BIND".equals(i.getAction())) continue; // a bind, not a start
                // Built from the first start intent only when vpnServiceReady has not already
                // created the service.
                if (vpn == null) vpn = Robolectric.buildService(ShadowsocksService.class, i).create();
                vpn.withIntent(i).startCommand(0, 1); // stopSelf leaves it running while bound
                busy = 1;
            }
            for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) {
                if (i.getComponent() == null || !RequestActivity.class.getName().equals(i.getComponent().getClassName())) continue;
                // The consent activity is built and set up; it asks the system for permission
                // through a started-for-result intent.
                RequestActivity a = Robolectric.buildActivity(RequestActivity.class, i).setup().get();
                ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
                // No request for a result: nothing to answer.
                if (ask == null) continue;
                if (consent) ShadowVpnService.setPrepareResult(null); // the user consented: no more asking
                // Answers the request with OK or CANCELED according to consent, which marks the
                // round busy so another one runs.
                shadowOf(a).receiveResult(ask.intent, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                busy = 1;
            }
        }
        // One more settle after the last round, so work posted by that round runs before the test
        // asserts.
        settle();
    }

    @After
    public void destroyVpn() {
        if (vpn != null) vpn.destroy();
    }
}
