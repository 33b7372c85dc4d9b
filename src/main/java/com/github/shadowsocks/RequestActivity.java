package com.github.shadowsocks;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

/**
 * Asks for VPN consent for ShadowsocksService (which starts it when VpnService.prepare says
 * consent is missing) and answers with the broadcast the service waits for: "-----xxxxx.Hahahah"
 * when granted, "-----xxxxx.Wuwuwuwu" when refused. Shows nothing of its own.
 */
public class RequestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            onActivityResult(1, RESULT_OK, null);
        } else {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Intent answer = new Intent(resultCode == RESULT_OK ? "-----xxxxx.Hahahah" : "-----xxxxx.Wuwuwuwu");
            answer.setPackage(getPackageName());
            sendBroadcast(answer);
            finish();
        }
    }
}
