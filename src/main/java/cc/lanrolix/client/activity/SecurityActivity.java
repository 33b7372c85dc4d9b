/*
 * Hosts the account security screens and serves as the callback target for the security fragments,
 * stacking each step over the content view with its own back-stack entry so Back unwinds one step
 * at a time. The tag given to each added fragment records which flow it belongs to, and the
 * completion callbacks read that tag back to choose the success title and message or the next
 * step. Changing the pay password runs the identity guide, then email or Google verification, then
 * password input, then a success screen. Enabling, modifying and disabling Google authentication
 * share one fragment and are told apart only by tag. Logout, password change and email binding
 * hand off to other activities.
 */
package cc.lanrolix.client.activity;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.lanrolix.client.R;
import cc.lanrolix.client.app.AppExit;
import cc.lanrolix.client.fragment.GoogleAuthFragment;
import cc.lanrolix.client.fragment.IdVerifyGuideFragment;
import cc.lanrolix.client.fragment.InputDialogFragment;
import cc.lanrolix.client.fragment.SecurityCenterFragment;
import cc.lanrolix.client.fragment.SetPayPwdFragment;
import cc.lanrolix.client.fragment.SuccessFragment;
import cc.lanrolix.client.fragment.VerifyEmailFragment;
import cc.lanrolix.client.fragment.VerifyGoogleFragment;
import cc.lanrolix.client.presenter.LogoutPresenter;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.LoadingUtils;
import cc.lanrolix.client.utils.ToastUtils;
import cc.lanrolix.client.view.dialog.CustomDialogFactory;
import cc.lanrolix.client.view.dialog.OnDialogClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Implements one listener interface per fragment kind, so the fragments report back here and this
 * activity decides which screen comes next.
 */
