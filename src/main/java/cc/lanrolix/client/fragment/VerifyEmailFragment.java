/*
 * Shows the bound mail masked, and on Send sends a code of type paypassword to it. On Next it
 * checks the typed code together with the presenter's mailCodeId; a pass calls showModifyPayPwd,
 * and every failure shows errorMessage as a short message. The mail is read once, when the view is
 * built.
 */
package cc.lanrolix.client.fragment;

import android.content.Context;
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
 * Proves the user by a code mailed to the bound e-mail; a good code leads on to the new payment
 * password (VerifyEmailCallback.showModifyPayPwd). Without a bound e-mail it offers to bind one.
 */
public class VerifyEmailFragment extends BaseFragment {
    /**
     * The kind of code, sent with both the send and the check so that the two match.
     */
    static final String SEND_TYPE = "paypassword";

    public interface VerifyEmailCallback {
        void showModifyPayPwd();

        void startRegisterEmail();
    }

    /**
     * Cleared in onDetach; the handlers only run while the view, and so the attachment, lasts.
     */
    private VerifyEmailCallback callback;
    /**
     * Kept for the fragment's whole life because the check reads this presenter's mailCodeId
     * field.
     */
    private final SecurityPresenter presenter = new SecurityPresenter();

    public static VerifyEmailFragment newInstance() {
        return new VerifyEmailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails unless the host implements VerifyEmailCallback, so the click handlers
        // call it unchecked.
        if (context instanceof VerifyEmailCallback) {
            callback = (VerifyEmailCallback) context;
        } else {
            throw new RuntimeException("Must implement VerifyEmailCallback");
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
        return inflater.inflate(R.layout.fragment_verify_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String mail = UserInfo.IdentityInfo.getInstance().getBindMail();
        ((TextView) view.findViewById(R.id.email)).setText(SecurityPresenter.maskEmail(mail));
        EditText code = view.findViewById(R.id.et_code);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_send).setOnClickListener(v -> {
            // An empty or null mail means none is bound, so the host is asked to start binding one
            // and nothing is sent.
            if (TextUtils.isEmpty(mail)) {
                callback.startRegisterEmail();
                return;
            }
            add(presenter.sendVerificationCode(mail, SEND_TYPE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> message(getString(R.string.security_code_sent), R.integer.message_short).show(),
                            error -> message(errorMessage(error), R.integer.message_short).show()));
        });
        // A null or empty mailCodeId is sent as an empty string, for example when Next is pressed
        // before any code was sent; the trimmed code is read at tap time.
        view.findViewById(R.id.btn_next).setOnClickListener(v ->
                add(SecurityPresenter.checkVerificationCode(mail, code.getText().toString().trim(),
                        TextUtils.isEmpty(presenter.mailCodeId) ? "" : presenter.mailCodeId, SEND_TYPE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> callback.showModifyPayPwd(),
                                error -> message(errorMessage(error), R.integer.message_short).show())));
    }
}
