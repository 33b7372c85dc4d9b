/*
 * Calls SecurityPresenter's verification methods against the stub server as a signed-in mail
 * account and checks the error number each refusal carries. errno blocks on the Observable's first
 * item and unwraps the ErrnoException, which arrives as the cause of the RuntimeException that
 * blockingFirst throws; a call that succeeds fails the test.
 */
package cc.lanrolix.client.security;

import static org.junit.Assert.assertEquals;

import cc.lanrolix.client.presenter.ErrnoException;
import cc.lanrolix.client.presenter.SecurityPresenter;

import org.junit.Test;

import io.reactivex.Observable;

import stubs.server.StubServer;

/** The answers SecurityPresenter turns into error numbers. */
public class PresenterErrorsTest extends SecurityTestBase {

    private static int errno(Observable<Integer> call) {
        try {
            call.blockingFirst();
        } catch (RuntimeException e) {
            // A cause that is not an ErrnoException makes the cast throw, so the test errors
            // instead of reporting a number.
            return ((ErrnoException) e.getCause()).errno;
        }
        throw new AssertionError("no error");
    }

    @Test
    public void aPaymentPasswordOfOtherThanSixDigitsOrAnUnknownMailIsRefused() {
        signIn(MAIL_USER);
        // Five digits gives the pay-password error, while six digits for a mail other than the
        // signed-in one comes back as a server error.
        assertEquals(ErrnoException.STATE_ERROR_PAY_PASSWORD, errno(SecurityPresenter.verifyPayPassword(MAIL, "12345", "set")));
        assertEquals(ErrnoException.STATE_ERROR_SERVER, errno(SecurityPresenter.verifyPayPassword("bob@example.com", "123456", "set")));
    }

    @Test
    public void aCodeNeverSentIsNotFound() {
        signIn(MAIL_USER);
        assertEquals(ErrnoException.STATE_ERROR_NOT_EXISTED,
                errno(SecurityPresenter.checkVerificationCode(MAIL, "123456", "v9", "paypassword")));
    }

    @Test
    public void changingGoogleAuthenticatorWithoutAMailedCodeMakesNoRequest() {
        signIn(MAIL_USER);
        SecurityPresenter presenter = new SecurityPresenter();
        // With no mailed-code id the presenter refuses before any request; the zero count at the
        // endpoint proves nothing was sent.
        presenter.mailCodeId = null;
        assertEquals(ErrnoException.STATE_EMAIL_CODE_INVALID, errno(presenter.checkGoogleCode("1", "2", "open")));
        assertEquals(0, StubServer.received("/climb/v2/code/checkGoogleCode").size());
    }
}
