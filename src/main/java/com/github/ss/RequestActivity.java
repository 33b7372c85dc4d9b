/*
 * Asks for VPN consent, reports the outcome as one of two fixed broadcasts, then closes itself.
 */
package com.github.ss;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class RequestActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare returns null when VPN consent is already granted. That case is treated as
        // RESULT_OK.
        final Intent intent = VpnService.prepare(this);

        if (intent != null) {
            try {
                // If launching the consent screen throws, result code 1 is used; RESULT_OK is -1,
                // so this takes the failure branch and its broadcast.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                onActivityResult(1, 1, null);
            }
        } else {
            onActivityResult(1, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled, and finish is called only for it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                sendBroadcast(new Intent("-----xxxxx.Hahahah"));
            } else {
                sendBroadcast(new Intent("-----xxxxx.Wuwuwuwu"));
            }

            finish();
        }
    }
}
