/*
 * Sell side of the trade form built on TradeFragment. It relabels the action button and the market
 * label, and checkTrade adds sell-specific validation. onInputPaymentPassword shows a confirmation
 * before handing off to the parent's password step, and onTrade submits a "sell" order with the
 * entered amounts and password. Errors for insufficient currency are mapped to the not-enough-nu
 * text.
 */
package cc.lanrolix.client.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.presenter.ErrnoException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;

public class SellFragment extends TradeFragment {

    public static SellFragment newInstance() {
        return new SellFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView btn = view.findViewById(R.id.btn_action);
        btn.setText(R.string.bourse_action_sell);
        TextView market = view.findViewById(R.id.tv_market);
        market.setText(R.string.bourse_sell_market_price_label);
    }

    @Override
    protected boolean checkTrade() {
        // The parent's result is not used; only the checks below decide validity.
        super.checkTrade();
        final UserInfo.IntegralInfo integral = UserInfo.IntegralInfo.getInstance();
        boolean valid = true;
        // A market sell needs a positive top buy price; a null or zero price stops the trade with
        // a short message.
        if (getTradeMode() == R.id.rb_market) {
            BigDecimal top = getTopBuySfox();
            if (null == top || top.doubleValue() <= 0) {
                message(getString(R.string.bourse_market_sell_no_buy_message),
                        R.integer.message_short).show();
                valid = false;
            }
        }
        // Runs only if the market check passed, so at most one message shows. For example,
        // entering 500 nu with 300 available fails here.
        if (valid && getInputNu().longValue() > integral.getAvailableNu()) {
            message(getString(R.string.bourse_not_enough_nu_message),
                    R.integer.message_short).show();
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onInputPaymentPassword() {
        String msg;
        if (getTradeMode() == R.id.rb_market) {
            // A market confirmation shows only the nu amount; a limit confirmation also shows the
            // sfox price.
            msg = getString(R.string.bourse_confirm_sell_market_message, String.valueOf(getInputNu()));
        } else {
            msg = getString(R.string.bourse_confirm_sell_limit_message, String.valueOf(getInputNu()),
                    String.valueOf(getInputSfox()));
        }
        new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int i) {
                        // SellFragment.super reaches the parent's password step from inside the
                        // anonymous listener. It runs only on OK; cancel does nothing.
                        SellFragment.super.onInputPaymentPassword();
                    }
                })
                .show();
    }

    @Override
    protected void onTrade(String password) {
        // Side is "sell". The price comes from getSubmitSfox and the mode from getSubmitTradeMode,
        // and the nu amount is passed through intValue.
        submit(mTrade.createOrder("sell", getSubmitTradeMode(), getSubmitSfox().doubleValue(), getInputNu().intValue(), password))
                .subscribe(new Observer() {
            @Override
            public final void onSubscribe(Disposable d) {

            }

            @Override
            public final void onNext(Object value) {

            }

            @Override
            public final void onError(Throwable e) {
            }

            @Override
            public final void onComplete() {

            }
        });
    }

    @Override
    protected String getMessage(Throwable e) {
        // Maps STATE_NOT_ENOUGH_CURRENCY to the not-enough-nu text; every other error, with or
        // without an errno, uses the parent's message.
        if (e instanceof ErrnoException) {
            switch (((ErrnoException)e).errno) {
                case ErrnoException.STATE_NOT_ENOUGH_CURRENCY:
                    return getString(R.string.bourse_not_enough_nu_message);
                default:
                    return super.getMessage(e);
            }
        }
        return super.getMessage(e);
    }
}
