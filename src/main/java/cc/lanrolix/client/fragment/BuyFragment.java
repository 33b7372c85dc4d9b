/*
 * Buy side of the trade screen, built on TradeFragment's shared input, validation and submit
 * steps. It has a market mode, where only a Sfox value is entered, and a limit mode, where
 * getInputNu and getInputSfox supply the amounts. checkTrade tests the order against the top sell
 * offer and the user's available Sfox. onInputPaymentPassword asks the user to confirm a summary
 * before the base password step. onTrade sends a "buy" order through mTrade.
 */
package cc.lanrolix.client.fragment;

import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.widget.RadioGroup;

import cc.lanrolix.client.R;
import cc.lanrolix.client.data.UserInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;

public class BuyFragment extends TradeFragment {

    public static BuyFragment newInstance() {
        // Passes an empty arguments bundle; the buy page needs no per-instance settings.
        Bundle bundle = new Bundle();
        BuyFragment fragment = new BuyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void clearInput() {
        super.clearInput();
        // In market mode the value field is also cleared, on top of whatever the base class
        // clears.
        if (getTradeMode() == R.id.rb_market) {
            clearValue();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // Every mode other than market selects input 0 and market selects input 1; setInput in the
        // base class decides what each number shows.
        if (checkedId != R.id.rb_market) {
            setInput(0);
        } else {
            setInput(1);
        }
    }

    @Override
    protected boolean checkTrade() {
        super.checkTrade();
        UserInfo.IntegralInfo info = UserInfo.IntegralInfo.getInstance();
        if (getTradeMode() == R.id.rb_market) {
            // A market buy needs a sell offer to fill against, so a null or non-positive top sell
            // price rejects it.
            BigDecimal topSell = getTopSellSfox();
            if (topSell == null || topSell.doubleValue() <= 0) {
                message(getString(R.string.bourse_market_buy_no_sell_message), R.integer.message_short).show();
                return false;
            }
            BigDecimal value = getValueSfox();
            // Example: with a top sell of 5 and a value of 3, the value cannot cover even the
            // cheapest offer, so a dialog shows the formatted top sell and the order is refused. A
            // value of 8 with 6 available passes this check but fails the next one.
            if (value.doubleValue() < topSell.doubleValue()) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.bourse_market_buy_limited_message, formatSfox(topSell.doubleValue())))
                        .setPositiveButton(R.string.ok, null)
                        .show();
                return false;
            } else if (value.doubleValue() > info.getAvailableSFox()) {
                message(getString(R.string.bourse_not_enough_sfox_message), R.integer.message_short).show();
                return false;
            }
        } else {
            // Limit mode compares the deal Sfox from the base class with the available Sfox; for
            // example, a deal of 10 with 9.5 available is refused.
            if (getDealSfox().doubleValue() > info.getAvailableSFox()) {
                message(getString(R.string.bourse_not_enough_sfox_message), R.integer.message_short).show();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onInputPaymentPassword() {
        String message;
        // The text shows the market value, or the limit Nu and Sfox. Only OK continues to the base
        // password step, so Cancel leaves the order unsent.
        if (getTradeMode() == R.id.rb_market) {
            message = getString(R.string.bourse_confirm_buy_market_message, String.valueOf(getValueSfox()));
        } else {
            message = getString(R.string.bourse_confirm_buy_limit_message, String.valueOf(getInputNu()), String.valueOf(getInputSfox()));
        }
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> super.onInputPaymentPassword())
                .show();
    }

    @Override
    protected void onTrade(String password) {
        // Market orders carry no quantity; only limit orders submit one
        int nu = 0;
        double sfox;
        if (getTradeMode() == R.id.rb_limit) {
            // In limit mode the submitted Sfox comes from getSubmitSfox, and intValue drops any
            // fractional part of the Nu, so 2.7 becomes 2. Market mode sends the value and leaves
            // nu at 0.
            sfox = getSubmitSfox().doubleValue();
            nu = getInputNu().intValue();
        } else {
            sfox = getValueSfox().doubleValue();
        }
        // The order type string is "buy" and the mode comes from getSubmitTradeMode. All four
        // observer callbacks are empty, so this method itself takes no action on success or
        // failure.
        submit(mTrade.createOrder("buy", getSubmitTradeMode(), sfox, nu, password)).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
