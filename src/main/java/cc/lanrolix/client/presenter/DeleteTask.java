/*
 * Sets only the action name sent to the exchange; parsing the id, building the request and
 * handling the callback all come from OrderActionTask.
 */
package cc.lanrolix.client.presenter;

/**
 * Asks the exchange to delete a finished order; on its answer the order leaves the list.
 * Emits the order's id.
 */
public class DeleteTask extends OrderActionTask {

    public DeleteTask(OrderPresenter presenter, String orderId) {
        super(presenter, orderId, "order.delete");
    }
}
