/*
 * Picks a third-party login handler by type name, forwards activity results to handlers that
 * accept them, and runs the server login flow. login opens a trace session, then runs
 * HttpClientHolder.prepare on the io scheduler. Its result leads to performLogin on the main
 * thread, which subscribes to LogoutPresenter.login. The trace request is created when that chain
 * is subscribed and kept in an AtomicReference that the success and error handlers read. Both
 * subscriptions are registered with the activity's disposables, and response state "0" sends the
 * user to HomeActivity.
 */
package cc.lanrolix.client.presenter.login;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.BaseActivity2;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.model.LoginResponse;
import cc.lanrolix.client.presenter.LogoutPresenter;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.HttpClientHolder;
import cc.lanrolix.client.utils.ToastUtils;
import cc.lanrolix.client.view.dialog.CustomDialogFactory;

import com.github.ss.utils.Trace;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicReference;

public final class LoginAbles {

    /**
     * SOURCE retention keeps this marker out of class files, so it only documents which strings
     * the type parameter expects.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    // Email and guest logins have no handler here, so they yield null like unknown types.
    @Nullable
    public static LoginAble createLogin(Activity activity, @Type String type) {
        // A switch on a null String throws NullPointerException, so type must be non-null.
        switch (type) {
            case "email":
            case "guest":
                return null;
            case "facebook":
                return new FacebookLogin(activity);
            case "google":
                return new GoogleLogin(activity);
        }
        return null;
    }

    /**
     * Returns true only when login implements ResultCallback; a null login fails instanceof and
     * returns false. The two codes are cast to Integer, so any other boxed type throws
     * ClassCastException.
     */
    public static boolean dispatchResult(LoginAble login, @NonNull Object resultCode,
                                         @NonNull Object requestCode, @Nullable Object data) {
        if (login instanceof LoginAble.ResultCallback) {
            ((LoginAble.ResultCallback) login).onActivityResult((Integer) resultCode, (Integer) requestCode, data);
            return true;
        }
        return false;
    }

    public static void login(BaseActivity2 activity, String email, String password, String type) {
        LogoutPresenter presenter = new LogoutPresenter();

        // A null "brand-new" session falls back to a "repeat" session.
        Trace.Session brandNew = Trace.begin("brand-new", activity);
        Trace.Session client = brandNew == null ? Trace.begin("repeat", false, activity) : brandNew;
        // A session that already holds a failure ends the flow quietly, with no toast and no
        // request.
        if (client.failure != null)
            return;

        // The value emitted by prepare is handed on as flag, and a prepare error only shows the
        // generic network toast.
        activity.addDisposable(HttpClientHolder.prepare(client)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(flag -> performLogin(activity, presenter, email, password, type, client, flag), error -> showNetError(activity, error)));
    }

    private static void performLogin(BaseActivity2 activity, LogoutPresenter presenter, String email, String password,
                                     String type, Trace.Session client, Boolean flag) throws Exception {
        // The trace request is created in doOnSubscribe on one thread and read by the callbacks on
        // the main thread. The reference carries it between them, and it is set when the chain is
        // subscribed, before any response or error can arrive.
        AtomicReference<Trace.Request> clientRef = new AtomicReference<>();
        activity.addDisposable(presenter.login(email, password, type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe((Consumer<Disposable>) disposable -> {
                    startRequest(clientRef, client, type, disposable);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> handleLoginResponse(clientRef, activity, type, response),
                        error -> handleLoginError(clientRef, activity, error)));
    }

    private static void startRequest(AtomicReference<Trace.Request> clientRef, Trace.Session client,
                                     String type, Disposable disposable) throws Exception {
        // The "login_" prefix is stripped for the trace parameter, so "login_google" is recorded
        // as "google".
        clientRef.set(client
                .step("requestLogin")
                .param("loginType", (Object) type.replace("login_", ""))
                .request("climb/v2/user/login"));
    }

    private static void handleLoginResponse(AtomicReference<Trace.Request> clientRef, BaseActivity2 activity,
                                            String type, LoginResponse response) throws Exception {
        // Only the exact state "0" counts as success. The trace request is completed and stored
        // account info is cleared before navigating away.
        if (!TextUtils.isEmpty(response.getState()) && TextUtils.equals(response.getState(), "0")) {
            Trace.Request client = clientRef.get();
            client.succeeded = true;
            Trace.Request.complete(client, "success");
            AppPreferences.getInstance().clearAccountInfo();
            new StringBuilder("onLoginResult: sFox = ").append(response.getsFox())
                    .append(" NU = ").append(response.getNU());

            // HomeActivity gets the sFox and NU values only when both are non-zero; otherwise it
            // starts plainly from the application context.
            if (response.getNU() != 0 && response.getsFox() != 0) {
                HomeActivity.start(activity, 1, true, true,
                        response.getsFox(), response.getNU());
                activity.finish();
            } else {
                HomeActivity.start(App.instance);
                activity.finish();
            }

            // Any type other than "login_facebook" logs the Google success event.
            if (TextUtils.equals(type, "login_facebook")) {
                Analytics.logEvent("Login_facebook_success", "");
            } else {
                Analytics.logEvent("Login_google_success", "");
            }
        } else {
            // State "5" shows the area-not-supported dialog and "3" shows the extended network
            // error. Every other state, including null or empty, is recorded as "unknown@" plus
            // the state, for example "unknown@7", and shows the generic error.
            if (!TextUtils.isEmpty(response.getState()) && TextUtils.equals(response.getState(), "5")) {
                clientRef.get().fail("area_disabled", null);
                CustomDialogFactory.createAreaNoSupportDialog(activity, null).show();
            } else if (!TextUtils.isEmpty(response.getState()) && TextUtils.equals(response.getState(), "3")) {
                clientRef.get().fail("server_abnormal", null);
                ToastUtils.show(activity, activity.getString(R.string.text_net_ext_error));
            } else {
                clientRef.get().fail("failure", "unknown@" + response.getState());
                ToastUtils.show(activity, activity.getString(R.string.text_net_error));
            }
        }
    }

    /**
     * A message starting with "error_init_sdk" selects the SDK initialization text. A null or
     * other message selects the generic network text.
     */
    private static void handleLoginError(AtomicReference<Trace.Request> clientRef, BaseActivity2 activity, Throwable error) throws Exception {
        clientRef.get().error("exception", error);
        ToastUtils.show(activity, activity.getString(error.getMessage() != null && error.getMessage().startsWith("error_init_sdk") ?
                R.string.initialization_sdk_error : R.string.text_net_error));
    }

    /**
     * Used only for a failed prepare; nothing is recorded on the trace.
     */
    private static void showNetError(BaseActivity2 activity, Throwable error) throws Exception {
        ToastUtils.show(activity, activity.getString(R.string.text_net_error));
    }
}
