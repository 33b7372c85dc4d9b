/*
 * Connects one named sign-in provider between native code and Kotlin callbacks. Construction
 * registers the name and keeps the handle it returns. The engine enters through login and logout,
 * and the plugin answers through the report methods. Each report passes the engine handle and this
 * provider's handle back to native code. The two callbacks are set once and never replaced.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A sign-in provider ("google", "facebook") registered with the engine. The engine calls login
 * when a user logs in or binds through this provider and logout when the session ends; the plugin
 * answers with the report methods.
 */
public final class ExternalUser {
    public final Sdk sdk;
    public final String name;
    public final Function1<? super ExternalLoginCtx, Unit> loginCallback;
    public final Function0<Unit> logoutCallback;
    public final long handle;

    public ExternalUser(Sdk sdk, String name, Function1<? super ExternalLoginCtx, Unit> loginCallback, Function0<Unit> logoutCallback) {
        this.sdk = sdk;
        this.name = name;
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        // The native provider is created during construction, so sdk.engineHandle must already be
        // set. The handle is final and nothing in this class frees it.
        this.handle = create(sdk.engineHandle, name);
    }

    public final native long create(long engineHandle, String name);

    public final native void loginSuccess(long engineHandle, long handle, String id, String token, Map<String, String> extra);

    public final native void loginError(long engineHandle, long handle, Error error);

    public final native void logoutComplete(long engineHandle, long handle);

    @Keep
    public final void login(ExternalLoginCtx ctx) {
        this.loginCallback.invoke(ctx);
    }

    @Keep
    public final void logout() {
        this.logoutCallback.invoke();
    }

    public final void reportLoginSuccess(String id, String token, Map<String, String> extra) {
        loginSuccess(this.sdk.engineHandle, this.handle, id, token, extra);
    }

    public final void reportLoginError(Error error) {
        loginError(this.sdk.engineHandle, this.handle, error);
    }

    public final void reportLogoutComplete() {
        logoutComplete(this.sdk.engineHandle, this.handle);
    }

    /**
     * The provider's session is gone (signed out): the engine's logout is complete.
     */
    public final void release() {
        reportLogoutComplete();
    }

    @Keep
    public enum LoginState {
        Init,
        Processing,
        Success,
        Fail
    }
}
