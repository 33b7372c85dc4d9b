/*
 * Checks BaseActivity's dialog queue from outside. enqueueDialog shows a dialog at once only when
 * none is showing, and otherwise holds it. Each dismissal brings on the next dialog after a pause.
 * Every dialog made by dialog() adds its name to seen when shown, so seen's order is the order of
 * showing. Tests idle the looper past the pause to let the next dialog appear.
 */
package cc.lanrolix.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.BaseActivity;
import cc.lanrolix.client.view.dialog.CustomDialogFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** BaseActivity's dialog queue (DialogQueueDelegate): one dialog at a time, 250 ms apart. */
public class DialogQueueTest extends AppTestBase {
    private BaseActivity screen;
    /**
     * Names in the order the dialogs were shown, plus any marks the tests add themselves.
     */
    private final List<String> seen = new ArrayList<>();

    private Dialog dialog(String name) {
        AlertDialog d = new AlertDialog.Builder(screen).setMessage(name).create();
        // The show listener is how the test sees a dialog appear; a dialog that never shows never
        // enters the list.
        d.setOnShowListener(x -> seen.add(name));
        return d;
    }

    /** Dismisses the dialog on screen, then waits out the queue's pause (250 ms). */
    private static void dismissShown() {
        ShadowDialog.getLatestDialog().dismiss();
        // Idling 300 ms covers the pause, so the next queued dialog is already showing on return.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void dialogsShowOneAfterAnotherAndAMessageDialogJumpsTheQueue() {
        screen = (BaseActivity) launch();
        Dialog a = dialog("a"), b = dialog("b"), c = dialog("c"), d = dialog("d");
        // Only the first call returns true, since that dialog shows at once; the next two wait and
        // return false.
        assertTrue(screen.enqueueDialog(a));
        assertFalse(screen.enqueueDialog(b));
        assertFalse(screen.enqueueDialog(c));
        // The message dialog d goes ahead of b and c even though it was queued after them.
        screen.enqueueDialogWithMessage(d, "d");
        assertFalse(b.isShowing() || c.isShowing() || d.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Idling without moving time runs nothing delayed, so only a has shown so far.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a"), seen); // after a pause
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("a", "d"), seen);
        // Each dismissal brings on the next in the queue: b, then c.
        dismissShown();
        dismissShown();
        assertEquals(List.of("a", "d", "b", "c"), seen);
    }

    @Test
    public void aShownDialogIsNotQueuedAgainAndAWaitingTwinGoesWithIt() {
        screen = (BaseActivity) launch();
        Dialog a = dialog("a"), b = dialog("b"), c = dialog("c");
        screen.enqueueDialog(a);
        // a is already showing, so queuing it again is refused.
        assertFalse(screen.enqueueDialog(a));
        screen.enqueueDialog(b);
        screen.enqueueDialog(b);
        screen.enqueueDialog(c);
        // Three entries after b is queued twice. Below, seen holds b only once, so its waiting
        // twin leaves with it.
        assertEquals(3, screen.getDialogQueue().getDialogQueue().size());
        dismissShown();
        dismissShown();
        dismissShown();
        assertEquals(List.of("a", "b", "c"), seen);
    }

    @Test
    public void dismissingAWaitingDialogDropsItUnseen() {
        screen = (BaseActivity) launch();
        Dialog a = dialog("a"), b = dialog("b"), c = dialog("c");
        screen.enqueueDialog(a);
        screen.enqueueDialog(b);
        screen.enqueueDialog(c);
        // Dismissing b while it waits drops it. Dismissing a, the dialog on screen, lets c follow
        // after the pause.
        screen.dismissDialog(b);
        screen.dismissDialog(a);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        dismissShown();
        assertEquals(List.of("a", "c"), seen);
        // Once c is dismissed, nothing is left waiting.
        assertTrue(screen.getDialogQueue().getDialogQueue().isEmpty());
    }

    @Test
    public void theShownDialogsOwnDismissListenerIsCalled() {
        screen = (BaseActivity) launch();
        Dialog a = dialog("a");
        // The dialog's own listener is set before queuing and must still run when the queue
        // handles the dismissal.
        a.setOnDismissListener(x -> seen.add("a gone"));
        screen.enqueueDialog(a);
        dismissShown();
        assertEquals(List.of("a", "a gone"), seen);
    }

    /**
     * A callback that only records name, handed to the factory dialogs' buttons.
     */
    private Function1<AlertDialog, Unit> mark(String name) {
        return d -> {
            seen.add(name);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void queuedFactoryDialogsShowTheirButtons() {
        screen = (BaseActivity) launch();
        // Factory dialogs go through the same queue; tapping the confirm dialog's button2 should
        // run its mark.
        CustomDialogFactory.INSTANCE.showConfirmDialog(screen, true, mark("confirm"), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        dismissShown();
        CustomDialogFactory.INSTANCE.showChoiceDialog(screen, true, new String[] {"a", "b"}, 0, null, null, mark("choice"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Only the pause is waited out here, with no dismissal by hand, before the next factory
        // dialog is queued.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        CustomDialogFactory.INSTANCE.showRemoveHintDialog(screen, true, mark("remove"), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Each button ran its own callback, in the order the dialogs were shown.
        assertEquals(List.of("confirm", "choice", "remove"), seen);
    }
}
