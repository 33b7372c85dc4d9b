/*
 * Callback receiving the dialog after it has been dismissed.
 */
package cc.lanrolix.client.view.dialog;

import android.app.AlertDialog;

/**
 * Dialog Dismiss Callback.
 */
public interface OnDialogDismissListener {
    void onDismiss(AlertDialog dialog);
}
