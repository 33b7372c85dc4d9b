/*
 * Runs trading and payment security flows as a stack of fragments added over android.R.id.content.
 * Each fragment is pushed onto the back stack, so the back key returns to the one beneath.
 * Fragments reach the activity through the callback interfaces it implements, and the activity
 * decides what opens next. When a flow ends, it closes the fragments that took part and shows a
 * SuccessFragment. Fragment tags carry state between steps: the SetPayPwdFragment tag tells
 * onInputCompleted whether a password was set up or reset, and the verify tags let it find the
 * fragments to close. ChannelService runs from onCreate to onDestroy.
 */
package cc.lanrolix.client.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import android.text.TextUtils;

import cc.lanrolix.client.R;
import cc.lanrolix.client.fragment.GoogleAuthFragment;
import cc.lanrolix.client.fragment.IdVerifyGuideFragment;
import cc.lanrolix.client.fragment.InputDialogFragment;
import cc.lanrolix.client.fragment.OrderHistoryFragment;
import cc.lanrolix.client.fragment.PaymentPasswordFragment;
import cc.lanrolix.client.fragment.SetPayPwdFragment;
import cc.lanrolix.client.fragment.SuccessFragment;
import cc.lanrolix.client.fragment.TradeFragment;
import cc.lanrolix.client.fragment.VerifyEmailFragment;
import cc.lanrolix.client.fragment.VerifyGoogleFragment;
import cc.lanrolix.client.service.ChannelService;
import cc.lanrolix.client.utils.ActivityUtils;
import cc.lanrolix.client.viewModel.HomeViewModel;

import java.util.List;

