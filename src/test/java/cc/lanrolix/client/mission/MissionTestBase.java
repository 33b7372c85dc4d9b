/*
 * Shared steps for the mission tests. missions() walks from a guest login through Home to the
 * missions screen and keeps its controller in the missions field, which nextDay() and the tests
 * use to pause and resume the screen. The static helpers read rows, rewards, balances and the
 * showing dialog as plain strings, and they drive taps, dialogs and invitation-code entry. Each
 * helper settles the main looper so that engine results and queued dialogs land before the next
 * check.
 */
package cc.lanrolix.client.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.MissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The way to the missions screen and what its tests read from it. */
abstract class MissionTestBase extends AppTestBase {
    /**
     * Positions of the four rows, in the list's order.
     */
    static final int INVITE = 0, BE_INVITED = 1, SIGNIN = 2, FEEDBACK = 3;
    /**
     * Set by missions(); null until it runs, so nextDay() and sendFeedback need missions() first.
     */
    ActivityController<MissionActivity> missions;

    /** Guest login from the launcher, Home, then the drawer's missions entry (Home pauses). */
    MissionActivity missions() {
        click(launch(), R.id.btn_guest);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        settle();
        click(home.get(), android.R.id.background);
        home.pause();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MissionActivity.class.getName(), intent.getComponent().getClassName());
        missions = Robolectric.buildActivity(MissionActivity.class, intent).setup();
        settle();
        while (shadowOf(missions.get()).getNextStartedActivityForResult() != null) ;
        return missions.get();
    }

    /** A day later; the screen rebinds its rows when it resumes. */
    void nextDay() {
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        missions.pause().resume();
        settle();
    }

    static View row(MissionActivity m, int position) {
        // getChildAt counts laid-out children, so the index matches the position only while all
        // four rows are laid out from the top.
        return ((RecyclerView) m.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** "+reward unit" of a row. */
    static String reward(MissionActivity m, int position) {
        return text(row(m, position), android.R.id.button1) + " " + text(row(m, position), android.R.id.text2);
    }

    /** Taps a row as a finger does: not while the window blocks touches, not on a disabled row. */
    static void tap(MissionActivity m, int position) {
        // A set FLAG_NOT_TOUCHABLE bit means a finger could not reach the row, so the tap fails
        // the test instead of clicking.
        assertEquals(0, m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue("row " + position + " is disabled", row(m, position).isEnabled());
        row(m, position).performClick();
    }

    static String balances(MissionActivity m) {
        View v = m.getWindow().getDecorView();
        return text(v, R.id.tv_sfox) + " | " + text(v, R.id.tv_nu) + " | " + text(v, R.id.tv_elite);
    }

    /** The dialog showing now, as "title: message". */
    static String dialog() {
        Dialog d = latestDialog();
        // Returns null both when no dialog was ever shown and when the latest one has closed.
        if (d == null || !d.isShowing()) return null;
        return text(d.getWindow().getDecorView(), android.R.id.title) + ": " + text(d.getWindow().getDecorView(), android.R.id.text1);
    }

    /** Lets the engine run; a dialog closed meanwhile makes the queue show the next 250 ms later. */
    static void settleDialogs() {
        settle();
        // 300 ms covers the queue's 250 ms gap, and the second settle runs whatever the newly
        // shown dialog started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    /** Closes the dialog showing now (Back). */
    static void closeDialog() {
        // cancel() goes the way Back does, not the way of dismiss().
        latestDialog().cancel();
        settleDialogs();
    }

    /** Types a code into the BeInvited row's dialog and confirms it. */
    static void enterCode(MissionActivity m, String code) {
        tap(m, BE_INVITED);
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.edit_invitation_code)).setText(code);
        d.findViewById(R.id.tv_confirm).performClick();
        settleDialogs();
    }
}
