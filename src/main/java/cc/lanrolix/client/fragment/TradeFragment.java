/*
 * An abstract trading screen: subclasses supply the request, and this class handles input, account
 * checks, the payment-password step and the submission around it. The action button first checks
 * login, bound email and payment password, then validates whichever of price, amount or
 * total-value fields are visible, and then opens a child password dialog whose entered text
 * reaches onTrade. Subclasses wrap their request with submit, which runs it on the io scheduler,
 * shows progress and reports the outcome back through OnTradeListener. Balances and the last
 * market price come from LiveData on the presenter's view model. Best buy and sell prices are read
 * from a child RateListFragment, which must be attached before any price is read.
 */
package cc.lanrolix.client.fragment;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.model.MarketCondition;
import cc.lanrolix.client.presenter.BoursePresenter;
import cc.lanrolix.client.presenter.ErrnoException;
import cc.lanrolix.client.presenter.PaymentLockedException;
import cc.lanrolix.client.utils.ActivityUtils;
import cc.lanrolix.client.utils.DecimalInputFilter;
import cc.lanrolix.client.utils.JsonUtils;
import cc.lanrolix.client.utils.PrefsUtils;
import cc.lanrolix.client.viewModel.TransactionViewModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click, long-click, radio-group and input-dialog listener; each handler
 * dispatches by view id or by dialog identity.
 */
public abstract class TradeFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, RadioGroup.OnCheckedChangeListener, InputDialogFragment.InputListener {
    /**
     * Host callbacks, set in onAttach from the parent fragment or activity and cleared in
     * onDetach, so it is null outside that window.
     */
    OnTradeListener mListener;
    /**
     * Non-cancelable progress dialog built in onViewCreated; shown when a submit task is
     * subscribed and dismissed on error or completion.
     */
    ProgressDialog mSubmitting;

    private NestedScrollView mScroller;
    private RadioGroup mRGroup;
    private TextView mAvailable, mLocked, mInputLabel, mInputUnit, mEstPrice, mLastPrice, mLastPct;
    private EditText mEtPrice, mEtAmount, mEtValue; // 单价，委托数量，委托总价
    private ViewGroup mHeader;
    private Group mGroupLimit, mGroupMarket; // 限价／市价分组
    /**
     * Candidate views for fade animations; applyGroupAnimation animates only those that the target
     * Group references, so both arrays can hold the same views.
     */
    private View[] mFadeIns, mFadeOuts; // 限价／市价所有涉及动画的View

    /**
     * Created in onActivityCreated; its view model supplies the balance and market LiveData.
     */
    protected BoursePresenter mTrade;
    /**
     * Payment password dialog, created on first use and reused afterwards.
     */
    private PaymentPasswordFragment mInputFmt;
    /**
     * Captured when the rate list child attaches; the scroll listener, the market-mode price and
     * the top buy price all dereference it.
     */
    private RateListFragment mRateListFmt;

