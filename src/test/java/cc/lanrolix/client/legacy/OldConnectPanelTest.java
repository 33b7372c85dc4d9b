/*
 * Hosts ConnectFragment in Home and drives it against the older engine and the stub server.
 * Mission rows are written to Room on one worker thread, because Room work runs off the main
 * thread. The panel is then added to Home after a guest login. await steps the main looper until a
 * condition holds, and runConnectService runs whatever connect service the panel queued, together
 * with the VPN it starts. The tests cover connecting with the first-connect reward, the
 * questionnaire, the long-press state dump, a user with no traffic, and the area-disabled logout.
 */
package cc.lanrolix.client.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.QuestionnaireActivity;
import cc.lanrolix.client.data.source.MissionEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.fragment.ConnectFragment;
import cc.lanrolix.client.service.NotifyConnectService;
import cc.lanrolix.client.view.SwitchStateView;

import com.github.ss.ConnectConfig;
import com.github.ss.ServiceContext;
import com.github.ss.StateService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.engine.StandIn;
import stubs.server.StubServer;

/**
 * The old connect panel (fragment/ConnectFragment.java) in its only possible host, the main Home:
 * it shows and switches the connection of the older engine (ServiceContext on the engine
 * stand-in), claims the first-connect reward from the stand-in server, opens the questionnaire,
 * and takes the paths it checks: too little traffic, the area disabled.
 */
public class OldConnectPanelTest extends LegacyVpnTestBase {
    /**
     * One worker thread for Room calls; stopDisk shuts it down after each test.
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();
    private HomeActivity home;
    private ConnectFragment panel;

    @After
    public void stopDisk() {
        disk.shutdown();
        // Clears the engine data override that the no-traffic test sets, so the next test runs on
        // the default data.
        System.clearProperty("engine.data");
    }

    private <T> T io(Callable<T> work) throws Exception {
        // Blocks until the work finishes; a failure comes back wrapped in an ExecutionException.
        return disk.submit(work).get();
    }

    /** A mission row as the older app keeps it. */
    private void mission(String type, long rewardNu) throws Exception {
        MissionEntity m = new MissionEntity();
        m.setType(type);
        // One repetition with one left; the first-connect test expects left to drop to 0 once the
        // reward is claimed.
        m.setRepeat(MissionEntity.REPEAT_ONCE);
        m.setLeft(1);
        m.setRewardNU(rewardNu);
        io(() -> AppDataBase.getInstance().missionDao().add(List.of(m)));
    }

    /** Launcher, guest, Home; then the panel added to Home as a fragment. */
    private void openPanel() {
        Activity account = launch();
        click(account, R.id.btn_guest);
        home = next(HomeActivity.class);
        // Clears the Home start from the guest login, so later checks see only what the panel
        // starts.
        shadowOf(app).clearNextStartedActivities();
        panel = new ConnectFragment();
        // commitNow attaches the panel synchronously, so requireView works right after.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, ConnectFragment.TAG).commitNow();
        settle();
    }

    private static void await(BooleanSupplier condition) {
        // Up to 300 rounds, each moving the main looper 100 ms and sleeping 10 ms of real time for
        // background threads. The assert after the loop fails with "timed out" if the condition
        // never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String tips() {
        return ((TextView) panel.requireView().findViewById(R.id.tv_state_tips)).getText().toString();
    }

    private void tap() {
        panel.requireView().findViewById(R.id.connect_state_view).performClick();
        settle();
    }

    /** The connect service the panel started, run as Android runs it, with the VPN it starts. */
    private Intent runConnectService() {
        // Takes the first queued NotifyConnectService start and skips other services; returns null
        // when the panel started none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!NotifyConnectService.class.getName().equals(i.getComponent().getClassName())) continue;
            Robolectric.buildService(NotifyConnectService.class, i).create().startCommand(0, 1);
            runAndroid(true);
            return i;
        }
        return null;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePanelConnectsThroughTheOlderEngineAndGivesTheFirstConnectReward() throws Exception {
        // A first-connect row with no reward and a register row worth 50, which the
        // congratulations text shows as 50 MB.
        mission(MissionEntity.TYPE_FIRST_CONN, 0);
        mission(MissionEntity.TYPE_REGISTER, 50);
        vpnServiceReady();
        openPanel();
        await(() -> tips().equals("VPN off")); // query-state: the older engine is disconnected
        View congratulations = panel.requireView().findViewById(R.id.cl_congratulations);
        await(() -> congratulations.getVisibility() == View.VISIBLE);
        assertEquals("You got 50 MB for joining. Connect now!",
                ((TextView) panel.requireView().findViewById(android.R.id.text2)).getText().toString());

        tap();
        Intent start = runConnectService();
        // With no country chosen, the panel starts the service with AutoMode.
        assertEquals("AutoMode", start.getStringExtra("country_code"));
        assertEquals("Established", StandIn.state().getJSONObject("client").getString("state"));
        await(() -> tips().equals("VPN on"));
        SwitchStateView switchView = panel.requireView().findViewById(R.id.connect_state_view);
        assertNotNull(switchView);

        // Waits for a showing dialog that has R.id.content, the view the reward text sits in.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("First connection", ((TextView) reward.findViewById(R.id.title)).getText().toString());
        assertEquals("Your reward for the first connection: 100 MB, 0.5 SFOX",
                ((TextView) reward.findViewById(R.id.content)).getText().toString());
        // Exactly one reward request reached the stub server, and the first-connect row's left
        // count is now 0.
        assertEquals(1, StubServer.received("/climb/v2/mission/reward").size());
        assertEquals(0, io(() -> AppDataBase.getInstance().missionDao().getByType(MissionEntity.TYPE_FIRST_CONN).getLeft()).intValue());

        tap(); // connected: the tap disconnects
        runAndroid(true);
        assertEquals("Disable", StandIn.state().getJSONObject("client").getString("state"));
        await(() -> tips().equals("VPN off"));
    }

