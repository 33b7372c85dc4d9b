/*
 * Asks the presenter's model to reload the first page of the pending or finished list and reports
 * the outcome through the Observable. The subscriber gets one count and completion, or an
 * ErrnoException named "order.refresh" that carries the model's error code.
 */
package cc.lanrolix.client.presenter;

import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.viewModel.OrderCallback;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Fetches the first page of the presenter's list again; emits the number of orders received.
 */
public class RefreshTask implements ObservableOnSubscribe<Integer> {
    private final OrderPresenter presenter;

    public RefreshTask(OrderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) {
        OrderCallback callback = new OrderCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result must be a UserOrder array; an empty page emits 0.
                emitter.onNext(((UserOrder[]) result).length);
                emitter.onComplete();
            }

            @Override
            public void onFailure(int code) {
                emitter.tryOnError(new ErrnoException("order.refresh", code));
            }
        };
        // As in OrderPresenter, any listState other than 1 refreshes the finished list.
        if (presenter.listState == 1) {
            presenter.model.refreshPendingOrders(callback);
        } else {
            presenter.model.refreshFinishedOrders(callback);
        }
    }
}
