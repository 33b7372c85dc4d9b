/*
 * Covers the daily sign-in mission and the upgrade prompt on Home and Account, driven through
 * StandIn's engine data. dataWithUpgrade copies the shared engine data file, puts an upgrade entry
 * on the first env and writes it to a temp file. StandIn.updateEnvs or a launch then makes the app
 * read that file. The tests check the dialogs that result: the forced prompt without a Later
 * button, the store intent started by Download, the app closing on cancel, and the engine refusing
 * a guest login while the upgrade is forced. The last test calls ErrorUtils directly for the
 * suggest policy and for store resolution.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import cc.evrofen.sdk.UserMission;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.utils.ErrorUtils;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.engine.StandIn;

/** J15: the daily sign-in mission claimed on resume, and the forced-upgrade prompt. */
public class SigninUpgradeTest extends HomeTestBase {
    /**
     * The link the upgrade points at; tests compare the started intent's data string with it and
     * resolve a store package from it.
     */
    static final String URL = "https://play.google.com/store/apps/details?id=cc.lanrolix.client&markets=com.android.vending";

    /** The stand-in's data file with this upgrade for the prod env (a temp file). */
    static String dataWithUpgrade(String policy, String way) throws Exception {
        return dataWithUpgrade(policy, way, URL);
    }

    static String dataWithUpgrade(String policy, String way, String url) throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root. Only the first env gets the upgrade, with a fixed version, title and HTML content,
        // so the dialog text can be asserted.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/engine/engine-data.json")), StandardCharsets.UTF_8));
        data.getJSONArray("envs").getJSONObject(0).put("upgrade", new JSONObject().put("version", "2.0.0")
                .put("policy", policy).put("way", way).put("url", url).put("title", "Lanrolix 2.0").put("content", "<b>Update</b> now."));
        // A new temp file on each call, deleted when the JVM exits; its path is what
        // StandIn.updateEnvs takes.
        File file = File.createTempFile("engine-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    static String text(View root, int id) {
        // Throws if the id is missing (null view) or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void signinIsClaimedOnResumeOnceADay() {
        HomeActivity home = guestHome();
        assertEquals(UserMission.State.Complete, user().getMission(UserMission.Type.Signin).getState());
        // 600L << 20 is 600 × 1,048,576 = 629,145,600, the available traffic with the day's
        // sign-in already Complete.
        assertEquals(600L << 20, StandIn.assets().getAvailableNu());
        // Counted before the second resume, so any extra claim would show up as a larger count
        // afterwards.
        int confirms = StandIn.pendingConfirms().size();
        this.home.pause().resume(); // done for today: nothing more is claimed
        settle();
        assertEquals(600L << 20, StandIn.assets().getAvailableNu());
        assertEquals(confirms, StandIn.pendingConfirms().size());

        // a claim the servers refuse (the limit reached) gets its own dialog
        home.applyMission(UserMission.Type.Signin);
        settle();
        Dialog limit = latestDialog();
        assertTrue(limit.isShowing());
        // The limit dialog's title and message sit under the platform ids title and text1 of its
        // decor view.
        assertEquals("Mission limit reached", text(limit.getWindow().getDecorView(), android.R.id.title));
        assertEquals("You have reached the limit for this mission.", text(limit.getWindow().getDecorView(), android.R.id.text1));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // it closes itself
        assertFalse(limit.isShowing());
    }

