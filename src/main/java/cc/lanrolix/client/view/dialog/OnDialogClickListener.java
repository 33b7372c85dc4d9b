package cc.lanrolix.client.view.dialog;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 点击Dialog的回调
 * It is also the (AlertDialog) -> Unit that CustomDialogFactory's dialogs take for a button.
 */
public interface OnDialogClickListener extends Function1<AlertDialog, Unit> {
    /**
     * Receives the clicked dialog, so one listener can serve several dialogs.
     */
    void onClick(AlertDialog dialog);

    @Override
    default Unit invoke(AlertDialog dialog) {
        onClick(dialog);
        return Unit.INSTANCE;
    }
}
