/*
 * Pairs one order list with the EntrustViewModel scoped to the host fragment and starts that
 * list's first load at construction. The orders LiveData holds the current side filter, which
 * OrderQueryFunction turns into paged results. The DiffUtil callback decides which row changes are
 * redrawn.
 */
package cc.lanrolix.client.presenter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;

import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.viewModel.EntrustViewModel;

/**
 * One order list of the order history (listState 1: pending, 2: finished) on the history's
 * {@link EntrustViewModel}; {@link #orders} carries the side filter (0 all, 1 buy, 2 sell).
 */
public class OrderPresenter {

    /**
     * Rows match by order id. A row is redrawn when its state, amount left, dealt amount or action
     * state changes.
     */
    public static final DiffUtil.ItemCallback<UserOrder> DIFF_CALLBACK = new DiffUtil.ItemCallback<UserOrder>() {
        @Override
        public boolean areItemsTheSame(@NonNull UserOrder a, @NonNull UserOrder b) {
            return a.getOrderId() == b.getOrderId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull UserOrder a, @NonNull UserOrder b) {
            return a.getOrderState() == b.getOrderState() && a.getLeft() == b.getLeft()
                    && a.getDealStock() == b.getDealStock() && a.getActionState() == b.getActionState();
        }
    };

    public final EntrustViewModel model;
    public final int listState;
    /**
     * Despite its name, this holds the filter value; the paged orders come from mapping it through
     * OrderQueryFunction.
     */
    public final MutableLiveData<Integer> orders = new MutableLiveData<>();

    public OrderPresenter(Fragment host, int listState) {
        // The model is scoped to the host fragment, so presenters created with the same host share
        // one model and its loaded lists.
        this.model = new ViewModelProvider(host).get(EntrustViewModel.class);
        this.listState = listState;
        // Any listState other than 1 loads the finished orders.
        if (listState == 1) {
            model.loadPendingOrders();
        } else {
            model.loadFinishedOrders();
        }
    }

    public void setFilter(int filter) {
        // setValue must be called on the main thread; the mapped query reruns with the new filter.
        orders.setValue(filter);
    }
}
