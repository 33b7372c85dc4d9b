/*
 * On the sixth digit it sends the bound mail, the password and an action word chosen by tag to
 * SecurityPresenter.verifyPayPassword. Only success runs the base onInputDone, which passes the
 * password to the listener.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.presenter.SecurityPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the payment password of the bound e-mail ("-Setup" tag) or replaces it ("-Modify" tag).
 * The server must accept it before the host hears of it; a refusal shows why and clears the entry.
 */
public class SetPayPwdFragment extends InputDialogFragment {

    public static SetPayPwdFragment newInstance() {
        SetPayPwdFragment fragment = new SetPayPwdFragment();
        // An empty Bundle is set so that onCreate can write the title into it through
        // requireArguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so that the base onViewCreated, which runs later, finds the title.
        requireArguments().putCharSequence("_title", getString(isModify()
                ? R.string.security_pay_pwd_modify_title : R.string.security_pay_pwd_set_title));
    }

    private boolean isModify() {
        // Any other tag, null included, counts as setting.
        return TextUtils.equals(getTag(), "SetPayPwdFragment-Modify");
    }

    @Override
    protected void onInputDone(String text) {
        String mail = UserInfo.IdentityInfo.getInstance().getBindMail();
        add(SecurityPresenter.verifyPayPassword(mail, text, isModify() ? "modify" : "set")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> super.onInputDone(text), error -> {
                    // Clears the entry and the loading state so that a new password can be typed.
                    hideLoading();
                    message(errorMessage(error), R.integer.message_short).show();
                }));
    }
}
