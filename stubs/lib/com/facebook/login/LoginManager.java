/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK, outside code: a sign-in service):
 * registers the login callback on a CallbackManager, turns the login screen's result
 * (FacebookActivity) into the current access token and a callback, and logs out.
 * logStartLogin, logCompleteLogin and getSharedPreferences are private in the library;
 * FacebookLoginPlugin calls them, so they are public here (the login log is kept in memory).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginManager {
    private static final String PREFERENCE_LOGIN_MANAGER = "com.facebook.loginManager";
    private static final String EXPRESS_LOGIN_ALLOWED = "express_login_allowed";
    private static final Set<String> OTHER_PUBLISH_PERMISSIONS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("ads_management", "create_event", "rsvp_event")));

    private static volatile LoginManager instance;

    private final List<String> loginLog = new ArrayList<>();

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null
                && (permission.startsWith("publish") || permission.startsWith("manage")
                || OTHER_PUBLISH_PERMISSIONS.contains(permission));
    }

    /**
     * A fixed value in this stub, with no setter. In the SDK, setLoginBehavior changes this value,
     * and NATIVE_WITH_FALLBACK is only its default.
     */
    public LoginBehavior getLoginBehavior() {
        return LoginBehavior.NATIVE_WITH_FALLBACK;
    }

    /**
     * A fixed value in this stub. In the SDK, setDefaultAudience changes it, and FRIENDS is only
     * the default.
     */
    public DefaultAudience getDefaultAudience() {
        return DefaultAudience.FRIENDS;
    }

    /**
     * A fixed value in this stub. In the SDK, setAuthType changes it, and "rerequest" is only the
     * default.
     */
    public String getAuthType() {
        return "rerequest";
    }

    public SharedPreferences getSharedPreferences() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFERENCE_LOGIN_MANAGER, Context.MODE_PRIVATE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).unregisterCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /** Finishes a login without a callback (the static one). */
    public boolean onActivityResult(int resultCode, Intent data) {
        return onActivityResult(resultCode, data, null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        LoginClient.Result result = LoginClient.Result.fromIntent(data);
        LoginClient.Request request = null;
        LoginClient.Result.Code code = LoginClient.Result.Code.ERROR;
        AccessToken newToken = null;
        FacebookException exception = null;
        boolean isCanceled = false;
        if (result != null) {
            request = result.request;
            code = result.code;
            if (resultCode == Activity.RESULT_OK) {
                if (code == LoginClient.Result.Code.SUCCESS) {
                    newToken = result.token;
                } else {
                    // This stub raises a plain FacebookException for a failed RESULT_OK result.
                    // The SDK raises FacebookAuthorizationException, a subclass, so a check for
                    // that type matches only with the SDK.
                    exception = new FacebookException(result.errorMessage);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                isCanceled = true;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            isCanceled = true;
            code = LoginClient.Result.Code.CANCEL;
        }
        if (exception == null && newToken == null && !isCanceled) {
            exception = new FacebookException("Unexpected call to LoginManager.onActivityResult");
        }
        logCompleteLogin(null, code, null, exception, true, request);
        if (newToken != null) {
            // The SDK also calls Profile.fetchProfileForCurrentAccessToken() after setting the new
            // token. This stub sets only the token, so the current Profile is not refreshed by a
            // login.
            AccessToken.setCurrentAccessToken(newToken);
        }
        if (callback != null) {
            LoginResult loginResult = newToken != null ? loginResult(request, newToken) : null;
            if (isCanceled || (loginResult != null && loginResult.getRecentlyGrantedPermissions().isEmpty())) {
                callback.onCancel();
            } else if (exception != null) {
                callback.onError(exception);
            } else if (newToken != null) {
                setExpressLoginStatus(true);
                callback.onSuccess(loginResult);
            }
        }
        return true;
    }

    /**
     * This stub always narrows granted to the requested permissions. The SDK does that only for a
     * re-request and otherwise reports every permission the token holds. For example, with
     * requested {email} and a token holding {email, public_profile}, this stub gives granted
     * {email}, while the SDK on a first request gives {email, public_profile}.
     */
    private static LoginResult loginResult(LoginClient.Request request, AccessToken token) {
        Set<String> requested = request != null ? request.getPermissions() : token.getPermissions();
        Set<String> granted = new HashSet<>(requested);
        granted.retainAll(token.getPermissions());
        Set<String> denied = new HashSet<>(requested);
        denied.removeAll(granted);
        return new LoginResult(token, granted, denied);
    }

    private void setExpressLoginStatus(boolean isExpressLoginAllowed) {
        getSharedPreferences().edit().putBoolean(EXPRESS_LOGIN_ALLOWED, isExpressLoginAllowed).apply();
    }

    public void logStartLogin(Context context, LoginClient.Request request) {
        synchronized (loginLog) {
            loginLog.add("fb_mobile_login_start " + (request != null ? request.getAuthId() : null));
        }
    }

    public void logCompleteLogin(Context context, LoginClient.Result.Code result, Map<String, String> resultExtras,
                                 Exception exception, boolean wasLoginActivityTried, LoginClient.Request request) {
        synchronized (loginLog) {
            loginLog.add("fb_mobile_login_complete " + result + (exception != null ? " " + exception.getMessage() : ""));
        }
    }

    /** What logStartLogin and logCompleteLogin recorded, in order. */
    public List<String> getLoginLog() {
        synchronized (loginLog) {
            return new ArrayList<>(loginLog);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        setExpressLoginStatus(false);
    }
}
