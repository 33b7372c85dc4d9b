/*
 * Stand-in for com.facebook.FacebookActivity (Facebook SDK, outside code: a sign-in service): the
 * login screen the SDK starts for result. The run plays the user: it supplies the account that
 * logs in (setAccount; none: the user cancels) or an error (setError), and answers the started
 * login intent with answer(intent), or lets this activity answer it when it is launched. The
 * tokens issued here are what the Graph API (GraphRequest) knows its users by.
 */
package com.facebook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginClient;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookActivity extends Activity {
    /** What the login intent carries: a Bundle holding the LoginClient.Request as "request". */
    public static final String REQUEST_KEY = "com.facebook.LoginFragment:Request";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    /** A Facebook user. */
    public static final class Account {
        public final String id;
        public final String name;
        public final String email;

        public Account(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private static volatile Account account;
    private static volatile String error;
    private static final Map<String, Account> issuedTokens = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's activity shows the login screen and waits for the user; this one answers the
        // intent at once and finishes, showing nothing.
        Instrumentation.ActivityResult result = answer(getIntent());
        setResult(result.getResultCode(), result.getResultData());
        finish();
    }

    /** The user who logs in; null: the user cancels. */
    public static void setAccount(Account user) {
        account = user;
    }

    /** Non-null: the login fails with this message. */
    public static void setError(String message) {
        error = message;
    }

    /**
     * The login screen's answer to a started login intent: RESULT_OK with a new token for the
     * account granting the requested permissions, RESULT_OK with an error, or RESULT_CANCELED when
     * the user cancels.
     */
    public static Instrumentation.ActivityResult answer(Intent loginIntent) {
        Bundle args = loginIntent == null ? null : loginIntent.getBundleExtra(REQUEST_KEY);
        LoginClient.Request request = args == null ? null : args.<LoginClient.Request>getParcelable("request");
        String message = error;
        Account user = account;
        LoginClient.Result result;
        if (request == null || message != null) {
            result = new LoginClient.Result(request, LoginClient.Result.Code.ERROR, null,
                    message != null ? message : "Unable to get the login request.");
        } else if (user == null) {
            result = new LoginClient.Result(request, LoginClient.Result.Code.CANCEL, null, "User canceled log in.");
        } else {
            // The SDK gets the token from Facebook's servers; this is a random UUID, known only to
            // this process and to GraphRequest.
            String token = UUID.randomUUID().toString();
            issuedTokens.put(token, user);
            result = new LoginClient.Result(request, LoginClient.Result.Code.SUCCESS,
                    new AccessToken(token, request.getApplicationId(), user.id, request.getPermissions(),
                            new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)), null);
        }
        return new Instrumentation.ActivityResult(
                result.code == LoginClient.Result.Code.CANCEL ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                result.toIntent());
    }

    static Account accountFor(String token) {
        return token == null ? null : issuedTokens.get(token);
    }

    /** No account, no error, no tokens issued, Graph requests answered, nobody logged in. */
    public static void reset() {
        account = null;
        error = null;
        issuedTokens.clear();
        GraphRequest.setFails(false);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
