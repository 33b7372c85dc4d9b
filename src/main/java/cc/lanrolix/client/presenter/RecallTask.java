/*
 * Differs from DeleteTask only in the action name it passes to OrderActionTask, which does all of
 * the work.
 */
package cc.lanrolix.client.presenter;

/**
 * Asks the exchange to cancel a pending order; on its answer the order moves to the finished list.
 * Emits the order's id.
 */
public class RecallTask extends OrderActionTask {

    public RecallTask(OrderPresenter presenter, String orderId) {
        super(presenter, orderId, "order.cancel");
    }
}
