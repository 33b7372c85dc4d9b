package cc.lanrolix.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cc.evrofen.sdk.Operation;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.LoginActivity;
import cc.lanrolix.client.activity.RegisterActivity;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.engine.StandIn;

/** The rules the e-mail jobs rest on: mail and password checks, Register's steps per mode, the server's errors. */
public class MailRulesTest extends AppTestBase {
    /**
     * The mode is passed as its ordinal under the "mode" extra, and setup() takes the activity
     * through create, start and resume, so its views exist before the first tap.
     */
    private RegisterActivity register(RegisterActivity.Mode mode) {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("mode", mode.ordinal());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /** Types into the one field and taps next; returns the inline error. */
    private static String next(RegisterActivity screen, String input) {
        ((TextView) screen.findViewById(R.id.et_address)).setText(input);
        // The error is read after the tap, so an empty string means this step accepted the input.
        click(screen, R.id.btn_next);
        return ((TextView) screen.findViewById(R.id.tv_invalid)).getText().toString();
    }

    /**
     * The title changes per step, so tests compare it before and after a tap to see whether the
     * screen advanced.
     */
    private static String step(RegisterActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void mailAddressesTheScreensAccept() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String good : new String[]{"ann@example.com", "a_b-1@mail-x.co.uk", "ANN@EXAMPLE.ORG", "ann.lee@example.info"})
            assertTrue(good, login.isValidEmail(good));
        for (String bad : new String[]{"", "ann", "ann@example", "@example.com", "ann@.com", "ann@example.c",
                "ann example@x.com", "ann@example.com.", "ann@@example.com"})
            assertFalse(bad, login.isValidEmail(bad));
    }

    @Test
    public void eachStepChecksItsInputBeforeAskingTheServer() {
        RegisterActivity screen = register(RegisterActivity.Mode.Register);
        // An address with no top-level domain is refused before any request, so no code is mailed
        // for it.
        assertEquals("Please enter a valid e-mail address", next(screen, "eve@example"));
        assertNull(StandIn.lastMailCode("eve@example"));
        // Spaces around the address are accepted, and the code is filed under the trimmed address,
        // which is the key the next lookup uses.
        assertEquals("", next(screen, " eve@example.com "));
        assertEquals("Enter the verification code", step(screen));
        String code = StandIn.lastMailCode("eve@example.com");
        assertEquals("The verification code is not valid", next(screen, "12345"));
        // A six-digit code sure to differ from the mailed one: 000001 if the mailed code happens
        // to be 000000, else 000000.
        assertEquals("The verification code is not valid", next(screen, code.equals("000000") ? "000001" : "000000"));
        assertEquals("Enter the verification code", step(screen));
        assertEquals("", next(screen, code));
        assertEquals("Set a password", step(screen));
        // Seven characters is within 6 to 16, yet this is refused with that message; the screen
        // stays on the password step.
        assertEquals("The password must have 6 to 16 characters", next(screen, "ab cd e"));
        TextView field = screen.findViewById(R.id.et_address);
        // Twenty characters typed are cut to the first sixteen by the field itself, so overlong
        // input never reaches the check.
        field.setText("abcdefghijklmnopqrst");
        assertEquals("abcdefghijklmnop", field.getText().toString());
        assertEquals("Set a password", step(screen));
        // No user was created, because the flow never got past the password step.
        assertNull(StandIn.userId());
    }

    @Test
    public void aCodeMailedTenMinutesAgoIsNoLongerValid() {
        RegisterActivity screen = register(RegisterActivity.Mode.Register);
        next(screen, "eve@example.com");
        // Eleven minutes on the Robolectric clock takes the mailed code past its ten-minute life.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // The mailed code itself is now refused, and the screen stays on the code step.
        assertEquals("The verification code is not valid", next(screen, StandIn.lastMailCode("eve@example.com")));
        assertEquals("Enter the verification code", step(screen));
    }

    @Test
    public void theMailStepSaysWhyTheServerRefusedTheAddress() {
        // Each mode words the server's refusal of an address in its own way, read from the inline
        // error after one tap on a fresh screen.
        assertEquals("This e-mail is already registered", next(register(RegisterActivity.Mode.Register), "ann@example.com"));
        assertEquals("Could not log in with this e-mail", next(register(RegisterActivity.Mode.ResetPasswd), "eve@example.com"));
        // A device login runs first so that Bind is opened for a logged-in user, and settle() lets
        // the login finish before the screen is built.
        new Operation(sdk().engineHandle, user().loginDevice(sdk().engineHandle, user().handle), true).run(op -> Unit.INSTANCE);
        settle();
        RegisterActivity bind = register(RegisterActivity.Mode.Bind);
        assertEquals("This e-mail address was rejected", next(bind, "ann@example.com"));
        // After the refusal, Bind stays on the address step.
        assertEquals("Enter your e-mail", step(bind));
    }
}
