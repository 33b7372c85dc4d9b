package cc.lanrolix.client.viewModel;

import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.task.RequestTask;

/**
 * Paging boundary for finished orders. When the list end is reached, it requests the next page
 * using the last item's id as offset.
 */
public final class EntrustViewModel$2 extends MarketRepository.BoundaryCallback<UserOrder> {
    final EntrustViewModel model;
    /**
     * -1 means no page has been requested from this boundary yet.
     */
    private long lastItemId = -1;

    public EntrustViewModel$2(EntrustViewModel model) {
        super();
        this.model = model;
    }

    @Override
    public final void onZeroItemsLoaded() {
        super.onZeroItemsLoaded();
    }

    @Override
    public final void onItemAtEndLoaded(long itemId) {
        // Reaching the same end again sends no duplicate request.
        if (lastItemId == itemId) {
            return;
        }
        super.onItemAtEndLoaded(itemId);
        RequestTask pendingOrderRequest = EntrustViewModel.buildTask(model.buildPagedRequest("order.finished", itemId).toString());
        model.taskExecutor.submit(pendingOrderRequest);
        lastItemId = itemId;
    }
}
