/*
 * Callback receiving the dialog on which the click happened.
 */
package cc.lanrolix.client.view.dialog;

import android.app.AlertDialog;

/**
 * 点击Dialog的回调
 */
public interface OnDialogClickListener {
    void onClick(AlertDialog dialog);
}
