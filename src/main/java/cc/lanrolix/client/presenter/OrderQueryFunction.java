/*
 * Called when the presenter's filter changes; it chooses between the pending and finished queries
 * by listState.
 */
package cc.lanrolix.client.presenter;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import cc.lanrolix.client.data.source.UserOrder;

/**
 * Maps a side filter (0 all, 1 buy, 2 sell) to the paged orders of the presenter's list.
 */
public class OrderQueryFunction implements Function<Integer, LiveData<PagedList<UserOrder>>> {
    private final OrderPresenter presenter;

    public OrderQueryFunction(OrderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public LiveData<PagedList<UserOrder>> apply(Integer filter) {
        // Null or 0 gives no side filter and 1 gives "buy". Every other value, such as 2 or 7,
        // gives "sell".
        String side = filter == null || filter == 0 ? null : filter == 1 ? "buy" : "sell";
        return presenter.listState == 1 ? presenter.model.getPendingOrders(side)
                : presenter.model.getFinishedOrders(side);
    }
}
