/*
 * Entry screen: it records why the app was opened in App.enterReason, shows the splash layout
 * unless the task was just brought to the front, and routes at once to HomeActivity when the user
 * is logged in or to AccountActivity in New mode otherwise. It then finishes itself.
 */
package cc.lanrolix.client.activity;

import android.content.Intent;
import android.os.Bundle;

import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.Sdk;
import cc.lanrolix.client.App;
import cc.lanrolix.client.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public final class SplashScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App app = getApp();
        // The enter reason is stored before any navigation starts.
        updateEnterReason(app, getIntent());

        Intent intent = getIntent();
        // This flag is set when an existing task is brought forward; in that case the layout is
        // never inflated, and both branches navigate immediately.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // skip the splash layout
            navigateNext();
        } else {
            setContentView(R.layout.activity_splash_screen);
            navigateNext();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTag() {
        return "SplashScreenActivity";
    }

    /**
     * With no "enterReason" extra the result is Normal. With the extra, the "env" and "user"
     * extras must match the active env name and the current user id, otherwise the result is null;
     * for example, "Message" with both matching gives Message. An unknown name also gives null,
     * and Objects.equals lets two nulls match.
     */
    private void updateEnterReason(App app, Intent intent) {
        Sdk sdk = Sdk.instance;

        App.EnterReason newer = null;
        String key = "enterReason";
        String enterReason = intent.getStringExtra(key);
        if (enterReason != null) {
            // the reason only counts when 'env' and 'user' match the current session
            String env = intent.getStringExtra("env");
            String user = intent.getStringExtra("user");
            Env activeEnv = sdk.getActiveEnv();
            if (Objects.equals(env, activeEnv != null ? activeEnv.getEnvName() : null)
                    && Objects.equals(user, sdk.getUserInstance().getUserId())) {
                for (App.EnterReason reason : App.EnterReason.values()) {
                    if (reason.name().equals(enterReason)) {
                        newer = reason;
                        break;
                    }
                }
            }
        } else {
            newer = App.EnterReason.Normal;
        }
        // The Crashlytics key is written only when the value changes, with "N/A" standing for
        // null.
        if (app.enterReason != newer) {
            app.enterReason = newer;
            FirebaseCrashlytics.getInstance().setCustomKey(
                    "enterReason", app.enterReason == null ? "N/A" : "" + app.enterReason);
        }
    }

    /**
     * Logged-in users go to HomeActivity with FLAG_ACTIVITY_NEW_TASK, and others go to
     * AccountActivity with the ordinal of Mode.New as "mode". finish() then takes the splash
     * screen off the back stack in both cases.
     */
    public final void navigateNext() {
        if (getUser().isLogin()) {
            Intent intent = new Intent(this, HomeActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AccountActivity.class)
                    .putExtra("mode", AccountActivity.Mode.New.ordinal());
            startActivity(intent);
        }
        finish();
    }
}
