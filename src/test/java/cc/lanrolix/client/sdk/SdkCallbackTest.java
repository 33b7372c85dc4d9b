/*
 * Checks how the SDK delivers results. An Operation calls its callback once on a later settle and
 * clears its handle; a failed login reports a server error; releasing an operation drops both its
 * callback and its work. The tests also check that an activity result reaches a registered
 * ResultHandler, and that each Monitor hears only the event types it subscribed to until it is
 * destroyed. StandIn.settle lets pending work complete between steps; op, run and loginAsGuest
 * come from SdkTestBase.
 */
package cc.lanrolix.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.UserMission;

import kotlin.Unit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

public class SdkCallbackTest extends SdkTestBase {
    @Test
    public void operationCallsBackOnceWithItsResultAndAReleasedOneNever() {
        Operation login = op(user.loginDevice(sdk.engineHandle, user.handle));
        List<Object> seen = run(login);
        // A second settle gives a duplicate callback the chance to show up, which the one-element
        // list rules out.
        StandIn.settle();
        StandIn.settle();
        assertEquals(List.of("ok"), seen);
        assertEquals("released after its callback", 0L, login.handle);

        List<Object> failed = run(op(user.loginMail(sdk.engineHandle, user.handle, "ann@example.com", "wrong-password")));
        StandIn.settle();
        // The failure arrives as an Error object where "ok" would otherwise be.
        Error e = (Error) failed.get(0);
        assertEquals(Error.Source.Server, e.source);
        assertEquals(Error.SvrError.PasswordInvalid, e.getSvrError());

        Operation claim = op(user.completeMission(sdk.engineHandle, user.handle, UserMission.Type.Signin.ordinal()));
        List<Object> never = run(claim);
        // Released before any settle, so the callback is never called and the mission stays not
        // complete.
        claim.release();
        StandIn.settle();
        assertTrue(never.isEmpty());
        assertEquals(0L, claim.handle);
        assertEquals("its work was dropped too", UserMission.State.NotComplete, user.getMission(UserMission.Type.Signin).getState());
    }

    @Test
    public void anActivityResultReachesTheSdkOnce() {
        Activity screen = launch();
        List<Integer> seen = new ArrayList<>();
        // The handler is tied to this activity and receives the request code passed to
        // onActivityResult.
        sdk.resultHandlers.add(new Sdk.ResultHandler(screen, (code, result, data) -> {
            seen.add(code);
            return Unit.INSTANCE;
        }));
        // 7 is the request code; the handler must record it exactly once.
        shadowOf(screen).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(List.of(7), seen);
    }

    @Test
    public void monitorGetsOnlyTheTypesItSubscribedUntilDestroyed() {
        List<Event.Type> loginEvents = new ArrayList<>(), argsEvents = new ArrayList<>();
        Monitor login = sdk.createMonitor(e -> {
            loginEvents.add(e.getType());
            return Unit.INSTANCE;
        }).subscribe(Event.Type.UserLoginStateUpdated);
        sdk.createMonitor(e -> {
            argsEvents.add(e.getType());
            return Unit.INSTANCE;
        }).subscribe(Event.Type.UserArgsUpdated);

        loginAsGuest();
        assertFalse(loginEvents.isEmpty());
        assertFalse(argsEvents.isEmpty());
        assertTrue(loginEvents.stream().allMatch(t -> t == Event.Type.UserLoginStateUpdated));
        assertTrue(argsEvents.stream().allMatch(t -> t == Event.Type.UserArgsUpdated));

        // The engine and monitor handles are passed in; after this, the first monitor's list must
        // not grow.
        login.destory(login.engineHandle, login.monitorHandle);
        // Counts are taken after destroy, so only events from the logout are compared.
        int loginSeen = loginEvents.size(), argsSeen = argsEvents.size();
        // Logout fires events of both types, but only the monitor still alive records them.
        user.logout(sdk.engineHandle, user.handle);
        StandIn.settle();
        assertEquals(loginSeen, loginEvents.size());
        assertTrue("the other monitor still hears", argsEvents.size() > argsSeen);
    }
}
