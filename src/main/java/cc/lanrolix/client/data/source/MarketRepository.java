/*
 * Gives one shared entry point to the local market-order, user-order and account tables. Each
 * write and count is wrapped in a Runnable and handed to the diskIO executor, so calls return at
 * once and do not block the caller. Reads come back in one of two ways. Some are LiveData: paged
 * order lists built with LivePagedListBuilder, or account and unread state mapped through
 * Transformations. Others go through LoadCountCallBack, and most of those post the result back on
 * mainThread. The three DAOs are fetched from AppDataBase once, when get() first builds the shared
 * instance.
 */
package cc.lanrolix.client.data.source;

import androidx.arch.core.util.Function;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.data.source.local.MarketDao;
import cc.lanrolix.client.data.source.local.UserAccountDao;
import cc.lanrolix.client.data.source.local.UserOrderDao;
import cc.lanrolix.client.utils.AppExecutors;

import java.util.List;

public class MarketRepository {
    private static final String TAG = "MarketRepository";

    /**
     * 挂单中
     */
    public static final int ORDER_STATE_PENDING = 0;

    /**
     * 已完成
     */
    public static final int ORDER_STATE_FINISHED = 1;

    /**
     * 已取消
     */
    public static final int ORDER_STATE_CANCELED = 2;

    public boolean requestMarketBuyOrders = false, requestMarketSellOrders = false;

    private static final int PAGE_SIZE = 20;
    private static final int PAGE_INITIAL_LOAD_SIZE_HINT = 20;
    private static final int PAGE_PREFETCH_DISTANCE = 10;

    /**
     * volatile so that a thread whose unsynchronized check in get() sees a non-null value also
     * sees a fully constructed repository.
     */
    private static volatile MarketRepository INSTANCE;

    private MarketDao marketDao;
    private UserOrderDao userOrderDao;
    private UserAccountDao accountDao;
    /**
     * diskIO runs every database task in this class, and mainThread is where most results are
     * delivered.
     */
    private AppExecutors mAppExecutors = AppExecutors.getInstance();

    /**
     * Assigned once in the static block below and public, so callers can pass it as the config of
     * the paged queries in this class.
     */
    public static final PagedList.Config defaultConfig;

    // Shared paging configuration for the order lists
    static {
        // The load size hint and prefetch distance are literals, not the PAGE_ constants above, so
        // changing those constants does not change them.
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setPageSize(PAGE_SIZE);
        builder.setInitialLoadSizeHint(15);
        builder.setPrefetchDistance(2);
        builder.setEnablePlaceholders(true);
        defaultConfig = builder.build();
    }

    private MarketRepository(MarketDao marketDao, UserOrderDao userOrderDao, UserAccountDao accountDao) {
        this.marketDao = marketDao;
        this.userOrderDao = userOrderDao;
        this.accountDao = accountDao;
    }

    /**
     * Double-checked locking. The unlocked check skips the monitor once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from building two
     * repositories.
     */
    public static MarketRepository get() {
        if (INSTANCE == null) {
            synchronized (MarketRepository.class) {
                if (INSTANCE == null)
                    INSTANCE = new MarketRepository(AppDataBase.getInstance().marketDao(),
                            AppDataBase.getInstance().userOrderDao(),
                            AppDataBase.getInstance().userAccountDao());
            }
        }
        return INSTANCE;
    }

