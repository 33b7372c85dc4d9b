/*
 * Declares the storage operations for MarketOrder rows: single and bulk inserts, deletes by
 * entity, by order id or of every row, paged buy and sell lists, and counts.
 */
package cc.lanrolix.client.data.source.local;

import androidx.paging.DataSource;

import cc.lanrolix.client.data.MarketOrder;

import java.util.List;

public interface MarketDao {

   public void insertOrders(MarketOrder... orders);

   public void insertOrders(List<MarketOrder> orders);

   public void insertOrder(MarketOrder order);

   /**
    * Kept apart from insertOrder because MarketDao_Impl fails on a conflicting row here instead of
    * replacing it.
    */
   public void insertNewOrder(MarketOrder order);

   public void deleteOrders(MarketOrder... orders);

   public void deleteOrder(MarketOrder order);

   public void deleteMarketOrderById(long orderId);

   public DataSource.Factory<Integer, MarketOrder> getBuyOrderPaged();

   public DataSource.Factory<Integer, MarketOrder> getSellOrderPaged();

   public Long getOrdersCount(String side);

   public Long getMarketOrderCount();

   public void deleteAllMarketOrder();
}
