/*
 * Runs Google sign-in from the account screen, from the login screen and in bind mode, and checks
 * how GoogleLoginPlugin turns each kind of sign-in result into an error. Most tests first install
 * the Play Store and restart the app, because the plugin decides at startup whether it can offer
 * sign-in. signInStarted drains the screen's started-for-result queue until it finds the sign-in
 * intent. answer builds that screen's result from the account or fail status set on GoogleSignIn
 * and delivers it. shownError reads the latest INFO line that ErrorUtils logged.
 */
package cc.lanrolix.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.User;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.LoginActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.engine.StandIn;

/** J8 and J9 with Google, and the sign-in results GoogleLoginPlugin turns into errors. */
public class GoogleLoginTest extends AppTestBase {
    /**
     * Its id 42 shows up as the login id "g_42", and its names and photo form the profile the
     * engine receives.
     */
    private static final GoogleSignInAccount BOB =
            GoogleSignIn.newAccount("42", "token-42", "bob@example.com", "Bob", "Stone",
                    Uri.parse("https://example.com/bob.png"));

    /**
     * GoogleLoginPlugin offers sign-in only when the Play Store or Chrome was there when the app
     * started: the device gets the Play Store and the app starts again.
     */
    private void startWithPlayStore() {
        StandIn.reset();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // Running onCreate again lets the plugin see the newly installed store.
        app.onCreate();
    }

