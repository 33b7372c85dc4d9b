/*
 * Dialog click handler that runs "pm clear" on the package named in the Sdk's appInfo, whichever
 * button was pressed. It blocks the calling thread until the command exits, and any failure is
 * silently ignored.
 */
package app.sdk.clear;

import android.content.DialogInterface;

import cc.evrofen.sdk.Sdk;

public final class ClearDataListener implements DialogInterface.OnClickListener {
    public final Sdk sdk;

    // Wipes this app's data through the package manager.
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            new ProcessBuilder().command("pm", "clear", this.sdk.appInfo.getPackageName()).start().waitFor();
        } catch (Exception unused) {
        }
    }


    public ClearDataListener(Sdk sdk) {
        this.sdk = sdk;
    }
}
