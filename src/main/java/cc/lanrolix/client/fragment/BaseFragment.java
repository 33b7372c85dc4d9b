/*
 * Gives fragments shared plumbing. onAttach records the back-stack entry that added the fragment,
 * finish uses that entry to pop it, and onDestroy disposes every subscription passed to add.
 * message and errorMessage turn durations and failed calls into toasts and strings.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
import android.widget.Toast;

import android.accounts.NetworkErrorException;

import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cc.lanrolix.client.R;
import cc.lanrolix.client.presenter.ErrnoException;
import cc.lanrolix.client.data.AppPreferences;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the older screens' fragments: closes itself, holds its Rx subscriptions until it is
 * destroyed, shows short messages, and keeps the demo switch that inverts the account checks.
 */
public class BaseFragment extends Fragment {
    /**
     * clear disposes every added subscription but, unlike dispose, leaves the container usable, so
     * add still works afterward.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean demo;
    /** The app's preferences, from the moment the fragment is attached. */
    protected AppPreferences mPrefs;
    /** The back-stack entry of the transaction that added this fragment, or -1. */
    private int backStackId = -1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mPrefs = AppPreferences.getInstance();
        // The hosts add each step in its own transaction with addToBackStack: while that
        // transaction attaches the step, its entry is the top one.
        FragmentManager manager = getFragmentManager();
        // A fragment from the layout XML has no entry of its own, so it counts 0 entries and
        // backStackId becomes -1. With entries of ids 4, 5 and 7, the top entry gives 7.
        int entries = manager == null || isInLayout() ? 0 : manager.getBackStackEntryCount();
        backStackId = entries > 0 ? manager.getBackStackEntryAt(entries - 1).getId() : -1;
    }

    protected final boolean demo() {
        return demo;
    }

    protected final void demo(boolean demo) {
        this.demo = demo;
    }

    protected final void add(Disposable disposable) {
        disposables.add(disposable);
    }

    /** A toast for the message; duration is an integer resource of milliseconds (up to 2 s: short). */
    protected final Toast message(CharSequence text, @IntegerRes int duration) {
        // Only builds the toast, so the caller must call show. A resource value of 3000 gives
        // LENGTH_LONG; 2000 or less gives LENGTH_SHORT.
        return Toast.makeText(getContext(), text,
                getResources().getInteger(duration) > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /** The text for a failed security call: the state the server answered, or no network. */
    protected final String errorMessage(Throwable error) {
        // Checked before errno, since a NetworkErrorException carries no errno.
        if (error instanceof NetworkErrorException) {
            return getString(R.string.security_error_net);
        }
        // Any throwable other than an ErrnoException is looked up as errno 0.
        int errno = error instanceof ErrnoException ? ((ErrnoException) error).errno : 0;
        switch (errno) {
            case ErrnoException.STATE_EMAIL_SEND_LIMIT:
                return getString(R.string.security_error_send_limit);
            case ErrnoException.STATE_ERROR_NOT_EXISTED:
            // These three states share one message.
            case ErrnoException.STATE_ERROR_EXPIRED:
            case ErrnoException.STATE_EMAIL_CODE_INVALID:
                return getString(R.string.bemail_code_invalid);
            case ErrnoException.STATE_GOOGLE_CODE_INVALID:
                return getString(R.string.security_error_google_code);
            case ErrnoException.STATE_ERROR_PAY_PASSWORD:
                return getString(R.string.security_error_pay_password);
            default:
                return getString(R.string.security_error_server);
        }
    }

    /**
     * A fragment of the activity's layout closes its activity; a step added with its back-stack
     * entry is closed with that entry (and the steps over it); any other is removed.
     */
    public void finish() {
        if (isInLayout()) {
            requireActivity().finish();
            return;
        }
        // getFragmentManager returns null once the fragment is detached, and then finish does
        // nothing.
        FragmentManager manager = getFragmentManager();
        // popBackStack after state is saved would throw IllegalStateException. In that case the
        // fragment is removed instead, with a commit that allows state loss.
        if (manager != null && backStackId >= 0 && !manager.isStateSaved()) {
            // POP_BACK_STACK_INCLUSIVE pops the recorded entry and every entry above it, and the
            // pop is asynchronous. backStackId is reset so that a second call takes the remove
            // branch.
            manager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            backStackId = -1;
        } else if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before super, so no subscription runs past the fragment's
        // destroy.
        disposables.clear();
        super.onDestroy();
    }
}
