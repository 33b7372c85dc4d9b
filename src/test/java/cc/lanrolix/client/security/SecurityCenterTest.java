package cc.lanrolix.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.ChangeActivity;
import cc.lanrolix.client.activity.RecordActivity;
import cc.lanrolix.client.activity.RegisterActivity;
import cc.lanrolix.client.activity.SecurityActivity;
import cc.lanrolix.client.data.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SecurityApi;

/** The security centre started by intent, and each entry it offers, against the stand-in server. */
public class SecurityCenterTest extends SecurityTestBase {
    /** A Google Authenticator key (base32). */
    private static final String KEY = "JBSWY3DPEHPK3PXP";

    @Test
    public void showsTheSignedInAccount() throws Exception {
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        View centre = page(security, "SecurityCenterFragment");
        // The centre shows the bound address masked, not in full.
        assertEquals("al****e@example.com", text(centre, R.id.email));
        // Balances fill in after the page appears, so this waits on the NU line; SFOX is read only
        // once NU has arrived.
        waitFor("balances", () -> text(centre, R.id.tv_nu).equals("NU: 300"));
        assertEquals("SFOX: 12.5", text(centre, R.id.tv_sfox));
        shot(security, "security-centre");
        // an e-mail login may change its password and log out
        assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_change_pwd).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void setsThePaymentPasswordAndBackLeavesTheCentre() {
        launch(); // a screen beneath: Back on the app's first screen asks before it exits
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        // With no pay password stored, this button opens setup directly; the tests that store one
        // first are sent to the verification guide instead.
        tap(page(security, "SecurityCenterFragment"), R.id.btn_pay_pwd);
        type(page(security, "SetPayPwdFragment-Setup"), "246810");
        View success = page(security, "SSuccessFragment");
        assertEquals(security.getString(R.string.sresult_set_success_title), text(success, android.R.id.title));
        // The server received the six digits typed on the keyboard, and the local identity now
        // reports a pay password.
        assertEquals("246810", SecurityApi.user(MAIL_USER).optString("payPassword"));
        assertTrue(UserInfo.IdentityInfo.getInstance().hasPayPassword());
        assertTrue(gone(security, "SetPayPwdFragment-Setup"));
        // the finished step went with its back-stack entry: Back closes the success page, then the centre
        security.onBackPressed();
        assertTrue(gone(security, "SSuccessFragment"));
        assertFalse(security.isFinishing());
        security.onBackPressed();
        assertTrue(security.isFinishing());
    }

