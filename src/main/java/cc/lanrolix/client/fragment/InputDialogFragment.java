/*
 * Collects digits from SecurityKeyboardFragment into a buffer through onKeyInput and onClearAll,
 * and redraws the six dots after each key. Once six digits are in, it enters the loading state and
 * calls onInputDone. While loading, every key is ignored; hideLoading ends that state and empties
 * the buffer, so subclasses call it after a refused password. Subclasses such as SetPayPwdFragment
 * override onInputDone to check the password before passing it on.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;

/**
 * A full-screen six-digit password entry on the security keyboard. The digits show as dots; the
 * sixth one hands the password to onInputDone, which tells the InputListener (a parent fragment
 * first, else the activity). The title comes from the "_title" argument.
 */
public class InputDialogFragment extends BaseFragment implements SecurityKeyboardFragment.OnKeyboardInputListener {
    static final int PASSWORD_LENGTH = 6;

    public interface InputListener {
        void onInputCompleted(InputDialogFragment fragment, String text);
    }

    /**
     * The digits typed so far, never longer than PASSWORD_LENGTH.
     */
    private final StringBuilder input = new StringBuilder();
    private InputListener listener;
    private TextView inputView;
    private View progress;
    /**
     * True from the sixth digit until hideLoading; it blocks both keys and clear-all so the
     * password being sent can't change.
     */
    private boolean loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment wins over the activity, so a page nested in another fragment reports
        // there even if the activity also listens.
        if (getParentFragment() instanceof InputListener) {
            listener = (InputListener) getParentFragment();
        } else if (context instanceof InputListener) {
            listener = (InputListener) context;
        } else {
            throw new RuntimeException("Must implement InputListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(android.R.id.title);
        if (getArguments() != null && getArguments().getCharSequence("_title") != null) {
            title.setText(getArguments().getCharSequence("_title"));
        }
        inputView = view.findViewById(R.id.tv_input_code);
        progress = view.findViewById(R.id.progress);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        // A host may show the same page again: it starts empty and not waiting each time.
        hideLoading();
    }

    @Override
    public void onKeyInput(char value) {
        if (loading) {
            return;
        }
        // '\b' is backspace: it drops the last digit and does nothing on an empty entry.
        // Non-digits and digits past the sixth are ignored, yet the dots are still redrawn.
        if (value == '\b') {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (Character.isDigit(value) && input.length() < PASSWORD_LENGTH) {
            input.append(value);
        }
        showInput();
        // Example: with 12345 typed, pressing 6 makes the length 6, so loading starts before the
        // password goes out; a seventh key is then dropped by the loading check.
        if (input.length() == PASSWORD_LENGTH) {
            showLoading();
            onInputDone(input.toString());
        }
    }

    @Override
    public void onClearAll() {
        if (!loading) {
            input.setLength(0);
            showInput();
        }
    }

    /** The password is complete: the listener gets it. */
    protected void onInputDone(String text) {
        // listener is null after detach, so a late call passes nothing on.
        if (listener != null) {
            listener.onInputCompleted(this, text);
        }
    }

    public void showLoading() {
        loading = true;
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /** Ends the wait and clears the entry for another try. */
    public void hideLoading() {
        loading = false;
        input.setLength(0);
        // progress is null before the view exists, and so is inputView, which is why the dots are
        // redrawn only when progress is set.
        if (progress != null) {
            progress.setVisibility(View.GONE);
            showInput();
        }
    }

    private void showInput() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // A filled dot for each typed digit and a hollow one for the rest: three digits give
            // three filled dots, then three hollow ones.
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        inputView.setText(dots);
    }
}
