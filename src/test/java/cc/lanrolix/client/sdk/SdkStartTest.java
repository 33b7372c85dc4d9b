/*
 * Checks that a guest login completes only on a later StandIn.settle, never inside the call
 * itself. On completion it delivers "ok" to the operation and a Processing-to-Success event to a
 * subscribed monitor. A second test checks that the active env is prod by default and dev after
 * the SDK is restarted with true.
 */
package cc.lanrolix.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.User;

import kotlin.Unit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

public class SdkStartTest extends SdkTestBase {
    @Test
    public void guestLoginCompletesOnALaterTickAndReachesTheMonitor() {
        List<Event> events = new ArrayList<>();
        Monitor monitor = sdk.createMonitor(e -> {
            events.add(e);
            return Unit.INSTANCE;
        }).subscribe(Event.Type.UserLoginStateUpdated);
        assertNotEquals(0L, monitor.monitorHandle);

        long handle = user.loginDevice(sdk.engineHandle, user.handle);
        assertNotEquals(0L, handle);
        List<Object> result = run(op(handle));
        // Neither the callback nor an event fires during the call, so the sum of both sizes must
        // be 0.
        assertEquals("nothing inside the call", 0, result.size() + events.size());

        StandIn.settle();
        assertEquals(List.of("ok"), result);
        assertTrue(user.isLogin());
        assertEquals(User.LoginType.Guest, user.getLoginTypeValue());
        // Only the last event is checked, since earlier login-state events may come before it.
        Event last = events.get(events.size() - 1);
        assertEquals(Event.Type.UserLoginStateUpdated, last.getType());
        assertEquals(new Event.UserLoginStateUpdated(User.LoginState.Processing, User.LoginState.Success), last.getD());
    }

    @Test
    public void activeEnvIsProdForReleaseAndDevForDebug() {
        Env env = sdk.getActiveEnv();
        assertEquals("prod", env.getEnvName());
        // The prod env's resource URL points at the local test server.
        assertTrue(env.fetchResourceUrl().startsWith("http://127.0.0.1:"));
        assertEquals(2, sdk.envs.length);

        // restartSdk(true) gives a new SDK whose active env is dev.
        assertEquals("dev", restartSdk(true).getActiveEnv().getEnvName());
    }
}
