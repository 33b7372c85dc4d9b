package cc.lanrolix.client.data.source.local;

import androidx.paging.DataSource;
import androidx.lifecycle.LiveData;

import cc.lanrolix.client.data.source.UserOrder;

/**
 * Data access for user orders. getUserOrderPaged and getUserOrderCount each come in two overloads,
 * and one paged overload takes a side as well as the order state.
 */
public interface UserOrderDao {

    void insertUserOrder(UserOrder userOrder);

    void insertUserOrders(UserOrder... userOrders);

    void deleteUserOrder(UserOrder userOrder);

    void deleteUserOrders(UserOrder... userOrders );

    void deleteAll();

    void deleteUserOderById(long orderId);

    void deleteUserOrderByOrderState(int orderState);

    void updateUserOrder(long orderId, int orderState);

    void updateOrderAction(long orderId, int action);

    DataSource.Factory<Integer, UserOrder> getUserOrderPaged(int orderState);

    DataSource.Factory<Integer, UserOrder> getUserOrderPaged(String side, int orderState);

    Long getUserOrderCount(int orderState);

    Long getUserOrderCount();


    LiveData<Integer> getNotReadMsgCount();
}
