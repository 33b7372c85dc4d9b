package cc.lanrolix.client.security;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cc.evrofen.sdk.Operation;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.SecurityActivity;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.utils.JsonUtils;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SecurityApi;

/**
 * The security centre's tests: an account of the stand-in server signed in as the older versions
 * keep it (the identity and balances their login stored), then SecurityActivity started by intent.
 */
public abstract class SecurityTestBase extends AppTestBase {
    /** An e-mail account (server-data.json, "security"): SFOX 12.5, NU 300. */
    static final String MAIL_USER = "10001";
    static final String MAIL = "alice@example.com";
    /** A Facebook account with no e-mail. */
    static final String FACEBOOK_USER = "10002";

    /** Stores the server's account as the app's signed-in identity and balances, on a guest session of the engine. */
    protected void signIn(String userName) {
        // Only the guest session matters; the callback ignores the outcome.
        new Operation(sdk().engineHandle, user().loginDevice(sdk().engineHandle, user().handle), true).run(op -> Unit.INSTANCE);
        settle();
        JSONObject account = SecurityApi.user(userName);
        UserInfo.IdentityInfo identity = new UserInfo.IdentityInfo();
        identity.setLoginType(account.optString("loginType"));
        identity.setClientId(userName);
        identity.setUserToken(account.optString("userToken"));
        identity.setBindMail(account.optString("mail"));
        // optString gives "" when the key is absent, so hasPayPassword follows whether the account
        // holds a pay password.
        identity.setHasPayPassword(!account.optString("payPassword").isEmpty());
        identity.setGoogleCertification(account.optBoolean("googleCertification"));
        // The identity is saved as JSON, then the cached instance is cleared; the tests read the
        // identity through getInstance afterwards.
        UserInfo.setIdentityInfo(app, JsonUtils.toJson(identity));
        UserInfo.IdentityInfo.getInstance().clearInstance();
        UserInfo.IntegralInfo balances = new UserInfo.IntegralInfo();
        // The same server figure fills both the total and the available balance, for SFOX and NU
        // alike.
        balances.setsFox(account.optDouble("sfox"));
        balances.setAvailableSFox(account.optDouble("sfox"));
        balances.setNu(account.optDouble("nu"));
        balances.setAvailableNu(account.optDouble("nu"));
        MarketRepository.get().updateAccountInfo(balances);
    }

    /** The signed-in identity is static state of the app, which outlives a test in the one sandbox. */
    @After
    public void signOut() {
        UserInfo.clearUserInfo();
    }

    protected SecurityActivity openSecurity() {
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper and its clock until the condition holds (Rx, Room, the socket and the
     * timers answer from their own threads), 15 s at most.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each turn advances the looper clock by 20 ms and sleeps 20 ms of real time, so both
        // posted timers and other threads make progress. After 15 s of wall time the assertion
        // fails and names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the satisfying work posted, including when the condition held
        // from the start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment fragment(FragmentActivity activity, String tag) {
        // The idle commits pending fragment transactions first; otherwise a just-requested
        // fragment would not be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The fragment of this tag is not on screen (never added, or finished). */
    static boolean gone(FragmentActivity activity, String tag) {
        Fragment fragment = fragment(activity, tag);
        // null when no fragment carries the tag; isAdded is false when the manager still knows it
        // but it is no longer added.
        return fragment == null || !fragment.isAdded();
    }

    /** Waits for the fragment of this tag to be shown and returns its view. */
    protected static View page(FragmentActivity activity, String tag) {
        // The view is required too, since a fragment can be added before it has created its view.
        waitFor(tag, () -> !gone(activity, tag) && fragment(activity, tag).getView() != null);
        return fragment(activity, tag).getView();
    }

    protected static void tap(View page, int id) {
        View view = page.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without focus or key events, and does not idle the looper.
     */
    static void enter(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Types the digits on the page's security keyboard. */
    protected static void type(View page, String digits) {
        // The index is the digit, so '7' - '0' = 7 taps btn_seven; a non-digit character falls
        // outside 0..9 and throws.
        int[] keys = {R.id.btn_zore, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
                R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (char c : digits.toCharArray()) {
            tap(page, keys[c - '0']);
        }
    }

    protected static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
