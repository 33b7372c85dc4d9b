/*
 * Builds a plain AlertDialog whose good and bad buttons report true or false to the parent
 * fragment. A cancel, such as back or a tap outside, is reported through onRateCancelled.
 */
package cc.lanrolix.client.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cc.lanrolix.client.R;

/**
 * "Rate us": asks whether the user likes the app; the answer (or a cancel) goes to the fragment
 * that showed it, which must implement RateListener.
 */
public class RateDialogFragment extends DialogFragment {
    /**
     * A fixed tag for showing and finding this dialog in a fragment manager.
     */
    public static final String TAG = "RateDialogFragment";

    public interface RateListener {
        void onRateResult(boolean good);

        void onRateCancelled();
    }

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_good, (d, which) -> listener().onRateResult(true))
                .setNegativeButton(R.string.rate_us_bad, (d, which) -> listener().onRateResult(false))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        listener().onRateCancelled();
    }

    /**
     * The parent is looked up on each call rather than stored, so a recreated parent is found;
     * this throws if there is no parent fragment or it is not a RateListener.
     */
    private RateListener listener() {
        return (RateListener) requireParentFragment();
    }
}
