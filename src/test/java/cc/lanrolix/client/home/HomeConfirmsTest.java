package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserCodeUsage;
import cc.evrofen.sdk.UserConfirm;
import cc.evrofen.sdk.UserMission;
import cc.evrofen.sdk.UserNotice;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.engine.StandIn;

/** J14: the confirms Home works through (BaseActivity.checkConfirms), one at a time. */
public class HomeConfirmsTest extends HomeTestBase {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<UserConfirm.Type> confirms() {
        List<UserConfirm.Type> types = new ArrayList<>();
        for (UserConfirm c : StandIn.pendingConfirms()) types.add(c.getType());
        return types;
    }

    private static UserNotice.State notice(int i) {
        // The read state of the current user's notice i, taken from the engine.
        return user().getNotices(sdk().engineHandle, user().handle)[i].getState();
    }

    /** Taps a button, then lets the engine run and the dialog queue move on (250 ms). */
    private static void tap(View button) {
        button.performClick();
        settle();
        // 300 ms of main-looper time passes the queue's 250 ms delay. Settling again runs any
        // engine work the next confirm started.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        settle();
    }

    private static void run(long operation) {
        // Runs the operation with a callback that ignores its result, then settles the engine.
        new Operation(sdk().engineHandle, operation, true).run(op -> Unit.INSTANCE);
        settle();
    }

    @Test
    public void guestSeesTheBannerThenTheInterstitialThenTheSigninReward() throws Exception {
        HomeActivity home = guestHome();
        // The first notice shows as a popup banner rather than a dialog, so no dialog has been
        // shown yet.
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        assertEquals("Welcome", text(banner.getContentView(), R.id.title));
        assertEquals("Your first 500 MB are on us.", text(banner.getContentView(), R.id.content));
        // the sign-in reward came meanwhile; it waits for the notices
        assertEquals(List.of(UserConfirm.Type.NewNotice, UserConfirm.Type.NewNotice, UserConfirm.Type.RewardMission), confirms());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Closing the banner marks notice 0 Readed and removes one NewNotice. The second notice
        // then shows as a dialog.
        tap(banner.getContentView().findViewById(R.id.close));
        assertFalse(banner.isShowing());
        assertEquals(UserNotice.State.Readed, notice(0));
        assertEquals(List.of(UserConfirm.Type.NewNotice, UserConfirm.Type.RewardMission), confirms());
        Dialog interstitial = latestDialog();
        assertEquals("New servers", text(interstitial.getWindow().getDecorView(), R.id.title));
        assertEquals("Tokyo is online.", text(interstitial.getWindow().getDecorView(), R.id.content));

        // The interstitial's button2 marks notice 1 read, leaving only the mission reward pending.
        tap(interstitial.findViewById(R.id.button2));
        assertEquals(UserNotice.State.Readed, notice(1));
        assertEquals(List.of(UserConfirm.Type.RewardMission), confirms());
        Dialog reward = latestDialog();
        assertTrue(reward.isShowing());
        assertEquals("Mission reward", text(reward.getWindow().getDecorView(), android.R.id.title));
        assertEquals("Mission complete! You received 100 MB traffic.", text(reward.getWindow().getDecorView(), android.R.id.text1));
        draw(reward.getWindow().getDecorView(), "reward-dialog");

        // Cancelling the reward dialog counts as an answer: nothing stays pending and Home holds
        // no confirm.
        reward.cancel();
        settle();
        assertTrue(confirms().isEmpty());
        assertNull(home.getPendingConfirm());
    }

    @Test
    public void registerRewardComesFirstWhateverCameBefore() {
        // a guest claims the sign-in reward, then binds a mail: four confirms, the register one last
        run(user().loginDevice(sdk().engineHandle, user().handle));
        run(user().claimMission(UserMission.Type.Signin).handle);
        run(user().codeGenerate(sdk().engineHandle, user().handle, new UserCodeUsage.UserBind(User.LoginType.Mail, "cat@example.com")));
        run(user().bindMail(sdk().engineHandle, user().handle, "cat@example.com", "secret3", StandIn.lastMailCode("cat@example.com")));
        // Four confirms are pending before Home opens, with the register reward queued last.
        assertEquals(List.of(UserConfirm.Type.NewNotice, UserConfirm.Type.NewNotice, UserConfirm.Type.RewardMission,
                UserConfirm.Type.RewardRegister), confirms());

        HomeActivity home = (HomeActivity) launch();
        // Even so, the register dialog shows first and no banner is up.
        Dialog register = latestDialog();
        assertEquals("Register to receive 1024 MB of traffic and 10 SFOX.", text(register.getWindow().getDecorView(), R.id.tv_message));
        assertFalse(shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        tap(register.findViewById(R.id.tv_later));
        // Answering "later" removes the register reward and leaves the other three.
        assertEquals(3, confirms().size());
        // then the notices (banner first), then the mission reward
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        assertEquals("Welcome", text(banner.getContentView(), R.id.title));
        tap(banner.getContentView().findViewById(R.id.close));
        // Closing the banner, then the interstitial's button2, leaves the mission reward as the
        // last dialog.
        tap(latestDialog().findViewById(R.id.button2));
        assertEquals("Mission reward", text(latestDialog().getWindow().getDecorView(), android.R.id.title));
        assertEquals(List.of(UserConfirm.Type.RewardMission), confirms());
        // The mission reward is still open, so Home keeps it as its pending confirm.
        assertTrue(home.getPendingConfirm() != null);
    }
}
