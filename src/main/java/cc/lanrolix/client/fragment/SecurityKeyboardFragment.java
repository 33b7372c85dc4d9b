/*
 * Provides a numeric on-screen keypad. Each digit and backspace is forwarded to an
 * OnKeyboardInputListener as a char, and a long press on backspace becomes onClearAll. The
 * listener is taken in onAttach from the parent fragment or else the activity and cleared in
 * onDetach; presses are dropped while it is null.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.lanrolix.client.R;

public class SecurityKeyboardFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    public interface OnKeyboardInputListener {

        void onKeyInput(char value);

        void onClearAll();
    }

    private OnKeyboardInputListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_keyboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All ten digit buttons plus backspace share this fragment as their click listener; only
        // backspace also gets a long-click listener.
        int[] ids = new int[] {
                R.id.btn_backspace,
                R.id.btn_zore,
                R.id.btn_nine,
                R.id.btn_eight,
                R.id.btn_seven,
                R.id.btn_six,
                R.id.btn_five,
                R.id.btn_four,
                R.id.btn_three,
                R.id.btn_two,
                R.id.btn_one,
        };
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.btn_backspace).setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays '\0' if a digit view is not a TextView, and that null char is still sent.
        char ch = '\0';
        switch (v.getId()) {
            case R.id.btn_zore:
            case R.id.btn_one:
            case R.id.btn_two:
            case R.id.btn_three:
            case R.id.btn_four:
            case R.id.btn_five:
            case R.id.btn_six:
            case R.id.btn_seven:
            case R.id.btn_eight:
            case R.id.btn_nine:
                if (null != listener) {
                    if (v instanceof TextView) {
                        // The digit sent is the first character of the button's own label, so it
                        // follows the layout text rather than the id.
                        ch = ((TextView)v).getText().charAt(0);
                    }
                } else {
                    return;
                }
                break;
            case R.id.btn_backspace:
                if (null != listener) {
                    // Backspace is reported as the '\b' control char through the same onKeyInput
                    // call.
                    ch = '\b';
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        listener.onKeyInput(ch);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes priority over the activity; if neither implements the
        // interface, attaching throws.
        if (getParentFragment() instanceof OnKeyboardInputListener) {
            listener = (OnKeyboardInputListener)getParentFragment();
        } else if (getActivity() instanceof OnKeyboardInputListener) {
            listener = (OnKeyboardInputListener)getActivity();
        } else {
            throw new RuntimeException("Must implement OnInputingListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                if (null != listener) {
                    listener.onClearAll();
                }
                // Returns true even without a listener, so the long press is consumed and
                // backspace's click does not also fire.
                return true;
        }
        return false;
    }
}
