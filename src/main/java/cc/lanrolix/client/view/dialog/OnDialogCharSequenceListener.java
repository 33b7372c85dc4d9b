/*
 * Callback receiving the dialog and the text of the clicked item.
 */
package cc.lanrolix.client.view.dialog;

import android.app.AlertDialog;

/**
 * 点击Dialog元素的回调
 */
public interface OnDialogCharSequenceListener {
    void onClick(AlertDialog dialog, String text);
}
