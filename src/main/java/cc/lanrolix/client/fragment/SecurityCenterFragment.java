/*
 * Shows the account security screen: the masked bound email, the available nu and sfox balances,
 * and buttons for password, payment password, email, Google authenticator and logout. Clicks are
 * logged to Analytics and most are forwarded to an OnSecurityActionListener, which onAttach takes
 * from the parent fragment or else the host context, and which onDetach clears. Balances arrive
 * through a LiveData in SecurityCenterViewModel observed for the view's lifetime. The email and
 * login type are read from the UserInfo.IdentityInfo singleton. A long press on the icon flips the
 * demo() flag, which inverts the email and Google checks.
 */
package cc.lanrolix.client.fragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.RecordActivity;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.presenter.SecurityPresenter;
import cc.lanrolix.client.utils.ActivityUtils;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.viewModel.SecurityCenterViewModel;

public class SecurityCenterFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Scoped to this fragment by ViewModelProvider(this), so it survives view recreation but not
     * the fragment itself.
     */
    private SecurityCenterViewModel viewModel;
    TextView emailView;
    TextView nuView;
    TextView sfoxView;

    private OnSecurityActionListener listener;

    /**
     * Implemented by the parent fragment or the host; every action that leaves this screen goes
     * through it.
     */
    public interface OnSecurityActionListener {

        /**
         * mode is 0 when called from the add-email button and 1 when the no-email dialog in the
         * payment-password flow is confirmed.
         */
        void onBindEmail(int mode);

        void onChangePassword();

        void onSetPayPassword();

        void onModifyPayPassword();

        void onGoogleAuthEnable();

        void onGoogleBindConfirm();

        void onGoogleUnbindConfirm();

        void onLogout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SecurityCenterViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar tb = view.findViewById(R.id.toolbar);
        tb.setNavigationOnClickListener(v -> onNavigationClick(v));
        view.findViewById(R.id.btn_change_pwd).setOnClickListener(this);
        view.findViewById(R.id.btn_pay_pwd).setOnClickListener(this);
        view.findViewById(R.id.btn_add_email).setOnClickListener(this);
        view.findViewById(R.id.btn_google_auth).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        // A long press on the icon toggles demo mode; see onLongClick.
        view.findViewById(android.R.id.icon).setOnLongClickListener(this);
        emailView = view.findViewById(R.id.email);

        nuView = view.findViewById(R.id.tv_nu);
        nuView.setOnClickListener(this);
        sfoxView = view.findViewById(R.id.tv_sfox);
        sfoxView.setOnClickListener(this);

        // The login-password group stays visible only for login type "login_mail".
        // TextUtils.equals treats a null type as unequal, so a null type hides it too.
        if (!android.text.TextUtils.equals(UserInfo.IdentityInfo.getInstance().getLoginType(), "login_mail")) {
            view.findViewById(R.id.group_log_pwd).setVisibility(View.GONE);
        }
        // Guests also lose the change/logout group; this is a separate check, so a guest hides
        // both groups.
        if ("login_guest".equals(UserInfo.IdentityInfo.getInstance().getLoginType())) {
            Group group = view.findViewById(R.id.group_change_logout);
            group.setVisibility(View.GONE);
        }
        // Fills the email once the view exists; updateEmail can be called again from outside after
        // a bind.
        updateEmail();
        // Observed with the view lifecycle owner, so the callback stops with the view and does not
        // write to the TextViews of a destroyed view.
        viewModel.getUserIntegral().observe(getViewLifecycleOwner(), new Observer<UserInfo.IntegralInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo.IntegralInfo info) {
                if (null != info) {
                    new StringBuilder("nu = ").append(info.getAvailableNu()).append(" , sfox = ")
                            .append(info.getAvailableSFox());
                    // Sfox goes through NUMBER_FORMAT and nu through formatNumber, and each result
                    // is inserted into its own format string.
                    sfoxView.setText(String.format(getString(R.string.security_sfox), ActivityUtils.NUMBER_FORMAT.format(info.getAvailableSFox())));
                    nuView.setText(String.format(getString(R.string.security_nu), ActivityUtils.formatNumber(info.getAvailableNu())));
                }
            }
        });
        new StringBuilder("onViewCreated: ").append(UserInfo.IdentityInfo.getInstance().getBindMail());
    }

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * Does nothing until onViewCreated has set emailView; later calls refresh the masked address
     * from the singleton.
     */
    public final void updateEmail() {
        if (null != emailView) {
            emailView.setText(SecurityPresenter.maskEmail(UserInfo.IdentityInfo.getInstance().getBindMail()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sfox:
                // The second argument selects the record list: 0 from the sfox balance and 1 from
                // the nu balance.
                RecordActivity.start(getActivity(), 0, false, false);
                break;
            case R.id.tv_nu:
                RecordActivity.start(getActivity(), 1, false, false);
                break;
            case R.id.btn_change_pwd:
                Analytics.logEvent("account_changepw", "AccountSecurity");
                listener.onChangePassword();
                break;
            case R.id.btn_pay_pwd:
                Analytics.logEvent("account_paymentpw", "AccountSecurity");
                // A payment password needs a bound email. Without one, a dialog offers binding,
                // and its positive button calls onBindEmail(1).
                if (hasBoundEmail()) {
                    if (UserInfo.IdentityInfo.getInstance().hasPayPassword()) {
                        listener.onModifyPayPassword();
                    } else {
                        listener.onSetPayPassword();
                    }
                } else {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.scenter_noemail_message)
                            .setPositiveButton(R.string.scenter_noemail_positive, (di, i) -> onNoEmailConfirm(di, i))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            case R.id.btn_add_email:
                Analytics.logEvent("account_addemail", "AccountSecurity");
                if (hasBoundEmail()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.scenter_bound_email_message)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    listener.onBindEmail(0);
                }
                break;
            case R.id.btn_google_auth:
                Analytics.logEvent("account_googleauth", "AccountSecurity");
                final boolean hasGoogle;
                // In demo mode the Google state is inverted, so the bind/unbind sheet and the
                // enable flow swap places.
                if (demo()) {
                    hasGoogle = !UserInfo.IdentityInfo.getInstance().hasGoogleCertification();
                } else {
                    hasGoogle = UserInfo.IdentityInfo.getInstance().hasGoogleCertification();
                }
                if (hasGoogle) {
                    // Inflated with a null parent because the dialog supplies the window. Its
                    // three buttons bind, unbind or just dismiss.
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_google_bind_action, null);
                    final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppTheme_BottomDialog_BindGoogle)
                            .setView(dialogView)
                            .create();
                    dialogView.findViewById(android.R.id.button1).setOnClickListener(btn -> onGoogleBindClick(dialog, btn));
                    dialogView.findViewById(android.R.id.button2).setOnClickListener(btn -> onGoogleUnbindClick(dialog, btn));
                    dialogView.findViewById(android.R.id.button3).setOnClickListener(btn -> onDialogDismiss(dialog, btn));
                    // Gravity is set on the created dialog's window before show, so the sheet
                    // opens at the bottom.
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.show();
                } else {
                    listener.onGoogleAuthEnable();
                }
                break;
            case R.id.btn_logout:
                Analytics.logEvent("account_logout", "AccountSecurity");
                listener.onLogout();
                break;
        }
    }

    private void onNoEmailConfirm(DialogInterface di, int i) {
        listener.onBindEmail(1);
    }

    /**
     * Each sheet action dismisses the dialog first and then notifies the listener.
     */
    private void onGoogleBindClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        listener.onGoogleBindConfirm();
    }

    private void onGoogleUnbindClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        listener.onGoogleUnbindConfirm();
    }

    private static void onDialogDismiss(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * True when an email is bound. When demo() is on, the test is inverted, so for example an
     * empty email counts as bound.
     */
    private boolean hasBoundEmail() {
        if (demo()) {
            return android.text.TextUtils.isEmpty(UserInfo.IdentityInfo.getInstance().getBindMail());
        } else {
            return !android.text.TextUtils.isEmpty(UserInfo.IdentityInfo.getInstance().getBindMail());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins over the context when both implement the interface; if neither
        // does, attaching fails with a RuntimeException.
        if (getParentFragment() instanceof OnSecurityActionListener) {
            listener = (OnSecurityActionListener)getParentFragment();
        } else if (context instanceof OnSecurityActionListener) {
            listener = (OnSecurityActionListener)context;
        } else {
            throw new RuntimeException("Must implement OnActionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no host reference after it detaches.
        listener = null;
        super.onDetach();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case android.R.id.icon:
                demo(!demo());
                break;
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}
