/*
 * Drives the missions screen on the default engine data through the helpers of MissionTestBase:
 * the rows and balances, claiming the daily sign-in, good and bad invitation codes, feedback
 * through a registered mail app, and the FAQ. Each test starts from a fresh guest login in which
 * Home has already claimed today's sign-in but left its reward dialog queued. That dialog shows
 * before the one a test triggers and has to be closed first. Balances are checked as text, worked
 * from 500 MB at the start plus each reward.
 */
package cc.lanrolix.client.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cc.evrofen.sdk.UserConfirm;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.FaqActivity;
import cc.lanrolix.client.activity.InvitationActivity;
import cc.lanrolix.client.activity.MissionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.StandIn;

/** J19 to J23: the missions screen, opened from Home's drawer after a guest login. */
public class MissionTest extends MissionTestBase {
    /**
     * The sign-in reward dialog as dialog() renders it; it shows for the claim Home made and again
     * for each later sign-in.
     */
    static final String SIGNIN_REWARD = "Mission reward: Mission complete! You received 100 MB traffic.";

    @Test
    public void listShowsTheMissionsWithRewardsForTheVipLevelAndTheBalances() throws Exception {
        MissionActivity m = missions();
        String[] titles = {"Invite friends", "Enter an invitation code", "Daily sign-in", "Send feedback"};
        String[] rewards = {"+512 MB", "+256 MB", "+100 MB every day", "+50 SFOX"};
        // Rows come in the order INVITE, BE_INVITED, SIGNIN, FEEDBACK, so index i is also the row
        // constant.
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(row(m, i), android.R.id.text1));
            assertEquals(rewards[i], reward(m, i));
        }
        // Home claimed today's sign-in: 500 MB to start, 100 MB for signing in
        assertFalse(row(m, SIGNIN).isEnabled());
        // For Feedback it is the reward button, not the row, that shows whether it can still be
        // claimed.
        assertTrue(row(m, FEEDBACK).findViewById(android.R.id.button1).isEnabled());
        assertEquals("SFOX: 0 | Traffic: 600MB | Elite: 600MB", balances(m));
        shot(m, "missions");

        // Invite has no claim: tapping it opens the invitation screen with the request to start
        // sharing at once.
        tap(m, INVITE);
        Intent invite = shadowOf(m).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(invite.getBooleanExtra("autoShare", false));
    }

    @Test
    public void claimShowsLoadingThenTheRewardAndTheBalancesGrow() {
        MissionActivity m = missions();
        nextDay(); // the daily sign-in can be claimed again
        tap(m, SIGNIN);
        // The loading view stays visible from the tap until settle() lets the engine's answer be
        // processed.
        assertEquals(View.VISIBLE, m.getLoadingView().getVisibility());
        settle();
        assertEquals(View.GONE, m.getLoadingView().getVisibility());
        // 600 MB plus today's 100 MB.
        assertEquals("SFOX: 0 | Traffic: 700MB | Elite: 700MB", balances(m));
        assertFalse(row(m, SIGNIN).isEnabled());
        // yesterday's reward (Home, busy with its notices, left it for later), then today's
        assertEquals(SIGNIN_REWARD, dialog());
        closeDialog();
        assertEquals(SIGNIN_REWARD, dialog());
        closeDialog();
        assertNull(dialog());
        for (UserConfirm c : StandIn.pendingConfirms()) assertNotEquals(UserConfirm.Type.RewardMission, c.getType());
    }

    @Test
    public void aGoodInvitationCodePaysAndLiftsTheVipLevel() {
        MissionActivity m = missions();
        enterCode(m, "ANN123");
        // the sign-in reward Home left for later comes first
        assertEquals(SIGNIN_REWARD, dialog());
        closeDialog();
        assertEquals("Points reward: Mission complete! You received 256 MB traffic, 3 days VIP.", dialog());
        // 600 MB plus the code's 256 MB gives 856 MB.
        assertEquals("SFOX: 0 | Traffic: 856MB | Elite: 856MB", balances(m));
        assertFalse(row(m, BE_INVITED).isEnabled());
        // VIP level 1 now: the sign-in row shows the reward for VIP users
        assertEquals("+20 SFOX every day", reward(m, SIGNIN));
    }

    @Test
    public void badInvitationCodesShowTheirMessages() {
        MissionActivity m = missions();
        // The user's own code, read from the SDK, so the own-code rule is hit.
        String own = user().getInvitationCode(sdk().engineHandle, user().handle);
        String[][] cases = {
                {"NOPE42", "This invitation code is not valid"},
                {own, "You cannot use your own invitation code"},
                {"BOB999", "This invitation code has been used up"}};
        // Each bad code shows its toast and leaves the BeInvited row open for another try; the
        // balance check after the loop shows that none of them paid.
        for (String[] c : cases) {
            enterCode(m, c[0]);
            assertTrue(c[0], ShadowToast.showedCustomToast(c[1], R.id.toast_message));
            assertTrue(row(m, BE_INVITED).isEnabled());
        }
        assertEquals("SFOX: 0 | Traffic: 600MB | Elite: 600MB", balances(m));
    }

    /** Taps the Feedback row and answers the mail app it opened. */
    void sendFeedback(MissionActivity m) {
        tap(m, FEEDBACK);
        // Taking the for-result start both checks the mail intent and removes it from the queue
        // for the next call.
        ShadowActivity.IntentForResult mail = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(1001, mail.requestCode);
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto: help@mail.example", mail.intent.getDataString());
        assertEquals("Lanrolix feedback", mail.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Pausing before the result and resuming after it goes the way a real return from the mail
        // app does.
        missions.pause();
        shadowOf(m).receiveResult(mail.intent, Activity.RESULT_OK, null);
        missions.resume();
        settleDialogs();
    }

    @Test
    public void feedbackMailClaimsFeedbackOnceThenHitsTheLimit() {
        MissionActivity m = missions();
        // With no activity that resolves SENDTO on mailto, the tap starts nothing.
        tap(m, FEEDBACK); // no mail app: nothing opens
        assertNull(shadowOf(m).getNextStartedActivityForResult());

        // Registering an activity with a SENDTO filter on the mailto scheme lets the intent
        // resolve, so taps now open it.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);

        sendFeedback(m);
        assertEquals(SIGNIN_REWARD, dialog()); // Home left it for later
        closeDialog();
        assertEquals("Connection reward: You received 50 SFOX points for connecting.", dialog());
        // 50 SFOX from zero; traffic stays at 600 MB.
        assertEquals("SFOX: 50 | Traffic: 600MB | Elite: 600MB", balances(m));
        assertFalse(row(m, FEEDBACK).findViewById(android.R.id.button1).isEnabled());
        closeDialog();

        // the row stays enabled: a second mail goes out, its claim hits the limit
        sendFeedback(m);
        // A limited claim shows the title with an empty message and pays nothing.
        assertEquals("Connection reward: ", dialog());
        assertEquals("SFOX: 50 | Traffic: 600MB | Elite: 600MB", balances(m));
    }

    @Test
    public void toolbarFaqOpensFaq() {
        MissionActivity m = missions();
        click(m, R.id.faq);
        next(FaqActivity.class);
    }
}