public class MarketActivity extends BaseActivity2 implements TradeFragment.OnTradeListener,
        GoogleAuthFragment.GoogleAuthCallback, IdVerifyGuideFragment.IdVerifyCallback,
        InputDialogFragment.InputListener, SuccessFragment.SuccessCallback,
        VerifyEmailFragment.VerifyEmailCallback, VerifyGoogleFragment.VerifyGoogleCallback {

    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation for this screen.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        setContentView(R.layout.activity_market);
        fragmentManager = getSupportFragmentManager();
        // The exchange's socket, and the balance subscription that keeps the wallet's row.
        ChannelService.start(this);
        // The HomeViewModel is scoped to this activity, so fragments that request it with the
        // activity as owner share this instance. getIntegralInfo() is called once for each
        // creation.
        new ViewModelProvider(this).get(HomeViewModel.class).getIntegralInfo();
    }

    @Override
    public void onDestroy() {
        // Pairs with the start in onCreate.
        ChannelService.stop(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 124 was the request code RegisterActivity was started with from openBindEmail and
        // startRegisterEmail; today's RegisterActivity is started without one and sets no result,
        // so this page is not reached from there.
        if (requestCode == 124 && resultCode == RESULT_OK) {

            // Shows the bind success message; option 0 of its result closes the whole activity, as
            // handled in onSuccessDialogResult.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content,
                            SuccessFragment.newInstance(
                                    getString(R.string.sresult_bind_email_title),
                                    getString(R.string.sresult_bind_email_message)),
                            "SSuccessFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected final String getScreenName() {
        return MarketActivity.class.getSimpleName();
    }



    @Override
    public final void openLogin() {
        // Login leaves for its own activity, and the fragments here stay on the stack underneath.
        AccountActivity.start(this, AccountActivity.Mode.Bind);
    }

    @Override
    public final void openBindEmail() {
        // Same call as startRegisterEmail.
        RegisterActivity.Companion.start(this, RegisterActivity.Mode.Bind, null);
    }

    @Override
    public final void openSetPaymentPassword() {
        // The keyboard is hidden before the setup fragment opens over the current one.
        ActivityUtils.hideKeyboard(this);
        // The "-Setup" tag makes onInputCompleted show the set-success message rather than the
        // reset one.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Setup")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void retryPaymentPassword() {
        // Added under the tag that onInputCompleted looks up to close this fragment after a
        // password reset.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, IdVerifyGuideFragment.newInstance(), "IDVerifyGuideFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void showFragment(PaymentPasswordFragment f, String tag) {
        // The caller supplies both the fragment and its tag.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(android.R.id.content, f, tag)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onTradeCompleted() {
        // commitAllowingStateLoss lets this run after the activity state is saved without
        // throwing. The cost is that the transaction can be lost if the activity is later
        // restored.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, OrderHistoryFragment.newInstance(), "OrdersFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }


    @Override
    public void onInputCompleted(InputDialogFragment inputDialogFragment, String str) {
        // A payment password entry is passed on to every fragment in the manager that implements
        // InputListener, which can include the sender itself; the activity only routes it.
        if (inputDialogFragment instanceof PaymentPasswordFragment) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof InputDialogFragment.InputListener) {
                    ((InputDialogFragment.InputListener) fragment).onInputCompleted(inputDialogFragment, str);
                }
            }
        } else if (inputDialogFragment instanceof SetPayPwdFragment) {
            // The password fragment is closed before the success message is added.
            inputDialogFragment.finish();

            int title, message;
            // Tags are the only link between the flows: the "-Modify" tag shows the reset message
            // and closes the verification fragments found under the tags they were added with in
            // retryPaymentPassword and showVerifyFragment.
            if (TextUtils.equals(inputDialogFragment.getTag(), "SetPayPwdFragment-Modify")) {
                title = R.string.sresult_reset_success_title;
                message = R.string.sresult_reset_message;
                VerifyEmailFragment verifyEmailFragment = (VerifyEmailFragment) fragmentManager.findFragmentByTag("VerifyEmailFragment");
                if (verifyEmailFragment != null) {
                    verifyEmailFragment.finish();
                }
                VerifyGoogleFragment verifyGoogleFragment = (VerifyGoogleFragment) fragmentManager.findFragmentByTag("VerifyGoogleFragment");
                if (verifyGoogleFragment != null) {
                    verifyGoogleFragment.finish();
                }
                IdVerifyGuideFragment verifyGuideFragment = (IdVerifyGuideFragment) fragmentManager.findFragmentByTag("IDVerifyGuideFragment");
                if (verifyGuideFragment != null) {
                    verifyGuideFragment.finish();
                }
            } else {
                title = R.string.sresult_set_success_title;
                message = R.string.sresult_set_message;
            }
            // Example: a "-Modify" tag gives the reset title and message and closes any verify
            // fragments still open; "-Setup" gives only the set title and message.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content,
                            SuccessFragment.newInstance(getString(title), getString(message)),
                            "SSuccessFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public final void onSuccessDialogResult(SuccessFragment f, int option) {
        // 0 closes the whole activity, 1 closes only the success fragment, and any other value
        // does nothing.
        switch (option) {
            case 0:
                finish();
                break;
            case 1:
                f.finish();
                break;
        }
    }

    @Override
    public final void onSetupSuccess(SuccessFragment successFragment) {
        // The success fragment is closed and password setup opens in its place.
        successFragment.finish();
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Setup")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    @Override
    public final void showVerifyFragment(int method) {
        // 0 opens email verification and 1 opens Google verification; any other value opens
        // nothing. The tags match those onInputCompleted looks up.
        switch (method) {
            case 0:
                fragmentManager.beginTransaction()
                        .add(android.R.id.content, VerifyEmailFragment.newInstance(), "VerifyEmailFragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;
            case 1:
                fragmentManager.beginTransaction()
                        .add(android.R.id.content, VerifyGoogleFragment.newInstance(), "VerifyGoogleFragment")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }


    @Override
    public final void showEnableGoogleFlow() {
        // When this flow completes, onGoogleAuthFinished closes the fragment and shows the Google
        // success message.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, GoogleAuthFragment.newInstance(), "_enable_google")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    @Override
    public final void showModifyPayPwd() {
        // Same transaction as showModifyPayPwdFlow. The "-Modify" tag selects the reset message in
        // onInputCompleted.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Modify")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void showModifyPayPwdFlow() {
        // Same transaction as showModifyPayPwd.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, SetPayPwdFragment.newInstance(), "SetPayPwdFragment-Modify")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    @Override
    public final void startRegisterEmail() {
        // Same call as openBindEmail.
        RegisterActivity.Companion.start(this, RegisterActivity.Mode.Bind, null);
    }

    @Override
    public final void onGoogleAuthFinished(GoogleAuthFragment fragment) {
        // The auth fragment is closed first, and then the success message is added.
        fragment.finish();

        fragmentManager.beginTransaction()
                .add(android.R.id.content,
                        SuccessFragment.newInstance(
                                getString(R.string.sresult_google_enable_title),
                                getString(R.string.sresult_google_enable_message)),
                        "SSuccessFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


}