public class SecurityActivity extends BaseActivity2 implements SecurityCenterFragment.OnSecurityActionListener
        , GoogleAuthFragment.GoogleAuthCallback, IdVerifyGuideFragment.IdVerifyCallback
        , InputDialogFragment.InputListener, SuccessFragment.SuccessCallback
        , VerifyEmailFragment.VerifyEmailCallback, VerifyGoogleFragment.VerifyGoogleCallback {
    /**
     * Set in onCreate and used by every fragment transaction, then cleared in onDestroy, so it is
     * only usable between those two calls.
     */
    private FragmentManager fragmentManager;
    /**
     * Hidden when created; both logout handlers hide it again, and they check for null because
     * onDestroy drops it.
     */
    private ProgressBar progressBar;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Plays the slide-in entry animation for this screen.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        setContentView(R.layout.activity_security);
        fragmentManager = getSupportFragmentManager();
        this.progressBar = LoadingUtils.createProgressBar(this);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected final String getPageName() {
        // Yields "SecurityActivity", the simple name of the runtime class.
        return getClass().getSimpleName();
    }

    @Override
    public final void onSetPayPassword() {
        // Starts first-time pay password setup; the "-Setup" tag makes onInputCompleted show the
        // set texts rather than the reset texts.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Setup")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onModifyPayPassword() {
        // Modifying the pay password starts with the identity guide, and onInputCompleted later
        // looks up this tag to close the guide once the new password is saved.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, IdVerifyGuideFragment.newInstance(), "IDVerifyGuideFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onBindEmail(int type) {
        final int requestCode;
        // Type 1 asked for request 0x7D, which on success led on to pay-password setup, any other
        // type for 0x7C; RegisterActivity.start takes no request code (see onActivityResult).
        if (type == 1) {
            requestCode = 0x7D;
        }
        else {
            requestCode = 0x7C;
        }
        RegisterActivity.Companion.start(this, RegisterActivity.Mode.Bind, null);
    }


    @Override
    public final void onGoogleAuthEnable() {
        // The "_enable_google" tag makes onGoogleAuthFinished pick the enable texts;
        // showEnableGoogleFlow adds the same fragment under the same tag.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, GoogleAuthFragment.newInstance(), "_enable_google")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    @Override
    public final void onGoogleBindConfirm() {
        // The "_modify_google" tag makes onGoogleAuthFinished pick the modify texts.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, GoogleAuthFragment.newInstance(), "_modify_google")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onGoogleUnbindConfirm() {
        // The "_disable_google" tag makes onGoogleAuthFinished pick the disable texts.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, GoogleAuthFragment.newInstance(), "_disable_google")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onLogout() {
        // The first callback handles cancel and only logs and dismisses; the second logs
        // acceptance and starts the logout.
        CustomDialogFactory.INSTANCE.showLogoutDialog(this, true, new Function1<AlertDialog, Unit>() {
            @Override
            public Unit invoke(AlertDialog dialog) {
                Analytics.logEvent("account_logout_cancel", null);
                dialog.dismiss();
                return Unit.INSTANCE;
            }
        }, new Function1<AlertDialog, Unit>() {
            @Override
            public Unit invoke(AlertDialog dialog) {
                Analytics.logEvent("account_logout_accept", null);
                // Logout runs on the IO scheduler and reports back on the main thread because both
                // handlers touch views and activities; the subscription is passed to
                // addDisposable.
                addDisposable(new LogoutPresenter().logout(SecurityActivity.this)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> onLogoutSuccess(aBoolean),
                                throwable -> onLogoutError(throwable)));
                return Unit.INSTANCE;
            }
        });
    }

    @SuppressWarnings("unused")
    private void onLogoutSuccess(Boolean s) throws Exception {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // This screen is finished first, then every activity AppExit tracks, and only then does
        // the account screen start in New mode, so it ends up as the only screen left.
        finish();
        AppExit.finishAll();
        AccountActivity.start(this, AccountActivity.Mode.New);
    }

    @SuppressWarnings("unused")
    private void onLogoutError(Throwable t) throws Exception {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The error toast is shown before the tracked activities are closed.
        ToastUtils.show(this, getString(R.string.initialization_sdk_error));
        AppExit.finishAll();
        // The process ends once the toast has had its time on screen.
        new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x7B comes from onChangePassword. 0x7C and 0x7D were RegisterActivity's results via
        // onBindEmail or startRegisterEmail; today's RegisterActivity is started without a request
        // and sets no result, so they do not arrive. Other codes are ignored.
        switch (requestCode) {
            case 0x7B: {
                // Only a successful change is announced; a cancelled change leaves the screen as
                // it is.
                if (resultCode != RESULT_OK) {
                    return;
                }
                Toast.makeText(this, "Change password success", Toast.LENGTH_SHORT).show();
                break;
            }
            case 0x7D:
            case 0x7C: {
                // A failed or cancelled bind returns before any success screen is shown or the
                // email is refreshed.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (requestCode == 0x7D) {
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    SuccessFragment successFragment = SuccessFragment.newInstance(
                            getString(R.string.sresult_bind_email_title)
                            , getString(R.string.sresult_bind_email_message));
                    // The delay goes into the arguments bundle that newInstance created, so that
                    // bundle must exist. The "-Setup" tag sends the success callback to
                    // onSetupSuccess.
                    assert successFragment.getArguments() != null;
                    successFragment.getArguments().putLong("_delay_quit", 2000L);
                    trans.add(android.R.id.content, successFragment, "SSuccessFragment-Setup")
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                }
                else {
                    fragmentManager.beginTransaction()
                            .add(android.R.id.content, SuccessFragment.newInstance(
                                    getString(R.string.sresult_bind_email_title)
                                    , getString(R.string.sresult_bind_email_message)), "SSuccessFragment")
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                }

                // If a fragment with this tag is present, it is asked to update its email; if it
                // is absent, nothing is refreshed.
                SecurityCenterFragment securityFragment = (SecurityCenterFragment) fragmentManager
                        .findFragmentByTag("SecurityCenterFragment");
                if (securityFragment != null) {
                    securityFragment.updateEmail();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the held references before the base teardown; the logout handlers test progressBar
        // for null for this reason.
        fragmentManager = null;
        if (progressBar != null) {
            progressBar = null;
        }
        super.onDestroy();
    }


    @Override
    public final void onChangePassword() {
        // Request code 0x7B sends the result from ChangeActivity to the toast case in
        // onActivityResult.
        startActivityForResult(new Intent(this, ChangeActivity.class), 0x7B);
    }

    @Override
    public void onInputCompleted(InputDialogFragment fragment, String password) {
        // The input fragment is always closed first; only a SetPayPwdFragment then leads to a
        // success screen.
        fragment.finish();
        if (fragment instanceof SetPayPwdFragment) {
            int title, message;
            // "-Modify" comes from showModifyPayPwd or showModifyPayPwdFlow; any other tag,
            // including "-Setup", falls through to the first-time set texts.
            if (TextUtils.equals(fragment.getTag(), "SetPayPwdFragment-Modify")) {
                /*修改成功*/
                title = R.string.sresult_reset_success_title;
                message = R.string.sresult_reset_message;
                /*finish掉verify email、verify google和verify guide*/
                VerifyEmailFragment emailFragment = (VerifyEmailFragment) fragmentManager
                        .findFragmentByTag("VerifyEmailFragment");
                // Which verification fragment exists depends on the type passed to
                // showVerifyFragment, so each of these lookups is null-checked.
                if (emailFragment != null) {
                    emailFragment.finish();
                }
                VerifyGoogleFragment googleFragment = (VerifyGoogleFragment) fragmentManager
                        .findFragmentByTag("VerifyGoogleFragment");
                if (googleFragment != null) {
                    googleFragment.finish();
                }
                IdVerifyGuideFragment verifyFragment = (IdVerifyGuideFragment) fragmentManager
                        .findFragmentByTag("IDVerifyGuideFragment");
                if (verifyFragment != null) {
                    verifyFragment.finish();
                }
            }
            else {
                title = R.string.sresult_set_success_title;
                message = R.string.sresult_set_message;
            }
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, SuccessFragment.newInstance(
                            getString(title), getString(message)), "SSuccessFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }
/*
* 身份认证，使用了一个VerifyEmailFragment/VerifyGoogleFragment
* */
    @Override
    public final void showVerifyFragment(int type) {
        // Type 0 opens email verification and type 1 opens Google verification; any other type
        // adds nothing.
        switch (type) {
            case 0: {
                fragmentManager.beginTransaction()
                        .add(android.R.id.content, VerifyEmailFragment.newInstance(), "VerifyEmailFragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;
            }
            case 1: {
                fragmentManager.beginTransaction()
                        .add(android.R.id.content, VerifyGoogleFragment.newInstance(), "VerifyGoogleFragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void showEnableGoogleFlow() {
        fragmentManager.beginTransaction()
                .add(android.R.id.content, GoogleAuthFragment.newInstance(), "_enable_google")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void showModifyPayPwd() {
        // This method and showModifyPayPwdFlow both use the "-Modify" tag, which is what makes
        // onInputCompleted close the verification screens and show the reset texts.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Modify")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }



    @Override
    public final void showModifyPayPwdFlow() {
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Modify")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }



    @Override
    public final void startRegisterEmail() {
        // Launches the same bind screen as onBindEmail, with no request code.
        RegisterActivity.Companion.start(this, RegisterActivity.Mode.Bind, null);
    }


    @Override
    public final void onGoogleAuthFinished(GoogleAuthFragment fragment) {
        // The tag chooses the texts; "_enable_google" and any unmatched tag both get the enable
        // texts.
        fragment.finish();
        int title, message;
        if (TextUtils.equals(fragment.getTag(), "_disable_google")) {
            title = R.string.sresult_google_disable_title;
            message = R.string.sresult_google_disable_message;
        }
        else if (TextUtils.equals(fragment.getTag(), "_modify_google")) {
            title = R.string.sresult_google_modify_title;
            message = R.string.sresult_google_modify_message;
        }
        else {
            title = R.string.sresult_google_enable_title;
            message = R.string.sresult_google_enable_message;
        }
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SuccessFragment.newInstance(
                        getString(title), getString(message)), "SSuccessFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onSuccessDialogResult(SuccessFragment fragment, int result) {
        // Result 0 finishes the MarketActivity that AppExit finds by simple name, if there is one,
        // and then this screen. Result 1 finishes this screen and opens a new MarketActivity. Any
        // other result does nothing.
        switch (result) {
            case 0: {
                Activity marketActivity = AppExit.findActivity(MarketActivity.class.getSimpleName());
                if (marketActivity != null) {
                    marketActivity.finish();
                }
                this.finish();
                break;
            }
            case 1: {
                finish();
                startActivity(new Intent(this, MarketActivity.class));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onSetupSuccess(SuccessFragment fragment) {
        // Only the success screen added for request 0x7D has this tag; it is swapped for pay
        // password setup, and success screens with other tags are left as they are.
        if (TextUtils.equals(fragment.getTag(), "SSuccessFragment-Setup")) {
            fragment.finish();
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Setup")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

}