    @Test
    public void aQuestionnaireLeftOpensTheQuestionnaire() throws Exception {
        mission(MissionEntity.TYPE_QUESTIONNAIRE, 300);
        openPanel();
        // With a questionnaire mission left, the panel opens the questionnaire on its own once it
        // loads, marked as coming from page_home.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("page_home", intent.getStringExtra("fromPage"));
    }

    @Test
    public void theDumpLongPressShowsTheOlderEngineState() throws Exception {
        openPanel();
        AlertDialog dialog = new AlertDialog.Builder(home).create();
        // The listener class is looked up by name and made accessible, then built with the panel,
        // an empty dialog and the older engine's state service.
        Constructor<?> make = Class.forName("cc.lanrolix.client.fragment.DumpStateLongClickListener")
                .getDeclaredConstructor(ConnectFragment.class, AlertDialog.class, StateService.class);
        make.setAccessible(true);
        View view = panel.requireView().findViewById(R.id.connect_state_view);
        view.setOnLongClickListener((View.OnLongClickListener) make.newInstance(panel, dialog, ServiceContext.getInstance().stateService));

        assertTrue(view.performLongClick());
        // The dialog says Dumping... until the engine answers; after a settle, the message is the
        // engine's state as JSON.
        assertEquals("Dumping...", message(dialog));
        settle(); // the engine answers query-state on its next tick
        JSONObject state = new JSONObject(message(dialog));
        assertEquals(4, state.getJSONObject("client").getInt("status"));
        assertEquals("Disable", state.getJSONObject("client").getString("state"));
    }

    @Test
    public void tooLittleTrafficAsksForAnAccountInsteadOfConnecting() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/engine/engine-data.json")), StandardCharsets.UTF_8));
        // No starting traffic, and the sign-in reward changed to sfox only, so the guest still has
        // no traffic when the panel opens.
        data.getJSONObject("startAssets").put("nu", 0);
        JSONArray missions = data.getJSONArray("missions");
        for (int i = 0; i < missions.length(); i++) // the daily sign-in on Home gives no traffic
            if (missions.getJSONObject(i).getString("type").equals("Signin"))
                missions.getJSONObject(i).put("rewards", new JSONArray().put(new JSONObject().put("sfox", 20)));
        Path file = Paths.get("target/engine-data-no-traffic.json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before the app starts again, so the engine reads the rewritten file.
        restartApp(() -> System.setProperty("engine.data", file.toString()));
        openPanel();

        tap();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's get button closes it and opens the Account screen in Bind mode instead of
        // connecting.
        prompt.findViewById(R.id.tv_get).performClick();
        settle();
        assertFalse(prompt.isShowing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        // The mode travels as an int extra, so it is compared by ordinal.
        assertEquals(AccountActivity.Mode.Bind.ordinal(), intent.getIntExtra("mode", -1));
        assertNull(runConnectService());
        assertEquals("Disable", StandIn.state().getJSONObject("client").getString("state"));
    }

    @Test
    public void theAreaDisabledLogsOutToTheAccountScreen() throws Exception {
        openPanel();
        // the engine reports the network blocked in the user's area
        ConnectConfig.State state = ServiceContext.getInstance().config().state();
        state.status = 99;
        state.errorCode = 3;
        state.errorMessage = "NetworkBlocked";
        state.publish();
        settle();
        // The panel answers the blocked status with an alert carrying the area message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The service is not available in your area.", message(dialog));

        // The positive button finishes Home, logs the user out and opens the Account screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(home::isFinishing);
        settle();
        assertFalse(user().isLogin());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
    }
}
