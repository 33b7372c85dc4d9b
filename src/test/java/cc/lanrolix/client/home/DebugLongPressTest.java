/*
 * Checks the long presses on Home that only a debug Sdk wires up. restartSdk(true) starts the Sdk
 * as a debug build, which makes the engine's env dev. A long press on the country row then asks to
 * clear data, and a long press on the upgrade button dumps the engine's state as JSON into a
 * dialog. The other test keeps the default build and checks that neither long press is handled and
 * that an upgrade tap opens missions.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.MissionActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubs.engine.StandIn;

/**
 * J17: the long presses a debug build adds to Home's connect card. App builds the Sdk with
 * debug=false, so the launcher never gets them: these tests start the Sdk again as a debug build,
 * which makes the engine's "dev" env the active one.
 */
public class DebugLongPressTest extends HomeTestBase {
    /**
     * Reads the dialog's message from the standard android.R.id.message view.
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void longPressesClearDataAndShowTheEngineState() throws Exception {
        restartSdk(true);
        HomeActivity home = guestHome();

        assertTrue(home.findViewById(R.id.ll_select_country).performLongClick());
        AlertDialog clear = (AlertDialog) latestDialog();
        // The message ends with the active env, dev.
        assertEquals("点击确定将清除数据，清除后请重新打开应用\n当前选择：dev", message(clear));
        // ClearDataListener runs "pm clear cc.lanrolix.client": a device's shell command, absent on
        // this host, so nothing is cleared and Robolectric records no intent
        assertTrue(clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        settle();
        assertFalse(clear.isShowing());

        // performLongClick returns true only when a listener handled the press.
        assertTrue(home.findViewById(R.id.upgrade).performLongClick());
        AlertDialog dump = (AlertDialog) latestDialog();
        // The dialog opens with a placeholder until the engine answers.
        assertEquals("Dumping...", message(dump));
        settle(); // the engine answers query-state on its next tick
        // The placeholder has been replaced by the engine's state as JSON: env dev, the logged-in
        // guest's id, and client state Disable.
        JSONObject state = new JSONObject(message(dump));
        assertEquals("dev", state.getJSONObject("engine").getString("env"));
        assertEquals(StandIn.userId(), state.getJSONObject("user").getString("id"));
        assertEquals("Disable", state.getJSONObject("client").getString("state"));
    }

    @Test
    public void appsOwnBuildHasNoLongPresses() {
        HomeActivity home = guestHome();
        // Without the debug build nothing handles these long presses, so performLongClick returns
        // false.
        assertFalse(home.findViewById(R.id.ll_select_country).performLongClick());
        assertFalse(home.findViewById(R.id.upgrade).performLongClick());
        click(home, R.id.upgrade);
        assertEquals(MissionActivity.class, nextScreen().getClass());
    }
}