    /**
     * Fire-and-forget: the write runs later on diskIO and nothing reports completion or failure,
     * so a read made right after this returns may not see the order yet.
     */
    public void insertOrder(final MarketOrder order) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.insertOrder(order);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * Varargs form of insertOrders below; both hand the whole batch to the DAO's insertOrders.
     */
    public void insertMarketOrders(final MarketOrder... orders) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.insertOrders(orders);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void insertOrders(final List<MarketOrder> orders) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.insertOrders(orders);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void deleteOrder(final MarketOrder marketOrder) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.deleteOrder(marketOrder);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * Clears every market order row, with no side filter.
     */
    public void deleteAllMarketOrder() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.deleteAllMarketOrder();
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void insertUserOrder(final UserOrder order) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.insertUserOrder(order);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void deleteUserOrder(final UserOrder order) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.deleteUserOrder(order);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void deleteUserOrderByOrderId(final long orderId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void insertUserOrders(final UserOrder... orders) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.insertUserOrders(orders);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * App-side listener that mirrors PagedList.BoundaryCallback. Its end event carries the total
     * count of user orders in the requested state instead of the last item. Every method is an
     * empty default, so subclasses override only what they need.
     */
    @MainThread
    public static abstract class BoundaryCallback<T> {
        public BoundaryCallback() {
        }

        public void onZeroItemsLoaded() {
        }

        public void onItemAtFrontLoaded(@NonNull T itemAtFront) {
        }

        public void onItemAtEndLoaded(long total) {
        }
    }

    /**
     * A null or empty side selects the query filtered only by orderState. Any other value
     * filters by both side and state. callback may be null.
     */
    public LiveData<PagedList<UserOrder>> getUserOrders(PagedList.Config config,
                                                final String side,
                                                final int orderState,
                                                final BoundaryCallback<UserOrder> callback) {
        DataSource.Factory<Integer, UserOrder> orderFactory;
        if (TextUtils.isEmpty(side)) {
            orderFactory = userOrderDao.getUserOrderPaged(orderState);
        } else {
            orderFactory = userOrderDao.getUserOrderPaged(side, orderState);
        }

        LivePagedListBuilder<Integer, UserOrder> builder = new LivePagedListBuilder<>(orderFactory, config);

        // Forwards each paging boundary event to the optional app callback; the null checks let
        // callers pass null and still get a working list.
        builder.setBoundaryCallback(new PagedList.BoundaryCallback<UserOrder>() {
            @Override
            public void onZeroItemsLoaded() {
                super.onZeroItemsLoaded();
                if (callback != null) {
                    callback.onZeroItemsLoaded();
                }
            }

            @Override
            public void onItemAtFrontLoaded(@NonNull UserOrder itemAtFront) {
                super.onItemAtFrontLoaded(itemAtFront);
                if (callback != null) {
                    callback.onItemAtFrontLoaded(itemAtFront);
                }
            }

            // The count is read on diskIO and then delivered on mainThread, so the callback may
            // touch views. It filters by orderState only, never by side.
            @Override
            public void onItemAtEndLoaded(@NonNull UserOrder itemAtEnd) {
                super.onItemAtEndLoaded(itemAtEnd);
                if (callback != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            long count = userOrderDao.getUserOrderCount(orderState);
                            mAppExecutors.mainThread.execute(() -> callback.onItemAtEndLoaded(count));
                        }
                    };
                    mAppExecutors.diskIO.execute(runnable);
                }
            }
        });

