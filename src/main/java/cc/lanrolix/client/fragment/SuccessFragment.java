/*
 * Fills the title and message from the arguments and wires the two buttons to
 * onSuccessDialogResult. Given a positive delay, it posts delayQuit on its view. onDestroyView
 * removes that post, and delayQuit also checks the callback in case the fragment has already
 * detached.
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
 * The page that ends a security step: its title and message, "done" (result 0) and "exchange"
 * (result 1). With a "_delay_quit" argument it goes on by itself after that many milliseconds
 * (SuccessCallback.onSetupSuccess).
 */
public class SuccessFragment extends BaseFragment {

    public interface SuccessCallback {
        void onSuccessDialogResult(SuccessFragment fragment, int result);

        void onSetupSuccess(SuccessFragment fragment);
    }

    private SuccessCallback callback;
    /**
     * Runs on the main thread from the view's message queue; the null check covers a run after
     * onDetach.
     */
    private final Runnable delayQuit = () -> {
        if (callback != null) {
            callback.onSetupSuccess(this);
        }
    };

    /**
     * newInstance never sets "_delay_quit", so the caller must add it to the arguments to get the
     * timed step.
     */
    public static SuccessFragment newInstance(String title, String message) {
        SuccessFragment fragment = new SuccessFragment();
        Bundle args = new Bundle();
        args.putString("_title", title);
        args.putString("_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SuccessCallback) {
            callback = (SuccessCallback) context;
        } else {
            throw new RuntimeException("Must implement SuccessCallback");
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(android.R.id.title)).setText(args.getString("_title"));
        ((TextView) view.findViewById(android.R.id.message)).setText(args.getString("_message"));
        view.findViewById(android.R.id.button1).setOnClickListener(v -> callback.onSuccessDialogResult(this, 0));
        view.findViewById(android.R.id.button2).setOnClickListener(v -> callback.onSuccessDialogResult(this, 1));
        // A missing key gives 0, and 0 or a negative value means no timed step; for example, 1500
        // fires onSetupSuccess about 1.5 seconds after the view is built.
        long delay = args.getLong("_delay_quit", 0L);
        if (delay > 0) {
            view.postDelayed(delayQuit, delay);
        }
    }

    @Override
    public void onDestroyView() {
        // getView is still set here because super runs afterwards; removing the post keeps it from
        // firing once the view is gone.
        getView().removeCallbacks(delayQuit);
        super.onDestroyView();
    }
}
