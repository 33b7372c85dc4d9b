/*
 * Receives the Facebook login result for FacebookLoginPlugin. Every outcome first unregisters the
 * plugin's callbackManager from the LoginManager. Cancel and error are reported to the plugin's
 * externalUser as login errors. Success starts an asynchronous Graph "/me" request for name, id
 * and email, which FacebookProfileCallback handles, and stores that request in the plugin's
 * profileRequest after cancelling any earlier one.
 */
package app.sdk.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.plugin.login.facebook.FacebookLoginPlugin;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final ExternalLoginCtx loginCtx;
    public final FacebookLoginPlugin plugin;
    public final LoginManager loginManager;

    @Override // com.facebook.FacebookCallback
    public void onCancel() {
        // Unregistering first means later results delivered through that callback manager no
        // longer reach this callback.
        this.loginManager.unregisterCallback(this.plugin.callbackManager);
        ExternalUser externalUser = this.plugin.externalUser;
        // If the plugin has no externalUser, the cancellation is dropped without any report.
        if (externalUser != null) {
            externalUser.reportLoginError(new cc.evrofen.sdk.Error(cc.evrofen.sdk.Error.ExternalUserLoginError.Canceled, null));
        }
    }

    @Override // com.facebook.FacebookCallback
    public void onError(FacebookException error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        this.loginManager.unregisterCallback(this.plugin.callbackManager);
        ExternalUser externalUser = this.plugin.externalUser;
        if (externalUser != null) {
            // String.valueOf includes the exception's class and message in the error text reported
            // to the user object.
            externalUser.reportLoginError(new cc.evrofen.sdk.Error(cc.evrofen.sdk.Error.ExternalUserLoginError.External, String.valueOf(error)));
        }
    }

    @Override // com.facebook.FacebookCallback
    public void onSuccess(LoginResult loginResult) {
        Intrinsics.checkParameterIsNotNull(loginResult, "loginResult");
        this.loginManager.unregisterCallback(this.plugin.callbackManager);
        Bundle bundle = new Bundle();
        bundle.putString("fields", "name,id,email");
        // The request uses the current access token rather than the one in loginResult. The actual
        // success report is left to FacebookProfileCallback.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", bundle, HttpMethod.GET, new FacebookProfileCallback(this.plugin));
        AsyncTask currentProfileRequest = this.plugin.profileRequest;
        // Cancelling an in-flight request keeps two profile lookups from both reporting a login
        // outcome.
        if (currentProfileRequest != null) {
            currentProfileRequest.cancel(true);
        }
        this.plugin.profileRequest = request.executeAsync();
    }

    public FacebookLoginCallback(FacebookLoginPlugin plugin, LoginManager loginManager, ExternalLoginCtx loginCtx) {
        this.plugin = plugin;
        this.loginManager = loginManager;
        this.loginCtx = loginCtx;
    }
}
