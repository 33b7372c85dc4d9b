/*
 * Runs Facebook login from the account screen, from the login screen and in bind mode for a guest,
 * and checks the failures FacebookLoginPlugin reports. Before each test the Facebook SDK's init
 * provider is created by hand and AsyncTasks run inline. logIn finds the FacebookActivity the
 * screen started, builds it so it finishes with the answer chosen through
 * FacebookActivity.setAccount or setError, and passes that result back to the screen. shownError
 * reads the latest INFO line that ErrorUtils logged.
 */
package cc.lanrolix.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import cc.evrofen.sdk.User;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.LoginActivity;

import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.engine.StandIn;

/** J8 and J9 with Facebook, and the logins FacebookLoginPlugin turns into errors. */
public class FacebookLoginTest extends AppTestBase {
    /**
     * Its id 1001 shows up as the login id "f_1001".
     */
    private static final FacebookActivity.Account ANN = new FacebookActivity.Account("1001", "Ann", "ann@example.com");

    @Before
    public void startFacebookSdk() {
        // Android creates the manifest's providers (FacebookInitProvider) when the app starts;
        // Robolectric leaves that to the test.
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        // The profile query (an AsyncTask) runs on the looper's side instead of a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Plays Facebook's login screen the plugin started from this screen: it answers with the run's user. */
    private static void logIn(Activity screen) {
        ShadowActivity.IntentForResult started;
        // Skips any other activities started for a result; once none remain, assertNotNull fails
        // the test.
        do {
            started = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("no login screen was started", started);
        } while (!FacebookActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        FacebookActivity login = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        assertTrue(login.isFinishing());
        // Hands the login screen's result to the screen that started it, under that screen's
        // request code.
        shadowOf(screen).callOnActivityResult(started.requestCode, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        settle();
    }

    /** The error ErrorUtils last showed, as it logs it ("showError: ..."), or null. */
    private static String shownError() {
        // Keeps the last INFO item, so an earlier error in the same test does not hide the newest
        // one.
        String shown = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ErrorUtils")) {
            if (item.type == Log.INFO) shown = item.msg;
        }
        return shown;
    }

    private void assertLoggedInAsAnn() {
        assertEquals("Success", StandIn.loginState());
        // A Facebook login counts as External, with the login id made of "f_" and the account id.
        assertEquals(User.LoginType.External, user().getLoginTypeValue());
        assertEquals("f_1001", user().getLoginIdText());
    }

    @Test
    public void loginFromAccountOpensHomeAsTheFacebookUser() {
        FacebookActivity.setAccount(ANN);
        Activity account = launch();
        click(account, R.id.tv_facebook);
        // The engine reports Processing while the Facebook screen is still open.
        assertEquals("Processing", StandIn.loginState());
        logIn(account);
        assertTrue(account.isFinishing());
        HomeActivity home = next(HomeActivity.class);
        assertLoggedInAsAnn();
        assertEquals("f_1001", home.<TextView>findViewById(android.R.id.text1).getText().toString());
        // The profile handed to the engine carries the account's email and name.
        assertEquals(Map.of("email", "ann@example.com", "name", "Ann"), StandIn.profile());
    }

    @Test
    public void loginFromLoginScreenOpensHome() {
        FacebookActivity.setAccount(ANN);
        Activity account = launch();
        click(account, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.tv_facebook);
        logIn(login);
        assertTrue(login.isFinishing());
        next(HomeActivity.class);
        assertLoggedInAsAnn();
    }

    @Test
    public void bindToAGuestKeepsItsId() {
        FacebookActivity.setAccount(ANN);
        click(launch(), R.id.btn_guest);
        HomeActivity home = next(HomeActivity.class);
        String guest = StandIn.userId();
        click(home, R.id.tv_register_login);
        AccountActivity bind = next(AccountActivity.class);
        // Opened from home by a guest, the account screen is in Bind mode.
        assertEquals(AccountActivity.Mode.Bind, bind.mode);
        click(bind, R.id.tv_facebook);
        logIn(bind);
        assertTrue(bind.isFinishing());
        next(HomeActivity.class);
        // Binding keeps the guest's user id rather than creating a new user.
        assertEquals(guest, StandIn.userId());
        assertLoggedInAsAnn();
    }

    @Test
    public void failedLoginsStayOnAccountWithAnError() {
        // No account is set, so the first login comes back cancelled.
        Activity account = launch();
        click(account, R.id.tv_facebook);
        logIn(account);
        assertEquals("showError: ExternalUserLoginError.Canceled", shownError());
        // The cancelled login shows the generic network error toast.
        assertEquals(account.getString(R.string.error_net_error), ShadowToast.getTextOfLatestToast());

        FacebookActivity.setError("Connection failure");
        click(account, R.id.tv_facebook);
        logIn(account);
        assertEquals("showError: ExternalUserLoginError.External(com.facebook.FacebookException: Connection failure)",
                shownError());

        // Logged in with Facebook, but the profile query fails
        FacebookActivity.setError(null);
        FacebookActivity.setAccount(ANN);
        // The login itself succeeds, but the profile query made with GraphRequest fails.
        GraphRequest.setFails(true);
        click(account, R.id.tv_facebook);
        logIn(account);
        assertEquals("showError: ExternalUserLoginError.External(query user no data)", shownError());

        // After three failures the engine is in Fail with no user, and the screen stays open with
        // the button enabled for another try.
        assertEquals("Fail", StandIn.loginState());
        assertNull(StandIn.userId());
        assertFalse(account.isFinishing());
        assertTrue(account.findViewById(R.id.tv_facebook).isEnabled());
    }
}
