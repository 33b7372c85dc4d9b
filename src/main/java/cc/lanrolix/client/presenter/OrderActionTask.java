/*
 * Shared body of RecallTask and DeleteTask. On subscription it installs a callback on the
 * presenter's EntrustViewModel and submits a request built from the action name and order id to
 * the model's executor. The callback then finishes the Observable with the returned id or with an
 * ErrnoException named after the action.
 */
package cc.lanrolix.client.presenter;

import cc.lanrolix.client.viewModel.EntrustViewModel;
import cc.lanrolix.client.viewModel.OrderCallback;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Sends one action on an order (RecallTask, DeleteTask) over the presenter's view model and emits
 * the order's id when the exchange answers.
 */
class OrderActionTask implements ObservableOnSubscribe<Long> {
    private final OrderPresenter presenter;
    private final long orderId;
    private final String action;

    OrderActionTask(OrderPresenter presenter, String orderId, String action) {
        this.presenter = presenter;
        // Parsing here means a non-numeric id throws NumberFormatException when the task is
        // constructed, before anything is sent.
        this.orderId = Long.parseLong(orderId);
        this.action = action;
    }

    @Override
    public void subscribe(ObservableEmitter<Long> emitter) {
        EntrustViewModel model = presenter.model;
        // The model holds a single resultCallback field, so each subscription replaces whatever
        // callback was set before it.
        model.resultCallback = new OrderCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result must be a Long, since the cast fails for any other type.
                emitter.onNext((Long) result);
                emitter.onComplete();
            }

            @Override
            public void onFailure(int code) {
                emitter.tryOnError(new ErrnoException(action, code));
            }
        };
        model.taskExecutor.submit(EntrustViewModel.buildTask(model.buildRequest(action, orderId).toString()));
    }
}
