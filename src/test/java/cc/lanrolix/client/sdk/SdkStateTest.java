/*
 * Checks two pieces of SDK state: pending activity results and the engine use state.
 * registerPendingResult numbers entries from 201 upward. dispatchActivityResult answers an entry
 * only on the context that registered it, and only once, while a ResultHandler still sees every
 * result on its context. The second test walks the client through connect, close and a refused
 * consent, reading the client state number each time. It compares that number with
 * getEngineUseState, which combines it with whether the user expects the VPN on. StandIn.settle
 * and runDevice advance the work between steps.
 */
package cc.lanrolix.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.EngineClient;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.Sdk.EngineUseState;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

public class SdkStateTest extends SdkTestBase {
    @Test
    public void pendingResultsAreNumberedFrom201AndAnsweredOnceOnTheirOwnContext() {
        Activity one = Robolectric.buildActivity(Activity.class).get(), two = Robolectric.buildActivity(Activity.class).get();
        List<String> handled = new ArrayList<>(), answered = new ArrayList<>();
        sdk.resultHandlers.add(new Sdk.ResultHandler(one, (code, result, data) -> {
            handled.add(code + ":" + result);
            return Unit.INSTANCE;
        }));
        int first = sdk.registerPendingResult(one, (result, data) -> {
            answered.add("first:" + result);
            return Unit.INSTANCE;
        });
        int second = sdk.registerPendingResult(two, (result, data) -> {
            answered.add("second:" + result);
            return Unit.INSTANCE;
        });
        assertEquals(201, first);
        assertEquals(202, second);

        // On the wrong context the dispatch returns false and the entry stays for its own context.
        assertFalse(sdk.dispatchActivityResult(two, first, Activity.RESULT_OK, null));
        assertTrue("another context leaves the entry", sdk.pendingResults.containsKey(first));
        assertTrue(sdk.dispatchActivityResult(one, first, Activity.RESULT_OK, null));
        // The first successful dispatch removed the entry.
        assertFalse("answered once", sdk.dispatchActivityResult(one, first, Activity.RESULT_OK, null));
        assertTrue(sdk.dispatchActivityResult(two, second, Activity.RESULT_CANCELED, null));
        // RESULT_OK is -1 and RESULT_CANCELED is 0, giving the recorded strings.
        assertEquals(List.of("first:-1", "second:0"), answered);
        // The handler on context one saw both dispatches of 201 there, including the one that
        // found no pending entry.
        assertEquals("the handler sees every result on its context", List.of("201:-1", "201:-1"), handled);
    }

    private int clientState() {
        EngineClient c = sdk.getEngineInstance().client;
        return c.getState(c.engineHandle, c.clientHandle);
    }

    private void expect(boolean on) {
        user.setExpectEnable(sdk.engineHandle, user.handle, on);
    }

    @Test
    public void engineUseStateMapsExpectAndClientState() {
        loginAsGuest();
        // After login, with nothing expected, the client is in state 1 and the use state is
        // Disable.
        assertEquals(1, clientState());
        assertEquals(EngineUseState.Disable, sdk.getEngineUseState());

        expect(true);
        StandIn.settle(); // waits for the VPN device
        // Expecting the VPN moves the client to Connecting until the device runs.
        assertEquals(EngineClient.State.Connecting.ordinal(), clientState());
        assertEquals(EngineUseState.Opening, sdk.getEngineUseState());
        // runDevice(true) lets the device start; the client then reaches state 8, which maps to
        // Established.
        StandIn.runDevice(true);
        StandIn.settle();
        assertEquals(8, clientState());
        assertEquals(EngineUseState.Established, sdk.getEngineUseState());

        expect(false);
        // The use state turns Closing as soon as expect is off, before an engine tick changes the
        // client state.
        assertEquals(EngineUseState.Closing, sdk.getEngineUseState()); // still 8
        // One tick moves the client into Closing; running the device again brings it back to 1.
        sdk.tickEngine(sdk.engineHandle);
        assertEquals(EngineClient.State.Closing.ordinal(), clientState());
        assertEquals(EngineUseState.Closing, sdk.getEngineUseState());
        StandIn.runDevice(true);
        StandIn.settle();
        assertEquals(1, clientState());

        ShadowVpnService.setPrepareResult(new Intent("consent")); // the user will cancel the consent screen
        expect(true);
        StandIn.settle();
        // runDevice(false) leaves the device unstarted; the client lands in state 9, which reads
        // as Opening while expect is on.
        StandIn.runDevice(false);
        StandIn.settle();
        assertEquals(9, clientState());
        assertEquals(EngineUseState.Opening, sdk.getEngineUseState());
        expect(false);
        assertEquals(EngineUseState.Disable, sdk.getEngineUseState()); // 9, not expecting
    }
}
