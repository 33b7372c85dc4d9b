package cc.lanrolix.client.presenter;

import cc.lanrolix.client.viewModel.EntrustViewModel;
import cc.lanrolix.client.viewModel.OrderCallback;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks the exchange to delete a finished order; on its answer the order leaves the list.
 * Emits the order's id.
 */
public class DeleteTask implements ObservableOnSubscribe<Long> {
    private final OrderPresenter presenter;
    private final long orderId;

    public DeleteTask(OrderPresenter presenter, String orderId) {
        this.presenter = presenter;
        this.orderId = Long.parseLong(orderId);
    }

    @Override
    public void subscribe(ObservableEmitter<Long> emitter) {
        EntrustViewModel model = presenter.model;
        model.resultCallback = new OrderCallback() {
            @Override
            public void onSuccess(Object result) {
                emitter.onNext((Long) result);
                emitter.onComplete();
            }

            @Override
            public void onFailure(int code) {
                emitter.tryOnError(new ErrnoException("order.delete", code));
            }
        };
        model.taskExecutor.submit(EntrustViewModel.buildTask(model.buildRequest("order.delete", orderId).toString()));
    }
}