    @Test
    public void forcedUpgradeOnHomeOffersTheStoreAndCancelClosesTheApp() throws Exception {
        HomeActivity home = guestHome();
        // The upgrade arrives while Home is already open, so this checks that Home reacts to a
        // changed env, not only at launch.
        StandIn.updateEnvs(dataWithUpgrade("Force", "External"));
        settle();
        Dialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        View root = prompt.getWindow().getDecorView();
        assertEquals("Lanrolix 2.0", text(root, R.id.title));
        // The bold tag in the content is not part of the shown text, leaving "Update now.".
        assertEquals("Update now.", text(root, R.id.content));
        assertEquals(View.GONE, root.findViewById(R.id.button1).getVisibility()); // no "later" when forced
        assertEquals("Download", text(root, R.id.button2));
        home.checkForceUpgrade(); // as on each resume: the prompt on screen stays
        assertTrue(prompt.isShowing());
        // Still the same dialog object: a check while a prompt is showing does not stack a second
        // one.
        assertEquals(prompt, latestDialog());
        root.findViewById(R.id.button2).performClick();
        // Download starts an ACTION_VIEW for the upgrade's url, read from the application shadow's
        // queue of started activities.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(URL, store.getDataString());

        // The test lets 300 ms pass on the main looper before checking again; the policy is still
        // Force, so a prompt shows again.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        home.checkForceUpgrade(); // still forced: asked again
        assertTrue(latestDialog().isShowing());
        // Cancelling a forced prompt finishes Home and leaves app.activities empty, so the app has
        // nothing left open.
        latestDialog().cancel();
        settle();
        assertTrue(home.isFinishing());
        assertTrue(app.activities.isEmpty());
    }

    @Test
    public void anUpgradeWithoutALinkOpensNothing() throws Exception {
        guestHome();
        // An empty url: Download then starts nothing, so the queue of started activities stays
        // empty.
        StandIn.updateEnvs(dataWithUpgrade("Force", "External", ""));
        settle();
        latestDialog().findViewById(R.id.button2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void accountReadsTheSameEnvAndTheEngineRefusesTheLogin() throws Exception {
        // Set before launch, so the Account screen sees the forced upgrade as it starts.
        StandIn.updateEnvs(dataWithUpgrade("Force", "External"));
        Activity account = launch();
        assertEquals(AccountActivity.class, account.getClass());
        Dialog prompt = latestDialog();
        assertEquals("Lanrolix 2.0", text(prompt.getWindow().getDecorView(), R.id.title));
        click(account, R.id.btn_guest); // the engine answers ForceUpgrade: the same prompt stays
        assertEquals(prompt, latestDialog());
        assertTrue(prompt.isShowing());
        // No user id in the engine and no next screen started: the guest login never went through.
        assertNull(StandIn.userId());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSuggestedUpgradeCanWaitAndTheLinkPrefersAListedStore() throws Exception {
        HomeActivity home = guestHome();
        // Dialog count before the suggest policy arrives; an equal count afterwards means Home
        // showed nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        StandIn.updateEnvs(dataWithUpgrade("Suggest", "External"));
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // Home prompts only when forced

        List<Boolean> answers = new ArrayList<>();
        // Calls the dialog builder directly with a Kotlin callback that records each answer;
        // returning Unit.INSTANCE satisfies the Kotlin function type.
        ErrorUtils.INSTANCE.updateVersionUpgradeDialog(home, answer -> {
            answers.add(answer);
            return Unit.INSTANCE;
        });
        Dialog prompt = latestDialog();
        assertEquals("Later", text(prompt.getWindow().getDecorView(), R.id.button1));
        prompt.findViewById(R.id.button1).performClick();
        // Later reports true to the callback exactly once and closes the dialog.
        assertEquals(List.of(true), answers);
        assertFalse(prompt.isShowing());

        // An empty link resolves to null. A real link with no matching store activity installed
        // resolves to an intent with no package set.
        assertNull(ErrorUtils.INSTANCE.resolveMarketIntent(home, ""));
        assertNull(ErrorUtils.INSTANCE.resolveMarketIntent(home, URL).getPackage()); // no store here
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a store activity with a VIEW, DEFAULT, https filter, so the package manager
        // can resolve the link to the package listed in it.
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(store, filter);
        assertEquals("com.android.vending", ErrorUtils.INSTANCE.resolveMarketIntent(home, URL).getPackage());
    }
}
