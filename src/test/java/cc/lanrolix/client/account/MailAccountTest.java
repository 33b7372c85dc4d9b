/*
 * Walks e-mail log-in, registration, binding a guest, password reset and log-out through the real
 * screens. A local stack mirrors the back stack: open pauses and stops the top, builds the next
 * started activity and pushes it; closeTop pops a finished top and brings the one below back
 * through restart, start and resume. Finished screens are destroyed on each change, so lifecycle
 * callbacks run in the order a device would give them.
 */
package cc.lanrolix.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserConfirm;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.AccountManagerActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.LoginActivity;
import cc.lanrolix.client.activity.RegisterActivity;

import kotlin.Unit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

/** J4, J5, J6, J7, J10: the e-mail account jobs, run from the launcher through the screens. */
public class MailAccountTest extends AppTestBase {
    /**
     * Instrumentation lets the test call each lifecycle step by hand on activities Robolectric
     * built.
     */
    private final Instrumentation system = InstrumentationRegistry.getInstrumentation();
    /** The screens open, bottom first: Android pauses and stops the one a new screen covers and destroys finished ones. */
    private final List<Activity> stack = new ArrayList<>();

    private Activity start() {
        // launch() may pass through Splash, but only its landing screen is pushed, so the stack
        // starts with one entry.
        stack.add(launch());
        return stack.get(0);
    }

    /** The next screen the app started, over the one on top. */
    private <T extends Activity> T open(Class<T> type) {
        // The top is paused and stopped before the new screen is built, the order Android uses
        // when a screen is covered.
        Activity top = stack.get(stack.size() - 1);
        system.callActivityOnPause(top);
        system.callActivityOnStop(top);
        T screen = next(type);
        // Screens that finished themselves while starting the new one are destroyed before the
        // push.
        dropFinished();
        stack.add(screen);
        return screen;
    }

    /** The top screen finished and started none: the one below it comes back. */
    private void closeTop() {
        Activity top = stack.get(stack.size() - 1);
        assertTrue(top.isFinishing());
        system.callActivityOnPause(top);
        system.callActivityOnStop(top);
        dropFinished();
        Activity below = stack.get(stack.size() - 1);
        // The uncovered screen is restarted, started and resumed, then settle lets it react, for
        // example by refreshing its texts.
        system.callActivityOnRestart(below);
        system.callActivityOnStart(below);
        system.callActivityOnResume(below);
        settle();
    }

