/*
 * Gives the exchange screens one TransactionViewModel scoped to the activity, so every fragment of
 * that activity reaches the same instance. It also supplies a DiffUtil callback for market order
 * lists. createOrder wraps the view model's callback-based submitOrder in an Observable. Each
 * callback path ends the stream with exactly one terminal event, and four of the five paths are
 * errors.
 */
package cc.lanrolix.client.presenter;

import android.accounts.NetworkErrorException;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;

import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.viewModel.TransactionViewModel;

import io.reactivex.Observable;

/**
 * The exchange screen's access to its {@link TransactionViewModel}, one per activity, so the buy
 * and sell tabs and their order books share it; places orders as an Observable for the tabs.
 */
public class BoursePresenter {

    /**
     * Rows match by order id and are redrawn only when the price or the amount left changes. A
     * change in any other field leaves the shown row as it is.
     */
    public static final DiffUtil.ItemCallback<MarketOrder> DIFF_CALLBACK = new DiffUtil.ItemCallback<MarketOrder>() {
        @Override
        public boolean areItemsTheSame(@NonNull MarketOrder a, @NonNull MarketOrder b) {
            return a.getOrderId() == b.getOrderId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull MarketOrder a, @NonNull MarketOrder b) {
            return a.getPrice() == b.getPrice() && a.getLeft() == b.getLeft();
        }
    };

    public final TransactionViewModel viewModel;

    public BoursePresenter(FragmentActivity activity) {
        // Scoping to the activity keeps the view model across configuration changes and shares it
        // among that activity's fragments.
        viewModel = new ViewModelProvider(activity).get(TransactionViewModel.class);
    }

    /**
     * Checks the payment password and puts the order; emits 0 and completes once the exchange took
     * it. Errors: ErrnoException (11 wrong password, 1 refused or no answer), PaymentLockedException,
     * NetworkErrorException.
     */
    public Observable<Integer> createOrder(String side, int mode, double sfox, int nu, String password) {
        // The order is submitted when the Observable is subscribed, not when it is created, so
        // each subscription places a new order. The bound mail is read at that moment too.
        return Observable.create(emitter -> viewModel.submitOrder(UserInfo.IdentityInfo.getInstance().getBindMail(),
                password, nu, sfox, mode, side, new TransactionViewModel.OrderCallback() {
                    @Override
                    public void onSuccess() {
                        emitter.onNext(0);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure() {
                        // tryOnError is used so that a failure arriving after the subscriber has
                        // disposed is dropped instead of being raised as undeliverable.
                        emitter.tryOnError(new ErrnoException("order.put", ErrnoException.STATE_ERROR_SERVER));
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        emitter.tryOnError(new NetworkErrorException());
                    }

                    @Override
                    public void onError(String msg) {
                        emitter.tryOnError(new ErrnoException("order.put", ErrnoException.STATE_ERROR_NET, new Exception(msg)));
                    }

                    @Override
                    public void onPasswordChecked(boolean locked, long time) {
                        // Reaching this callback always ends in an error. A locked account carries
                        // its time in PaymentLockedException; otherwise the password was wrong.
                        emitter.tryOnError(locked ? new PaymentLockedException(time)
                                : new ErrnoException("order.put", ErrnoException.STATE_PAY_PASSWORD_INCORRECT));
                    }
                }));
    }
}
