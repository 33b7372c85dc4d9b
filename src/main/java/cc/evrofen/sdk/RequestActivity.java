/*
 * Asks the system for VPN permission through VpnService.prepare, reports the answer to
 * NotificationService as a success or cancel action, and then finishes. When prepare returns null
 * the permission is already held, so onCreate reports success at once without showing any dialog.
 */
package cc.evrofen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

public final class RequestActivity extends Activity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the only one this activity starts. Results with other codes are
        // ignored, and the activity stays open.
        if (requestCode == 1) {
            Intent sendIntent = new Intent(this, NotificationService.class);
            // Any result code other than RESULT_OK is reported as cancel.
            sendIntent.setAction(resultCode == RESULT_OK ? "cc.evrofen.sdk.CREATE_DEVICE_PERMISITION_SUCCESS" : "cc.evrofen.sdk.ACTION_CREATE_DEVICE_PERMISSION_CANCLE");
            startService(sendIntent);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            onActivityResult(1, RESULT_OK, null);
            return;
        }
        try {
            startActivityForResult(intent, 1);
        } catch (Exception unused) {
            // If the system dialog cannot be launched, result code 1 is passed. That code is not
            // RESULT_OK (-1), so it is reported as a cancel.
            onActivityResult(1, 1, null);
        }
    }
}