    /** The sign-in screen the plugin started from this screen, or null when it started none. */
    private static ShadowActivity.IntentForResult signInStarted(Activity screen) {
        // Every entry it passes over is consumed, so a later call never sees intents skipped here;
        // the loop ends at null once the queue is empty.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if ("com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(r.intent.getAction())) return r;
        }
        return null;
    }

    /** Plays Google's sign-in screen: it answers with the run's account (none: cancelled). */
    private static void answer(Activity screen, ShadowActivity.IntentForResult started) {
        // GoogleSignIn.answer builds the result from the account and fail status set at that
        // moment.
        Instrumentation.ActivityResult result = GoogleSignIn.answer(started.intent);
        // The request code comes from started, so replaying an old started answers that old
        // request.
        shadowOf(screen).callOnActivityResult(started.requestCode, result.getResultCode(), result.getResultData());
        settle();
    }

    private static void signIn(Activity screen) {
        ShadowActivity.IntentForResult started = signInStarted(screen);
        assertNotNull("no sign-in screen was started", started);
        answer(screen, started);
    }

    /** The error ErrorUtils last showed, as it logs it ("showError: ..."), or null. */
    private static String shownError() {
        String shown = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ErrorUtils")) {
            if (item.type == Log.INFO) shown = item.msg;
        }
        return shown;
    }

    private void assertLoggedInAsBob() {
        assertEquals("Success", StandIn.loginState());
        assertEquals(User.LoginType.External, user().getLoginTypeValue());
        assertEquals("g_42", user().getLoginIdText());
    }

    @Test
    public void loginFromAccountOpensHomeAsTheGoogleUser() {
        startWithPlayStore();
        GoogleSignIn.setAccount(BOB);
        Activity account = launch();
        click(account, R.id.tv_google);
        // Processing is reported while the sign-in screen is still open.
        assertEquals("Processing", StandIn.loginState());
        signIn(account);
        assertTrue(account.isFinishing());
        HomeActivity home = next(HomeActivity.class);
        assertLoggedInAsBob();
        assertEquals("g_42", home.<TextView>findViewById(android.R.id.text1).getText().toString());
        // The profile uses the keys mail, given-name, family-name and photo-url, taken from the
        // account.
        assertEquals(Map.of("mail", "bob@example.com", "given-name", "Bob", "family-name", "Stone",
                "photo-url", "https://example.com/bob.png"), StandIn.profile());
    }

    @Test
    public void loginFromLoginScreenOpensHome() {
        startWithPlayStore();
        GoogleSignIn.setAccount(BOB);
        Activity account = launch();
        click(account, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.tv_google);
        signIn(login);
        assertTrue(login.isFinishing());
        next(HomeActivity.class);
        assertLoggedInAsBob();
    }

    @Test
    public void bindToAGuestKeepsItsId() {
        startWithPlayStore();
        GoogleSignIn.setAccount(BOB);
        click(launch(), R.id.btn_guest);
        HomeActivity home = next(HomeActivity.class);
        String guest = StandIn.userId();
        click(home, R.id.tv_register_login);
        AccountActivity bind = next(AccountActivity.class);
        assertEquals(AccountActivity.Mode.Bind, bind.mode);
        click(bind, R.id.tv_google);
        signIn(bind);
        assertTrue(bind.isFinishing());
        next(HomeActivity.class);
        assertEquals(guest, StandIn.userId());
        assertLoggedInAsBob();
    }

    @Test
    public void cancelledSignInStaysOnAccountWithTheCodesMessage() {
        startWithPlayStore();
        // No account is set, so the sign-in answers with code 12501, which the plugin reports as
        // Canceled.
        Activity account = launch();
        click(account, R.id.tv_google);
        signIn(account);
        assertFalse(account.isFinishing());
        assertTrue(account.findViewById(R.id.tv_google).isEnabled());
        assertEquals(account.getString(R.string.error_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals("showError: ExternalUserLoginError.Canceled({code=12501, message=12501: Sign in action cancelled})",
                shownError());
        assertEquals("Fail", StandIn.loginState());
        // No next screen was opened.
        assertNull(nextScreen());
    }

    @Test
    public void withoutPlayStoreOrChromeSignInIsNotSupported() {
        // Without startWithPlayStore the plugin offers no sign-in: nothing is started and
        // NotSupport is shown at once.
        Activity account = launch();
        click(account, R.id.tv_google);
        assertNull(signInStarted(account));
        assertEquals("showError: ExternalUserLoginError.NotSupport", shownError());
        assertEquals(account.getString(R.string.error_net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
    }

    @Test
    public void signInResultsWithoutAUsableAccountEndInAnError() {
        startWithPlayStore();
        Activity account = launch();
        // Each row gives the account, the fail status and the expected error; for example, an
        // account with a null token in the first row yields NoIdToken.
        Object[][] cases = {
                {GoogleSignIn.newAccount("42", null, "bob@example.com", "Bob", "Stone", null), 0,
                        "ExternalUserLoginError.External(NoIdToken)"},
                {GoogleSignIn.newAccount(null, "token-42", "bob@example.com", "Bob", "Stone", null), 0,
                        "ExternalUserLoginError.External(NoId)"},
                {null, CommonStatusCodes.CANCELED,
                        "ExternalUserLoginError.Canceled({code=16, message=16: CANCELED})"},
                {null, GoogleSignInStatusCodes.SIGN_IN_FAILED,
                        "ExternalUserLoginError.External({code=12500, message=12500: A non-recoverable sign in failure occurred})"},
        };
        // One screen serves every case, which shows that each failure leaves it usable for the
        // next click.
        for (Object[] c : cases) {
            GoogleSignIn.setAccount((GoogleSignInAccount) c[0]);
            GoogleSignIn.setFailStatus((Integer) c[1]);
            click(account, R.id.tv_google);
            signIn(account);
            assertEquals("showError: " + c[2], shownError());
            assertEquals("Fail", StandIn.loginState());
            assertFalse(account.isFinishing());
        }
        // A sign-in screen that returns no data at all
        click(account, R.id.tv_google);
        // The sign-in result is cancelled and carries no data; the plugin reports it as External
        // with code 8 and an empty message.
        shadowOf(account).callOnActivityResult(signInStarted(account).requestCode, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("showError: ExternalUserLoginError.External({code=8, message=8: })", shownError());
    }

    @Test
    public void resultsOfAnAbandonedOrAnsweredSignInAreIgnored() {
        startWithPlayStore();
        Activity account = launch();
        click(account, R.id.tv_google);
        // Kept so it can be answered after it has been abandoned.
        ShadowActivity.IntentForResult abandoned = signInStarted(account);
        // Back cancels the pending login; the user then tries again
        account.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        click(account, R.id.tv_google);
        ShadowActivity.IntentForResult current = signInStarted(account);
        GoogleSignIn.setAccount(BOB);
        // A valid answer to the abandoned request is ignored: the state is still Processing.
        answer(account, abandoned);
        assertEquals("Processing", StandIn.loginState());
        GoogleSignIn.setAccount(null);
        // The current request, answered with no account, fails as a cancellation.
        answer(account, current);
        assertEquals("showError: ExternalUserLoginError.Canceled({code=12501, message=12501: Sign in action cancelled})",
                shownError());
        // The same sign-in answered a second time
        GoogleSignIn.setAccount(BOB);
        // Answering the same request again with a valid account is ignored: the state stays Fail
        // and no user is set.
        answer(account, current);
        assertEquals("Fail", StandIn.loginState());
        assertNull(StandIn.userId());
        assertFalse(account.isFinishing());
    }

    @Test
    public void logoutWhileASignOutIsInFlightReusesIt() {
        startWithPlayStore();
        // An account is still signed in, and holding sign-outs keeps its sign-out pending until
        // completeSignOuts.
        GoogleSignIn.setSignedInAccount(BOB);
        GoogleSignIn.setHoldSignOuts(true);
        GoogleSignIn.setAccount(BOB);
        Activity account = launch();
        // The account still signed in is signed out first; the account picker waits for it.
        click(account, R.id.tv_google);
        // The click started exactly one sign-out, and the account picker waits for it.
        assertEquals(1, GoogleSignIn.heldSignOutCount());
        assertNull(signInStarted(account));
        // The engine ends the provider's session meanwhile (ExternalUser.logout): no second sign-out
        for (ExternalUser u : sdk().externalUsers) if (u.name.equals("google")) u.logout();
        settle();
        // The engine's logout joins the pending sign-out: no second sign-out is held and no logout
        // is counted yet.
        assertEquals(1, GoogleSignIn.heldSignOutCount());
        assertEquals(0, StandIn.externalLogouts("google"));
        GoogleSignIn.completeSignOuts();
        settle();
        // Completing the held sign-out counts one logout for google and lets the sign-in screen
        // start.
        assertEquals(1, StandIn.externalLogouts("google"));
        signIn(account);
        next(HomeActivity.class);
        assertLoggedInAsBob();
    }
}