    @Test
    public void longPressOnTheIconInvertsTheAccountChecks() {
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        View centre = page(security, "SecurityCenterFragment");
        // The long press is done before any check, so the mail entry below sees the inverted
        // state.
        centre.findViewById(android.R.id.icon).performLongClick();
        // the bound e-mail counts as none in demo mode: the bind screen instead of "already bound"
        tap(centre, R.id.btn_add_email);
        assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changesThePaymentPasswordAfterTheMailedCode() throws Exception {
        // Seeding a pay password before signIn makes hasPayPassword true, which routes the button
        // through the verification guide.
        SecurityApi.user(MAIL_USER).put("payPassword", "111111");
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_pay_pwd);
        tap(page(security, "IDVerifyGuideFragment"), R.id.btn_verify_email);
        View verify = page(security, "VerifyEmailFragment");
        tap(verify, R.id.btn_send);
        waitFor("the mail", () -> security.getString(R.string.security_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // a wrong code stays on the page with the presenter's error
        enter(verify, R.id.et_code, "000000".equals(SecurityApi.mailedCode(MAIL)) ? "111111" : "000000");
        tap(verify, R.id.btn_next);
        waitFor("the error", () -> security.getString(R.string.bemail_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the flow stays on the verify page; the modify step has not been added.
        assertTrue(gone(security, "SetPayPwdFragment-Modify"));
        enter(verify, R.id.et_code, SecurityApi.mailedCode(MAIL));
        tap(verify, R.id.btn_next);
        type(page(security, "SetPayPwdFragment-Modify"), "135790");
        View success = page(security, "SSuccessFragment");
        assertEquals(security.getString(R.string.sresult_reset_success_title), text(success, android.R.id.title));
        assertEquals("135790", SecurityApi.user(MAIL_USER).optString("payPassword"));
        // Both verification steps left with the success, so button1 on the success page finishes
        // the whole activity.
        assertTrue(gone(security, "VerifyEmailFragment"));
        assertTrue(gone(security, "IDVerifyGuideFragment"));
        tap(success, android.R.id.button1);
        assertTrue(security.isFinishing());
    }

    @Test
    public void turnsGoogleAuthenticatorOnWithBothCodes() {
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_google_auth);
        View auth = page(security, "_enable_google");
        // The key is fetched from the server after the page opens; it is read only once it is
        // shown.
        waitFor("the key", () -> !text(auth, R.id.tv_google).isEmpty());
        String key = text(auth, R.id.tv_google);
        tap(auth, R.id.btn_send);
        waitFor("the mail", () -> security.getString(R.string.security_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        enter(auth, R.id.et_mail, SecurityApi.mailedCode(MAIL));
        String code = SecurityApi.authenticatorCode(key);
        // a wrong Authenticator code is refused
        enter(auth, R.id.et_code, String.format("%06d", (Integer.parseInt(code) + 500000) % 1000000));
        tap(auth, R.id.btn_next);
        waitFor("the error", () -> security.getString(R.string.security_error_google_code).equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt left certification off on the server.
        assertFalse(SecurityApi.user(MAIL_USER).optBoolean("googleCertification"));
        enter(auth, R.id.et_code, code);
        tap(auth, R.id.btn_next);
        View success = page(security, "SSuccessFragment");
        assertEquals(security.getString(R.string.sresult_google_enable_title), text(success, android.R.id.title));
        assertTrue(SecurityApi.user(MAIL_USER).optBoolean("googleCertification"));
        assertEquals(key, SecurityApi.user(MAIL_USER).optString("googleKey"));
        assertTrue(UserInfo.IdentityInfo.getInstance().hasGoogleCertification());
    }

    @Test
    public void changesThePaymentPasswordAfterAnAuthenticatorCode() throws Exception {
        // With Authenticator on, the guide offers the Authenticator path next to the mail one.
        SecurityApi.user(MAIL_USER).put("googleKey", KEY).put("googleCertification", true).put("payPassword", "111111");
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_pay_pwd);
        tap(page(security, "IDVerifyGuideFragment"), R.id.btn_verify_google);
        View verify = page(security, "VerifyGoogleFragment");
        // The bind-Authenticator shortcut is hidden because the account already has one.
        assertEquals(View.GONE, verify.findViewById(R.id.btn_google_auth).getVisibility());
        // The code is computed from the same key the server holds, so it is valid at this moment.
        enter(verify, R.id.et_code, SecurityApi.authenticatorCode(KEY));
        tap(verify, R.id.btn_next);
        type(page(security, "SetPayPwdFragment-Modify"), "975310");
        assertEquals(security.getString(R.string.sresult_reset_success_title), text(page(security, "SSuccessFragment"), android.R.id.title));
        assertEquals("975310", SecurityApi.user(MAIL_USER).optString("payPassword"));
        assertTrue(gone(security, "VerifyGoogleFragment"));
    }

    @Test
    public void turnsGoogleAuthenticatorOff() throws Exception {
        SecurityApi.user(MAIL_USER).put("googleKey", KEY).put("googleCertification", true);
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_google_auth);
        // With certification on, the button first opens a dialog; button2 leads to the disable
        // page.
        latestDialog().findViewById(android.R.id.button2).performClick();
        View auth = page(security, "_disable_google");
        // No key is shown when disabling; only the mailed code and a current Authenticator code
        // are asked for.
        assertEquals(View.GONE, auth.findViewById(R.id.group_key).getVisibility());
        tap(auth, R.id.btn_send);
        waitFor("the mail", () -> security.getString(R.string.security_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        enter(auth, R.id.et_mail, SecurityApi.mailedCode(MAIL));
        enter(auth, R.id.et_code, SecurityApi.authenticatorCode(KEY));
        tap(auth, R.id.btn_next);
        assertEquals(security.getString(R.string.sresult_google_disable_title), text(page(security, "SSuccessFragment"), android.R.id.title));
        assertFalse(SecurityApi.user(MAIL_USER).optBoolean("googleCertification"));
        assertFalse(UserInfo.IdentityInfo.getInstance().hasGoogleCertification());
    }

    @Test
    public void bindsAnEMailOnTheRegisterScreen() throws Exception {
        signIn(FACEBOOK_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_add_email);
        // This account has no mail, so the button starts RegisterActivity in Bind mode instead of
        // showing a mail.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(RegisterActivity.Mode.Bind.ordinal(), started.getIntExtra("mode", -1));
        // a login of another kind has no password to change
        shot(security, "security-centre-facebook");
        // Checked after the shot: the centre hides password change for this login type.
        assertEquals(View.GONE, page(security, "SecurityCenterFragment").findViewById(R.id.btn_change_pwd).getVisibility());
    }

    @Test
    public void changesTheLoginPasswordByMail() {
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_change_pwd);
        // The change screen is started for a result; the test builds it from the captured intent
        // and later hands its result back.
        Intent request = shadowOf(security).getNextStartedActivityForResult().intent;
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class, request).setup().get();
        enter(change.getWindow().getDecorView(), R.id.et_address, MAIL);
        change.findViewById(R.id.btn_next).performClick();
        // The screen steps through modes: 2 once the code is mailed, 3 once the code is accepted;
        // each step reuses the et_address field.
        waitFor("the mail", () -> SecurityApi.mailedCode(MAIL) != null && change.mode == 2);
        enter(change.getWindow().getDecorView(), R.id.et_address, SecurityApi.mailedCode(MAIL));
        change.findViewById(R.id.btn_next).performClick();
        waitFor("the code", () -> change.mode == 3);
        enter(change.getWindow().getDecorView(), R.id.et_address, "new secret");
        change.findViewById(R.id.btn_next).performClick();
        waitFor("the change", change::isFinishing);
        // The entered "new secret" reached the server as "newsecret", without the space.
        assertEquals("newsecret", SecurityApi.user(MAIL_USER).optString("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Robolectric does not deliver the result by itself, so it is passed to the centre, which
        // answers RESULT_OK with this toast.
        shadowOf(security).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Change password success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsThePointsAndInvitationRecords() {
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.tv_sfox);
        RecordActivity records = next(RecordActivity.class);
        // both tabs' pages are loaded from the server: the points and the invitations
        waitFor("the records", () -> pageText(records).contains("SFOX now: 11.0")
                && pageText(records).contains("Invitations left: 7"));
    }

    @Test
    public void logsOutToTheAccountScreen() {
        signIn(MAIL_USER);
        SecurityActivity security = openSecurity();
        tap(page(security, "SecurityCenterFragment"), R.id.btn_logout);
        // Settled so the logout dialog is shown before it is looked up.
        settle();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.logout).performClick();
        waitFor("the logout", security::isFinishing);
        // Settled again so the next activity start has been recorded once the centre finishes.
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AccountActivity.Mode.New.ordinal(), next.getIntExtra("mode", -1));
        assertFalse(user().isLogin());
        // Logout left no bound mail: the stored identity reports an empty string.
        assertEquals("", UserInfo.IdentityInfo.getInstance().getBindMail());
    }

    /**
     * Joins the tv_record text of every page the ViewPager has created; pages not yet created are
     * skipped, so the caller's wait repeats until both pages exist and have loaded.
     */
    private static String pageText(RecordActivity records) {
        StringBuilder all = new StringBuilder();
        ViewPager pager = records.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View record = pager.getChildAt(i).findViewById(R.id.tv_record);
            if (record != null) all.append(((TextView) record).getText());
        }
        return all.toString();
    }
}
