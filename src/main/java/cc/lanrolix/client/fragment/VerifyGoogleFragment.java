/*
 * Sends the trimmed Authenticator code to SecurityPresenter.checkGoogleCode with an empty mail
 * code and the action "check". Success calls showModifyPayPwdFlow, and failure shows errorMessage.
 * The enable button shows only when the user info reports no Google certification, and it hands
 * over to the host's showEnableGoogleFlow.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.presenter.SecurityPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Proves the user by a Google Authenticator code; a good code leads on to the new payment password
 * (VerifyGoogleCallback.showModifyPayPwdFlow). Without Google Authenticator it offers to enable it.
 */
public class VerifyGoogleFragment extends BaseFragment {

    public interface VerifyGoogleCallback {
        void showModifyPayPwdFlow();

        void showEnableGoogleFlow();
    }

    private VerifyGoogleCallback callback;
    /**
     * One presenter per fragment, used only by the Next check.
     */
    private final SecurityPresenter presenter = new SecurityPresenter();

    public static VerifyGoogleFragment newInstance() {
        return new VerifyGoogleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails unless the host activity implements VerifyGoogleCallback, so the
        // handlers call it unchecked.
        if (context instanceof VerifyGoogleCallback) {
            callback = (VerifyGoogleCallback) context;
        } else {
            throw new RuntimeException("Must implement VerifyGoogleCallback");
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
        return inflater.inflate(R.layout.fragment_verify_google, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText code = view.findViewById(R.id.et_code);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        View enable = view.findViewById(R.id.btn_google_auth);
        // Visibility is set once, when the view is built, so a certification added meanwhile shows
        // only after the view is rebuilt.
        enable.setVisibility(UserInfo.IdentityInfo.getInstance().hasGoogleCertification() ? View.GONE : View.VISIBLE);
        enable.setOnClickListener(v -> callback.showEnableGoogleFlow());
        // The mail code is passed empty and the action is "check", unlike GoogleAuthFragment,
        // which sends both codes with open, modify or close.
        view.findViewById(R.id.btn_next).setOnClickListener(v ->
                add(presenter.checkGoogleCode("", code.getText().toString().trim(), "check")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> callback.showModifyPayPwdFlow(),
                                error -> message(errorMessage(error), R.integer.message_short).show())));
    }
}
