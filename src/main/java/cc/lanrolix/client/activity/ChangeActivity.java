/*
 * Keeps the current step in mode and the earlier entries in mail and code, because the last
 * request sends all of them together. Each step reads the single field in showLoading, runs its
 * request on the io scheduler and returns to the main thread. There, success advances mode and
 * clears the screen, while failure stays on the same step and shows a message.
 */
package cc.lanrolix.client.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.change.ChangeClickListener;
import cc.lanrolix.client.R;
import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.BaseStateInfo;
import cc.lanrolix.client.presenter.ErrnoException;
import cc.lanrolix.client.presenter.SecurityPresenter;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the login password in three steps on one field: the account's e-mail (mode 1), the code
 * mailed to it (mode 2), then the new password (mode 3). ChangeClickListener checks each entry and
 * calls showLoading, which sends that step to the server. The new password taken ends the screen
 * with RESULT_OK.
 */
public class ChangeActivity extends BaseActivity {
    static final String SEND_TYPE = "password";

    /**
     * Runs from 1 to 3; showMode indexes its hints with mode - 1, so only these values are valid
     * there.
     */
    public int mode = 1;
    public TextView summaryView;
    private AppCompatAutoCompleteTextView addressView;
    private TextView hintView;
    private final SecurityPresenter presenter = new SecurityPresenter();
    private String mail;
    private String code;

    @Override
    public String getTag() {
        return "ChangeActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        addressView = findViewById(R.id.et_address);
        hintView = findViewById(R.id.tv_hint);
        summaryView = findViewById(R.id.tv_summary);
        findViewById(R.id.btn_next).setOnClickListener(new ChangeClickListener(this));
        showMode();
    }

    private void showMode() {
        int[] hints = {R.string.activity_change_email_hint, R.string.activity_change_code_hint,
                R.string.activity_change_password_hint};
        hintView.setText(hints[mode - 1]);
        // Each new step starts with an empty field and no old message.
        addressView.setText("");
        summaryView.setText("");
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Every step trims the entry, and the password step also drops inner spaces, so " ab cd "
        // becomes "abcd".
        String text = addressView.getText().toString().trim();
        Observable<Integer> step;
        if (mode == 1) {
            mail = text;
            step = presenter.sendVerificationCode(text, SEND_TYPE);
        } else if (mode == 2) {
            code = text;
            // Checks the code against the mail from step 1 and the mailCodeId held by the same
            // presenter that sent the code.
            step = SecurityPresenter.checkVerificationCode(mail, text, presenter.mailCodeId, SEND_TYPE);
        } else {
            step = changePassword(text.replace(" ", ""));
        }
        addDisposable(step.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> onStepDone(), this::onStepFailed));
    }

    private Observable<Integer> changePassword(String password) {
        JSONObject data = new JSONObject();
        try {
            data.put("mail", mail);
            data.put("codeid", presenter.mailCodeId);
            data.put("sendcode", code);
            data.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.post("climb/v2/user/changePassword",
                new TypeToken<BaseResponse<BaseStateInfo>>() {},
                new ApiClient.ParamsBody(data.toString()))
                .toObservable()
                .map(response -> {
                    // Any state other than "0" counts as failure and becomes an ErrnoException,
                    // which reaches onStepFailed like a network error.
                    if (!"0".equals(response.data.getState())) {
                        throw new ErrnoException("changePassword", ErrnoException.STATE_ERROR_EXPIRED);
                    }
                    return 0;
                });
    }

    private void onStepDone() {
        hideLoading();
        if (mode == 3) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // mode advances only here, after success, so a failure leaves the user on the same step to
        // try again.
        mode++;
        showMode();
    }

    private void onStepFailed(Throwable error) {
        hideLoading();
        // A step 1 failure shows the e-mail message; failures in steps 2 and 3 both show the
        // invalid-code message.
        summaryView.setText(mode == 1 ? R.string.activity_change_email_error
                : R.string.activity_change_code_error_invalid);
    }
}
