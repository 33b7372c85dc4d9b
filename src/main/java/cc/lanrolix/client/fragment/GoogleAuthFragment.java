/*
 * Reads this fragment's tag to pick an action word (open, modify or close) and sends it with both
 * codes to SecurityPresenter.checkGoogleCode when Next is pressed. For open and modify it first
 * fetches the key to show; for close it hides the key group. Every Rx call runs on the io
 * scheduler, reports back on the main thread and is held through add. Each failure shows
 * errorMessage as a short message. The host activity must implement GoogleAuthCallback, or
 * attaching fails.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.presenter.SecurityPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Turns Google Authenticator on ("_enable_google"), to a new key ("_modify_google") or off
 * ("_disable_google"): the key to enter in the Authenticator app, a code mailed to the bound
 * e-mail and the Authenticator's code. When the server takes them the host hears of it
 * (GoogleAuthCallback.onGoogleAuthFinished).
 */
public class GoogleAuthFragment extends BaseFragment {
    /**
     * The kind of code asked of sendVerificationCode for the mailed code.
     */
    static final String SEND_TYPE = "google";

    public interface GoogleAuthCallback {
        void onGoogleAuthFinished(GoogleAuthFragment fragment);
    }

    /**
     * The host activity, set in onAttach and cleared in onDetach; the Next success handler calls
     * it without a null check.
     */
    private GoogleAuthCallback callback;
    /**
     * One presenter per fragment instance, shared by the key fetch, the mail send and the code
     * check.
     */
    private final SecurityPresenter presenter = new SecurityPresenter();

    public static GoogleAuthFragment newInstance() {
        return new GoogleAuthFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, means no later callback call needs a type check.
        if (context instanceof GoogleAuthCallback) {
            callback = (GoogleAuthCallback) context;
        } else {
            throw new RuntimeException("Must implement GoogleAuthCallback");
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    /**
     * Maps the tag to the action word: "_disable_google" gives close, "_modify_google" gives
     * modify, and any other tag, null included, gives open.
     */
    private String action() {
        if (TextUtils.equals(getTag(), "_disable_google")) {
            return "close";
        }
        return TextUtils.equals(getTag(), "_modify_google") ? "modify" : "open";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_auth, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String mail = UserInfo.IdentityInfo.getInstance().getBindMail();
        TextView keyView = view.findViewById(R.id.tv_google);
        EditText mailCode = view.findViewById(R.id.et_mail);
        EditText googleCode = view.findViewById(R.id.et_code);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        // Turning it off needs no new key: the code comes from the key already in the app.
        if ("close".equals(action())) {
            view.findViewById(R.id.group_key).setVisibility(View.GONE);
        } else {
            // The fetched key goes straight into keyView; if the fetch fails the key text stays as
            // the layout left it and only a message shows.
            add(presenter.fetchGoogleKey(false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(keyView::setText,
                            error -> message(errorMessage(error), R.integer.message_short).show()));
        }
        // A null intent is taken to mean there is no Authenticator app, so the user is told to
        // install the app instead of an activity being started.
        view.findViewById(R.id.btn_authenticator).setOnClickListener(v -> {
            Intent intent = SecurityPresenter.getAuthenticatorIntent(requireContext());
            if (intent != null) {
                startActivity(intent);
            } else {
                message(getString(R.string.text_install_google_app), R.integer.message_short).show();
            }
        });
        // The mail was read once when the view was built, so a mail bound later is not seen until
        // the view is rebuilt; each tap starts another request.
        view.findViewById(R.id.btn_send).setOnClickListener(v ->
                add(presenter.sendVerificationCode(mail, SEND_TYPE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> message(getString(R.string.security_code_sent), R.integer.message_short).show(),
                                error -> message(errorMessage(error), R.integer.message_short).show())));
        // Both codes are trimmed and read at tap time, as is action(); only success tells the
        // host, which decides what comes next.
        view.findViewById(R.id.btn_next).setOnClickListener(v ->
                add(presenter.checkGoogleCode(mailCode.getText().toString().trim(),
                        googleCode.getText().toString().trim(), action())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> callback.onGoogleAuthFinished(this),
                                error -> message(errorMessage(error), R.integer.message_short).show())));
    }
}