        // build() loads nothing yet; pages are fetched once the returned LiveData is observed.
        return builder.build();

    }

    /**
     * Receives a row count; which thread calls it depends on the method used, as noted on each.
     */
    public interface LoadCountCallBack {
        void count(long count);
    }

    /**
     * Counts user orders in ORDER_STATE_FINISHED (1), read on diskIO and delivered on mainThread,
     * so callBack may update views.
     */
    public void getUserOrderFinishedCount(LoadCountCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long finishedCount = userOrderDao.getUserOrderCount(ORDER_STATE_FINISHED);
                mAppExecutors.mainThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.count(finishedCount);
                    }
                });
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * Same pattern as the finished count, for ORDER_STATE_PENDING (0).
     */
    public void getUserOrderPendingCount(LoadCountCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long pendingCount = userOrderDao.getUserOrderCount(ORDER_STATE_PENDING);
                mAppExecutors.mainThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.count(pendingCount);
                    }
                });
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }


    /**
     * Total over all states; unlike the two methods above, callBack runs on the diskIO thread, so
     * it must post any view work itself.
     */
    public void getUserOrderCount(LoadCountCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long count = userOrderDao.getUserOrderCount();
                callBack.count(count);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * Removes a user order through userOrderDao; deleteMarketOrderById below removes from the
     * market table instead.
     */
    public void deleteOderById(final long orderId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.deleteUserOderById(orderId);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void deleteMarketOrderById(final long orderId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.deleteMarketOrderById(orderId);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * Writes through marketDao.insertOrder, the same call insertOrder uses; there is no separate
     * update query here.
     */
    public void updateOrderById(final MarketOrder order) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                marketDao.insertOrder(order);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }


    /**
     * Clears all user orders; deleteUserData below also clears the account rows.
     */
    public void deleteUserOrder() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.deleteAll();
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * updateUserOrder and updateOrderAction both pass orderId and state straight through and
     * differ only in which DAO update they call.
     */
    public void updateUserOrder(final long orderId, final int state) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.updateUserOrder(orderId, state);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    public void updateOrderAction(final long orderId, final int state) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.updateOrderAction(orderId, state);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * deleteAndInsertData sends only the literal "success" here.
     */
    public interface InsertDataCallBack {
        void insertResult(Object result);
    }

    /**
     * Replaces the user orders of one state. The delete runs before the insert in the same diskIO
     * task, so rows in orderState that are absent from orders are gone afterwards. callBack may be
     * null, and it is not reached if either DAO call throws.
     */
    public void deleteAndInsertData(final UserOrder[] orders,
                                    final int orderState,
                                    final InsertDataCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                userOrderDao.deleteUserOrderByOrderState(orderState);
                userOrderDao.insertUserOrders(orders);
                if (callBack != null) {
                    mAppExecutors.mainThread.execute(() -> {
                        callBack.insertResult("success");
                    });
                }
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * The buy and sell lists differ only in their DAO factory; neither sets a boundary callback,
     * unlike getUserOrders.
     */
    public LiveData<PagedList<MarketOrder>> getBuyOrders(PagedList.Config config) {
        DataSource.Factory<Integer, MarketOrder> factory = marketDao.getBuyOrderPaged();
        LivePagedListBuilder<Integer, MarketOrder> builder = new LivePagedListBuilder<>(factory, config);

        return builder.build();
    }

    public LiveData<PagedList<MarketOrder>> getSellOrders(PagedList.Config config) {
        DataSource.Factory<Integer, MarketOrder> factory = marketDao.getSellOrderPaged();
        LivePagedListBuilder<Integer, MarketOrder> builder = new LivePagedListBuilder<>(factory, config);

        return builder.build();
    }

    /**
     * Copies the total, available and frozen balances into a new UserAccount and stores it with
     * insertAccount. The client id is read when the task runs on diskIO, not when this method is
     * called.
     */
    public void updateAccountInfo(@NonNull final UserInfo.IntegralInfo integralInfo) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UserAccount account = new UserAccount();
                account.setTotalSFox(integralInfo.getsFox());
                account.setTotalNu(integralInfo.getNu());
                account.setAvailableSFox(integralInfo.getAvailableSFox());
                account.setAvailableNu(integralInfo.getAvailableNu());
                account.setFreezeSFox(integralInfo.getFreezeSFox());
                account.setFreezeNu(integralInfo.getFreezeNu());
                account.setUserId(UserInfo.IdentityInfo.getInstance().getClientId());

                accountDao.insertAccount(account);
            }
        };

        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * The client id is read once here, so the returned LiveData keeps following that user's row. A
     * missing row maps to null.
     */
    public LiveData<UserInfo.IntegralInfo> getUserAccount() {
        LiveData<UserAccount> accountLiveData = accountDao.getAccount(UserInfo.IdentityInfo.getInstance().getClientId());
        return Transformations.map(accountLiveData, new Function<UserAccount, UserInfo.IntegralInfo>() {
            @Override
            public UserInfo.IntegralInfo apply(UserAccount userAccount) {
                if (userAccount == null) return null;

                // Writes into the object that IntegralInfo.getInstance() returns instead of
                // constructing a new one.
                UserInfo.IntegralInfo info = UserInfo.IntegralInfo.getInstance();
                info.setsFox(userAccount.getTotalSFox());
                info.setNu(userAccount.getTotalNu());
                info.setAvailableSFox(userAccount.getAvailableSFox());
                info.setAvailableNu(userAccount.getAvailableNu());
                info.setFreezeSFox(userAccount.getFreezeSFox());
                info.setFreezeNu(userAccount.getFreezeNu());
                return info;
            }
        });
    }

    /**
     * Maps the unread count to a flag, e.g. 3 gives true and 0 gives false.
     */
    public LiveData<Boolean> existenceNotReadOrder() {
        return Transformations.map(userOrderDao.getNotReadMsgCount(), new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) {
                return integer > 0;
            }
        });
    }

    /**
     * side is passed to getOrdersCount unchanged, and the count is reported on mainThread.
     */
    public void getMarketOrdersCount(final String side, final LoadCountCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long count = marketDao.getOrdersCount(side);
                mAppExecutors.mainThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.count(count);
                    }
                });
            }
        };
        AppExecutors.getInstance().diskIO.execute(runnable);
    }

    /**
     * callBack runs on the diskIO thread, not on mainThread as in getMarketOrdersCount.
     */
    public void getMarketOrderCount(@NonNull final LoadCountCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long count = marketDao.getMarketOrderCount();
                callBack.count(count);
            }
        };
        mAppExecutors.diskIO.execute(runnable);
    }

    /**
     * Clears user orders and then the account table in one diskIO task; market orders are kept.
     */
    public void deleteUserData() {
        mAppExecutors.diskIO.execute(() -> {
            userOrderDao.deleteAll();
            accountDao.deleteAll();
        });
    }
}