    private void dropFinished() {
        // Iterates a copy, since entries are removed from stack inside the loop.
        for (Activity a : new ArrayList<>(stack)) {
            if (a.isFinishing()) {
                system.callActivityOnDestroy(a);
                stack.remove(a);
            }
        }
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean keyboardShown() {
        // Reads Robolectric's record of the soft keyboard, not a real window.
        return shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /** Account -> Login; a good mail and password -> Home. */
    private HomeActivity logIn(String mail, String password) {
        // start() must land on Account for these ids to exist.
        click(start(), R.id.btn_login);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mail, mail);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return open(HomeActivity.class);
    }

    /** The three steps of Register: mail, the code mailed to it, password. */
    private static void registerSteps(RegisterActivity register, String mail, String password, String shots) throws Exception {
        type(register, R.id.et_address, mail);
        // Shots are optional: a null prefix skips them, and the prefix register gives
        // register-1-mail and so on.
        if (shots != null) shot(register, shots + "-1-mail");
        click(register, R.id.btn_next);
        assertEquals("Enter the verification code", text(register, R.id.tv_title));
        // One field takes the mail, then the code, then the password; the title checks prove each
        // step moved on.
        type(register, R.id.et_address, StandIn.lastMailCode(mail));
        if (shots != null) shot(register, shots + "-2-code");
        click(register, R.id.btn_next);
        assertEquals("Set a password", text(register, R.id.tv_title));
        type(register, R.id.et_address, password);
        if (shots != null) shot(register, shots + "-3-password");
        click(register, R.id.btn_next);
        // Register finishing after the third step is what lets open pick up the next screen.
        assertTrue(register.isFinishing());
    }

    @Test
    public void logInShowsInlineErrorsThenLandsOnHome() {
        click(start(), R.id.btn_login);
        LoginActivity login = open(LoginActivity.class);
        assertTrue(keyboardShown());
        // An address without a top-level domain gives the mail error before any password check.
        type(login, R.id.et_mail, "ann@example");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals("Please enter a valid e-mail address", text(login, R.id.tv_login_error));
        // Surrounding spaces are trimmed, as the later Home text shows; the five-character
        // password then gives the length error.
        type(login, R.id.et_mail, " ann@example.com ");
        type(login, R.id.et_password, "se cr");
        click(login, R.id.btn_login);
        assertEquals("The password must have at least 6 characters", text(login, R.id.tv_login_error));
        type(login, R.id.et_password, "secret2");
        click(login, R.id.btn_login);
        // A well-formed but wrong password reaches the engine and fails there, as the Fail login
        // state confirms.
        assertEquals("Wrong e-mail or password", text(login, R.id.tv_login_error));
        assertEquals("Fail", StandIn.loginState());
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        // A successful log-in hides the keyboard before Home opens.
        assertFalse(keyboardShown());
        HomeActivity home = open(HomeActivity.class);
        assertEquals("ann@example.com", text(home, android.R.id.text1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.account).getVisibility());
        // Home must be the one screen started; a second Home would show up here.
        assertNull(nextScreen());
    }

    @Test
    public void registerAsksMailCodePasswordThenLandsOnHomeWithTheReward() throws Exception {
        click(start(), R.id.btn_register);
        RegisterActivity register = open(RegisterActivity.class);
        assertEquals("Create an account", text(register, R.id.tv_title_toolbar));
        registerSteps(register, "cat@example.com", "kitten1", "register");
        HomeActivity home = open(HomeActivity.class);
        assertNull(nextScreen());
        assertEquals("cat@example.com", text(home, android.R.id.text1));
        // Read from the engine's state JSON, not the UI, to confirm the account type changed.
        assertEquals("Mail", StandIn.state().getJSONObject("user").getString("loginType"));
        // Registration queues a reward confirmation first, and a dialog is showing on Home.
        assertEquals(UserConfirm.Type.RewardRegister, StandIn.pendingConfirms().get(0).getType());
        assertTrue(latestDialog().isShowing());
        shot(home, "register-4-home");
    }

    @Test
    public void bindAMailKeepsTheGuestAndMakesItAMailUser() throws Exception {
        click(start(), R.id.btn_guest);
        HomeActivity home = open(HomeActivity.class);
        // Account's guest login starts Home twice, from its operation and its login-state monitor (J3)
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Taken after the extra Home intents are drained, and kept to prove that binding keeps the
        // same user while changing its login type.
        String guest = StandIn.userId();
        assertEquals("Guest", text(home, android.R.id.text1));
        click(home, R.id.tv_register_login);
        AccountActivity bind = open(AccountActivity.class);
        assertEquals("Bind e-mail", text(bind, R.id.btn_register));
        click(bind, R.id.btn_register);
        RegisterActivity register = open(RegisterActivity.class);
        assertEquals("Bind e-mail", text(register, R.id.tv_title_toolbar));
        registerSteps(register, "dan@example.com", "doggy12", null);
        // Finishing Register also finishes the bind screen below it, so closeTop drops both and
        // Home comes back.
        assertTrue(bind.isFinishing());
        closeTop();
        assertNull(nextScreen());
        assertEquals(guest, StandIn.userId());
        assertEquals(User.LoginType.Mail, user().getLoginTypeValue());
        assertEquals("dan@example.com", text(home, android.R.id.text1));
        // Once a mail is bound, the register-or-login link is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tv_register_login).getVisibility());
    }

    @Test
    public void resetPasswordFromLoginReplacesTheOldOne() throws Exception {
        click(start(), R.id.btn_login);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mail, "bob@example.com");
        click(login, R.id.tv_forget_passwd);
        RegisterActivity reset = open(RegisterActivity.class);
        assertEquals("Reset password", text(reset, R.id.tv_title_toolbar));
        // The mail typed on Login is carried into the reset screen's field.
        assertEquals("bob@example.com", text(reset, R.id.et_address));
        registerSteps(reset, "bob@example.com", "newpass9", null);
        HomeActivity home = open(HomeActivity.class);
        assertEquals("bob@example.com", text(home, android.R.id.text1));
        List<Error> errors = new ArrayList<>();
        // Tries the old and the new password; each run records its error, with null meaning
        // success.
        for (String password : new String[]{"secret2", "newpass9"})
            user().startMailLogin("bob@example.com", password).run(op -> {
                errors.add(op.fetchError());
                return Unit.INSTANCE;
            });
        // Both operations finish during settle, so the list is read afterwards.
        settle();
        assertEquals(Error.SvrError.PasswordInvalid, errors.get(0).getSvrError());
        assertNull(errors.get(1));
    }

    @Test
    public void logOutFromTheAccountManagerSendsHomeToAccount() throws Exception {
        HomeActivity home = logIn("ann@example.com", "secret1");
        click(home, R.id.account);
        AccountManagerActivity manager = open(AccountManagerActivity.class);
        assertEquals("ann@example.com", text(manager, R.id.tv_username));
        assertEquals("600MB", text(manager, R.id.tv_traffic));
        shot(manager, "account-manager");
        click(manager, R.id.logout);
        // Logging out sets the engine's login state back to Init at once.
        assertEquals("Init", StandIn.loginState());
        // The manager closes, and Home, on coming back, finishes itself and starts Account.
        closeTop();
        assertTrue(home.isFinishing());
        AccountActivity account = open(AccountActivity.class);
        // A logged-out Account shows the new-account wording and the guest button again.
        assertEquals("Register with e-mail", text(account, R.id.btn_register));
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_guest).getVisibility());
    }
}