    /**
     * Turns off nested scrolling on the child rate list so its lists do not scroll separately
     * inside this fragment's NestedScrollView; the lists may not exist yet, so the flag is also
     * written to the child and only existing lists are updated now.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof RateListFragment) {
            mRateListFmt = ((RateListFragment) childFragment);
            mRateListFmt.nestedScrollEnabled = false;
            if (mRateListFmt.buyList != null) {
                mRateListFmt.buyList.setNestedScrollingEnabled(mRateListFmt.nestedScrollEnabled);
            }
            if (mRateListFmt.sellList != null) {
                mRateListFmt.sellList.setNestedScrollingEnabled(mRateListFmt.nestedScrollEnabled);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade, container, false);
    }

    /**
     * Binds views, keeps the balance labels' layout text as format templates, installs input
     * filters, listeners and the live estimate, and prepares the submit progress dialog.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeader = view.findViewById(R.id.header_container);
        mScroller = view.findViewById(R.id.scroll_view);
        mAvailable = view.findViewById(R.id.tv_avabilable);
        mLocked = view.findViewById(R.id.tv_locked);
        mRGroup = view.findViewById(R.id.radio_group);
        mEtPrice = view.findViewById(R.id.et_price);
        mInputLabel = view.findViewById(android.R.id.text2);
        mEtAmount = view.findViewById(R.id.et_amount);
        mEtValue = view.findViewById(R.id.et_value);
        mInputUnit = view.findViewById(android.R.id.tabs);
        mEstPrice = view.findViewById(R.id.tv_sfox);
        mLastPrice = view.findViewById(R.id.tv_ratio);
        mLastPct = view.findViewById(R.id.tv_percent);

        mGroupLimit = view.findViewById(R.id.group_limit);
        mGroupMarket = view.findViewById(R.id.group_market);

        View estSfoxLabel = view.findViewById(R.id.tv_est_sfox_label);
        mFadeIns = new View[]{mEtPrice, estSfoxLabel, mEstPrice};
        mFadeOuts = new View[]{mEtPrice, estSfoxLabel, mEstPrice};

        // The layout text is kept in the tag and used as the format string for every later balance
        // update, so the visible text can be overwritten without losing the template.
        mAvailable.setTag(mAvailable.getText());
        mLocked.setTag(mLocked.getText());

        // One decimal filter, sized by the sfox_decimal_length integer resource, is shared by the
        // value and price fields; the amount field gets none.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new DecimalInputFilter(getResources().getInteger(R.integer.sfox_decimal_length));
        mEtValue.setFilters(filters);
        mEtPrice.setFilters(filters);

        mRGroup.setOnCheckedChangeListener(this);
        // Shows the header only when the rate list content sits above it in the window: with
        // content y0 = 300 and header y = 400 it becomes visible, with y0 = 500 it becomes
        // invisible, and equal values leave it unchanged.
        mScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Shared by every call, so each scroll event writes both positions into the same
            // buffer one after the other.
            int[] location = new int[2];

            @Override
            public final void onScrollChange(NestedScrollView scroller, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Until the rate list has a header there is nothing to keep in sync, so the event
                // is ignored.
                if (mRateListFmt.header == null) {
                    return;
                }

                ViewGroup container = mRateListFmt.content;
                if (container == null) {
                    throw new NullPointerException("Must provide header container.");
                }

                final ViewGroup header = mHeader;
                container.getLocationInWindow(location);
                int y0 = location[1];
                header.getLocationInWindow(location);

                int y = location[1];
                if (y0 < y) {
                    if (header.getVisibility() != View.VISIBLE) {
                        header.setVisibility(View.VISIBLE);
                    }
                } else if (y0 > y) {
                    if (header.getVisibility() == View.VISIBLE) {
                        header.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        view.findViewById(R.id.btn_action).setOnClickListener(this);
        view.findViewById(R.id.btn_action).setOnLongClickListener(this);

        // Any edit of price or amount recomputes the estimated deal total; the value field is not
        // watched.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                onEstimateChanged();
            }
        };
        mEtPrice.addTextChangedListener(watcher);
        mEtAmount.addTextChangedListener(watcher);

        // Balances read zero until the first integral update, so each template is formatted both
        // with this int and later with the string from formatSfox.
        int initialIntegralValue = 0;
        mAvailable.setText(String.format(mAvailable.getTag().toString(), initialIntegralValue));
        mLocked.setText(String.format(mLocked.getTag().toString(), initialIntegralValue));
        // Keeps the text color's RGB and replaces its alpha with 0x1e for a faint background tint:
        // the left and unsigned right shifts clear the top byte, so 0xFFE53935 becomes 0x00E53935
        // and then 0x1EE53935.
        mLastPct.setBackgroundColor(0x1e000000 | mLastPct.getCurrentTextColor() << 8 >>> 8);

        mSubmitting = new ProgressDialog(getContext());
        mSubmitting.setMessage(getString(R.string.bourse_paying_message));
        // Neither back nor an outside touch closes it; only the submit callbacks dismiss it.
        mSubmitting.setCanceledOnTouchOutside(false);
        mSubmitting.setCancelable(false);
    }

    /**
     * Creates the presenter, then registers two observers tied to this fragment's lifecycle, one
     * for balances and one for the market condition.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTrade = new BoursePresenter(getActivity());
        TransactionViewModel viewModel = mTrade.viewModel;
        viewModel.getUserIntegral().observe(this, new Observer<UserInfo.IntegralInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo.IntegralInfo info) {
                // Null updates are skipped, so the last shown balances remain.
                if (info == null) {
                    return;
                }
                mAvailable.setText(String.format(mAvailable.getTag().toString(), formatSfox(info.getAvailableSFox())));
                mLocked.setText(String.format(mLocked.getTag().toString(), formatSfox(info.getFreezeSFox())));
            }
        });

        // 先显示缓存的行情，再请求最新行情
        if (viewModel.marketCondition == null) {
            // The LiveData must exist before the cached value is set into it and before the
            // observer is attached below.
            viewModel.marketCondition = new MutableLiveData<>();
        }
        // An absent or empty cached entry skips straight to the network request.
        String cached = PrefsUtils.getInstance(App.instance).prefs.getString("market_condition", null);
        if (!TextUtils.isEmpty(cached)) {
            MarketCondition cachedCondition = JsonUtils.instance.fromJson(cached, MarketCondition.class);
            viewModel.marketCondition.setValue(cachedCondition);
        }
        viewModel.requestMarketStatus();
        // Registered after the request starts; LiveData still hands a new observer its current
        // value once the fragment is active, so the cached condition is shown.
        viewModel.marketCondition.observe(this, new Observer<MarketCondition>() {
            // Two fixed decimals for the percentage, e.g. a gain of 0.0123 becomes 1.23.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            @Override
            public final void onChanged(@Nullable MarketCondition condition) {
                if (condition == null) {
                    return;
                }

                mLastPrice.setText(getString(R.string.sfox_unit, formatSfox(condition.getsFox())));
                mLastPrice.setTag("" + condition.getsFox());
                // The gain is a fraction scaled by 100; a positive gain gets a plus sign, e.g.
                // 0.0123 gives "+1.23%", while -0.005 gives "-0.50%" with the sign from the
                // format.
                mLastPct.setText((condition.getsFoxGain() > 0 ? "+" : "") + decimalFormat.format(condition.getsFoxGain() * 100D) + "%");
                // Rise and fall styles apply only to non-zero gains; a zero gain keeps whichever
                // style was last set.
                if (condition.getsFoxGain() > 0) {
                    mLastPct.setText("+" + decimalFormat.format(condition.getsFoxGain() * 100D) + "%");
                    mLastPrice.setTextAppearance(getContext(), R.style.App_TextAppearance_Bourse_LastPrice_Rise);
                    mLastPct.setTextAppearance(getContext(),R.style.App_TextAppearance_Bourse_LastPercent_Rise);
                } else if (condition.getsFoxGain() <0) {
                    mLastPrice.setTextAppearance(getContext(), R.style.App_TextAppearance_Bourse_LastPrice_Fall);
                    mLastPct.setTextAppearance(getContext(),R.style.App_TextAppearance_Bourse_LastPercent_Fall);
                }
                // Recomputed after each update because the text appearance just applied may have
                // changed the text color.
                mLastPct.setBackgroundColor(0x1e000000 | mLastPct.getCurrentTextColor() << 8 >>> 8);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action: {
                onClickAction();
                break;
            }
        }
    }

    /**
     * Shows the result of getDealSfox; called on every price or amount edit and on each mode
     * switch.
     */
    protected void onEstimateChanged() {
        BigDecimal sfox = getDealSfox();
        mEstPrice.setText(getString(R.string.sfox_unit, formatSfox(sfox.doubleValue())));
    }

    /**
     * Checks run in a fixed order and stop at the first failure: login, bound email, payment
     * password, then field validation.
     */
    protected void onClickAction() {
        if (isGuest()) {
            showLoginDialog();
            return;
        }

        if (!isBoundEmail()) {
            showBindEmailDialog();
            return;
        }

        if (!hasPaymentPassword()) {
            showSetPaymentPasswordDialog();
            return;
        }

        doCheckTrade();
    }

    // 显示登录提示
    protected void showLoginDialog() {
        // The negative button has no listener, so cancel only closes the prompt.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.bourse_nologin_message)
                .setPositiveButton(R.string.bourse_nologin_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gotoLogin();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    protected void gotoLogin() {
        mListener.openLogin();
    }

    protected void showBindEmailDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.bourse_no_email_message)
                .setPositiveButton(R.string.bourse_no_email_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gotoBindEmail();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    protected void gotoBindEmail() {
        mListener.openBindEmail();
    }

    // 显示设置支付密码提示
    protected void showSetPaymentPasswordDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.bourse_no_paypwd_message)
                .setPositiveButton(R.string.bourse_no_paypwd_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gotoSetPaymentPassword();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    protected void gotoSetPaymentPassword() {
        mListener.openSetPaymentPassword();
    }

    /**
     * Reads the login type from the shared identity; when demo() is true the result is inverted,
     * as it is in isBoundEmail and hasPaymentPassword, so a long press on the action button
     * reverses each gate in onClickAction.
     */
    protected boolean isGuest() {
        if (!demo()) {
            return TextUtils.equals(UserInfo.IdentityInfo.getInstance().getLoginType(), "login_guest");
        } else {
            return !TextUtils.equals(UserInfo.IdentityInfo.getInstance().getLoginType(), "login_guest");
        }
    }

    // 检查邮箱是否绑定
    protected boolean isBoundEmail() {
        if (!demo()) {
            return !TextUtils.isEmpty(UserInfo.IdentityInfo.getInstance().getBindMail());
        } else {
            return TextUtils.isEmpty(UserInfo.IdentityInfo.getInstance().getBindMail());
        }
    }

    // 检查是否设置支付密码
    protected boolean hasPaymentPassword() {
        if (!demo()) {
            return UserInfo.IdentityInfo.getInstance().hasPayPassword();
        } else {
            return !UserInfo.IdentityInfo.getInstance().hasPayPassword();
        }
    }

    /**
     * Validates only visible fields, in the order price, amount, value; each failure focuses that
     * field and shows a short message. The amount uses intValue, so 0.5 truncates to 0 and is
     * rejected. The password prompt opens only when checkTrade returns true.
     */
    protected void doCheckTrade() {
        if (mEtPrice.getVisibility() == View.VISIBLE && (getInputSfox() == null || getInputSfox().doubleValue() <= 0)) {
            mEtPrice.requestFocus();
            message(getString(R.string.bourse_noprice_message), R.integer.message_short).show();
            return;
        }

        if (mEtAmount.getVisibility() == View.VISIBLE && (getInputNu() == null || getInputNu().intValue() <= 0)) {
            mEtAmount.requestFocus();
            message(getString(R.string.bourse_noamount_message), R.integer.message_short).show();
            return;
        }

        if (mEtValue.getVisibility() == View.VISIBLE && (getValueSfox() == null || getValueSfox().doubleValue() <= 0)) {
            mEtValue.requestFocus();
            message(getString(R.string.bourse_novalue_message), R.integer.message_short).show();
            return;
        }

        if (checkTrade()) {
            onInputPaymentPassword();
        }
    }

    /**
     * Returns false here, so doCheckTrade stops after validation unless a subclass overrides it.
     */
    protected boolean checkTrade() {
        return false;
    }

    /**
     * 1 switches to entering a total value; any other value selects entering an amount. INVISIBLE
     * keeps the hidden field's layout space.
     */
    protected void setInput(int inputBy) {
        switch (inputBy) {
            case 1: {
                mEtAmount.setVisibility(View.INVISIBLE);
                mEtValue.setVisibility(View.VISIBLE);

                mInputLabel.setText(R.string.bourse_value_hint);
                mInputUnit.setText(R.string.bourse_value_right);
                break;
            }
            default: {
                mEtAmount.setVisibility(View.VISIBLE);
                mEtValue.setVisibility(View.INVISIBLE);

                mInputLabel.setText(R.string.bourse_amount_hint);
                mInputUnit.setText(R.string.bourse_amount_right);
                break;
            }
        }
    }

    protected void onInputPaymentPassword() {
        showInputPaymentPassword();
    }

    /**
     * Reuses one dialog instance and returns early if it is already added, so it is never shown
     * twice. The tag includes the subclass's simple name, giving each subclass its own tag.
     */
    protected void showInputPaymentPassword() {
        if (mInputFmt == null) {
            String title = getString(R.string.bourse_pay_pwd_input_title);
            Bundle args = new Bundle();
            args.putCharSequence("_title", title);
            mInputFmt = new PaymentPasswordFragment();
            mInputFmt.setArguments(args);
        } else if (mInputFmt.isAdded()) {
            return;
        }
        mListener.showFragment(mInputFmt, "InputPayPwdFragment-" + getClass().getSimpleName());
    }

    /**
     * Does nothing if the dialog was never created or is not currently added.
     */
    protected void dismissInputPaymentPassword() {
        if ((mInputFmt != null) && mInputFmt.isAdded()) {
            mInputFmt.finish();
        }
    }

    protected PaymentPasswordFragment getInputPaymentPasswordFragment() {
        return mInputFmt;
    }

    /**
     * Final, so every completion passes through this identity check; text from any other
     * InputDialogFragment is ignored.
     */
    @Override
    public final void onInputCompleted(InputDialogFragment fragment, String text) {
        if (fragment == mInputFmt) {
            onTrade(text);
        }
    }

    /**
     * Receives the entered payment password; empty here, to be overridden.
     */
    protected void onTrade(String text) {
    }

    /**
     * Returns null instead of throwing when the field is empty or not a number; validation treats
     * that as missing.
     */
    protected final BigDecimal getInputSfox() {
        try {
            return new BigDecimal(mEtPrice.getText().toString());
        } catch (NumberFormatException ignore) {
        }
        return null;
    }

    protected final BigDecimal getInputNu() {
        try {
            return new BigDecimal(mEtAmount.getText().toString());
        } catch (NumberFormatException ignore) {
        }
        return null;
    }

    protected final BigDecimal getValueSfox() {
        try {
            return new BigDecimal(mEtValue.getText().toString());
        } catch (NumberFormatException ignore) {
        }
        return null;
    }

    /**
     * In limit mode this is the typed price; otherwise, including when no mode is checked, it is
     * the top sell price from the rate list.
     */
    protected final BigDecimal getSubmitSfox() {
        try {
            if (mRGroup.getCheckedRadioButtonId() == R.id.rb_limit) {
                return new BigDecimal(mEtPrice.getText().toString());
            } else {
                return mRateListFmt.getTopSellPrice();
            }
        } catch (NumberFormatException ignore) {
        }
        return null;
    }

    /**
     * Price of the first item in the buy adapter's current list, or zero when there is no list or
     * it is empty.
     */
    protected final BigDecimal getTopBuySfox() {
        androidx.paging.PagedList<MarketOrder> data = mRateListFmt.buyAdapter.getCurrentList();
        if (data != null && data.size() > 0) {
            return new BigDecimal(data.get(0).getPrice());
        }
        return BigDecimal.ZERO;
    }

    protected final BigDecimal getTopSellSfox() {
        return mRateListFmt.getTopSellPrice();
    }

    /**
     * Never returns null, because a missing price or amount counts as zero: price 1.5 with amount
     * 20 gives 30.0, and an empty amount gives 0.
     */
    @NonNull
    protected final BigDecimal getDealSfox() {
        BigDecimal price = getSubmitSfox();
        if (price == null) {
            price = BigDecimal.ZERO;
        }
        BigDecimal amount = getInputNu();
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }

        return price.multiply(amount);
    }

    /**
     * @return 1:市价 0:限价
     */
    protected final int getSubmitTradeMode() {
        if (mRGroup.getCheckedRadioButtonId() == R.id.rb_market) {
            return 1;
        }
        return 0;
    }

    /**
     * The raw checked radio id, which RadioGroup reports as -1 when nothing is checked.
     */
    @IdRes
    protected final int getTradeMode() {
        return mRGroup.getCheckedRadioButtonId();
    }

    /**
     * Wraps a subclass request. With delayError true, both items and errors arrive one second
     * late. The task runs on the io scheduler and callbacks run on the main thread. Subscribing
     * passes the disposable to add and shows progress. Each emitted item shows a completion
     * message, and errors close the progress indicators. Completion clears the inputs, closes the
     * password dialog and notifies the listener. The submit price is read when submit is called,
     * not when the task runs.
     */
    protected io.reactivex.Observable<Integer> submit(io.reactivex.Observable<Integer> task) {

        StringBuilder sb = new StringBuilder("onTrade: ").append(formatSfox(getSubmitSfox().doubleValue())).append(", ").append(getInputNu());
        return task.delay(1, TimeUnit.SECONDS, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public final void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        add(disposable);
                        mSubmitting.show();
                    }
                })
                .doOnNext(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public final void accept(Integer errno) throws Exception {
                        new StringBuilder("doOnNext: ").append(getActivity() == null ? null : getActivity().isFinishing());
                        message(getString(R.string.bourse_payment_completed_message), R.integer.message_short).show();
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable error) throws Exception {
                        // Both progress indicators are cleared before the message is chosen, so
                        // the user can act on the dialog that follows.
                        mSubmitting.dismiss();
                        getInputPaymentPasswordFragment().hideLoading();
                        // A wrong password gets a dialog whose positive button asks the host to
                        // retry; every other error becomes a short message.
                        if ((error instanceof ErrnoException) && ((ErrnoException) error).errno == ErrnoException.STATE_PAY_PASSWORD_INCORRECT) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getMessage(error))
                                    .setPositiveButton(R.string.bourse_pay_pwd_incorrect_positive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mListener.retryPaymentPassword();
                                        }
                                    })
                                    .setNegativeButton(R.string.bourse_pay_pwd_incorrect_negative, null)
                                    .show();
                        } else {
                            message(getMessage(error), R.integer.message_short).show();
                        }
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public final void run() throws Exception {
                        // Inputs are cleared before the password dialog is dismissed and the host
                        // is told the trade finished.
                        mSubmitting.dismiss();
                        clearInput();
                        dismissInputPaymentPassword();
                        mListener.onTradeCompleted();
                    }
                });
    }

    /**
     * Known errno codes get dedicated messages; any other code shows the generic failure text with
     * the code appended, e.g. errno 42 adds " (42)". Lock errors show the remaining time in
     * minutes.
     */
    protected String getMessage(Throwable error) {
        if (error instanceof ErrnoException) {
            ErrnoException e = (ErrnoException) error;
            switch (e.errno) {
                case ErrnoException.STATE_PAY_PASSWORD_INCORRECT: {
                    return getString(R.string.bourse_pay_pwd_incorrect_message);
                }
                case ErrnoException.STATE_NOT_ENOUGH_CURRENCY: {
                    return getString(R.string.bourse_not_enough_sfox_message);
                }
                default: {
                    return getString(R.string.submit_failure) + " (" + e.errno + ")";
                }
            }
        }

        if (error instanceof PaymentLockedException) {
            PaymentLockedException e = (PaymentLockedException) error;
            // The conversion truncates: 150000 ms becomes 2 minutes, and anything under 60000 ms
            // shows 0.
            long remainTime = TimeUnit.MINUTES.convert(e.remainLockTime, TimeUnit.MILLISECONDS);
            return getString(R.string.bourse_pay_pwd_locked_message, String.valueOf(remainTime));
        }

        if (error instanceof NetworkErrorException) {
            return getString(R.string.network_failure);
        }

        return getString(R.string.submit_failure);
    }

    /**
     * The price is cleared only in limit mode, because market mode reads its price from the rate
     * list; the amount is always cleared, and each setText also fires the estimate watcher.
     */
    protected void clearInput() {
        if (mRGroup.getCheckedRadioButtonId() == R.id.rb_limit) {
            mEtPrice.setText("");
        }
        mEtAmount.setText("");
    }

    /**
     * The value field is cleared only here; clearInput leaves it alone.
     */
    protected void clearValue() {
        mEtValue.setText("");
    }

    /**
     * Fades out the leaving group's views and fades in the arriving group's, swaps the two groups'
     * visibility, then refreshes the estimate, since getSubmitSfox depends on the mode; any other
     * id does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        switch (checkedId) {
            case R.id.rb_limit: {
                applyGroupAnimation(mFadeOuts, mGroupMarket, fadeOut);
                applyGroupAnimation(mFadeIns, mGroupLimit, fadeIn);
                mGroupLimit.setVisibility(View.VISIBLE);
                mGroupMarket.setVisibility(View.INVISIBLE);
                onEstimateChanged();
                break;
            }
            case R.id.rb_market: {
                applyGroupAnimation(mFadeIns, mGroupMarket, fadeIn);
                applyGroupAnimation(mFadeOuts, mGroupLimit, fadeOut);
                mGroupLimit.setVisibility(View.INVISIBLE);
                mGroupMarket.setVisibility(View.VISIBLE);
                onEstimateChanged();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Starts the animation on each view whose id the Group references; views outside the group
     * stay still.
     */
    private void applyGroupAnimation(@NonNull View[] views, Group group, Animation animation) {
        // binarySearch 需要有序数组
        int[] ids = group.getReferencedIds().clone();
        // Sorting the clone leaves the order of the group's own id array unchanged.
        Arrays.sort(ids);
        for (View view : views) {
            if (Arrays.binarySearch(ids, view.getId()) >= 0) {
                view.startAnimation(animation);
            }
        }
    }

    /**
     * A long press on the action button flips demo(), which inverts the three account checks;
     * returning true consumes the press, so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_action: {
                demo(!demo());
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * A parent fragment implementing OnTradeListener takes precedence over the activity; if
     * neither implements it, attachment fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof OnTradeListener) {
            mListener = (OnTradeListener) parent;
            return;
        }

        if (context instanceof OnTradeListener) {
            mListener = (OnTradeListener) context;
        } else {
            throw new RuntimeException("Must implementation OnTradeListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * All price text goes through the shared formatter in ActivityUtils.
     */
    protected String formatSfox(double sfox) {
        return ActivityUtils.formatter.format(sfox);
    }

    /**
     * The host provides navigation for each failed check, shows the password dialog, retries a
     * wrong password and is told when a trade completes.
     */
    public interface OnTradeListener {
        // 显示FragmentDialog
        void showFragment(PaymentPasswordFragment fragmentDialog, String tag);

        // 邮箱未绑定，前往绑定邮箱
        void openBindEmail();

        // 未设置支付密码，前往设置支付密码
        void openSetPaymentPassword();

        // 重试支付密码
        void retryPaymentPassword();

        // 未登录，前往登录
        void openLogin();

        // 交易完成
        void onTradeCompleted();
    }
}
