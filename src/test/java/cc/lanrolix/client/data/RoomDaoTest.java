/*
 * Exercises the app's Room database on the real Room runtime. Each test sends its DAO calls to one
 * disk thread through io(), which blocks until the work ends and hands back its result, and then
 * asserts on the rows that come back. All tests share the AppDataBase.getInstance() singleton, and
 * close() closes it and stops the executor after every test. One test reads through a repository's
 * LiveData and pumps the main looper until Room posts. Another builds a separate database file to
 * see the create and open callbacks fire in that order.
 */
package cc.lanrolix.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteDatabase;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.data.source.ProductEntity;
import cc.lanrolix.client.data.source.ProductRepository;
import cc.lanrolix.client.data.source.TrafficEntity;
import cc.lanrolix.client.data.source.UserOrder;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.model.Product;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The older versions' Room database (order.db) on the real Room runtime, opened as the app opens
 * it (App.onCreate: AppDataBase.initialize), its DAOs called off the main thread as Room requires. One test per
 * DAO whose rows rest on a mended entity or a written class; a repository's read of no row, and
 * the callbacks a caller registers.
 */
public class RoomDaoTest extends AppTestBase {
    /**
     * One worker thread keeps DAO calls off the main thread and runs them in the order submitted.
     * JUnit makes a new test instance per test, so each test gets its own executor, which is shut
     * down in close().
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();

    @After
    public void close() {
        // Closes the shared database after each test. Shutting the executor down afterwards lets
        // its thread end once no work is queued.
        AppDataBase.getInstance().close();
        disk.shutdown();
    }

    private <T> T io(Callable<T> work) throws Exception {
        // Blocks until the work finishes. An exception or failed assertion on the disk thread
        // comes back wrapped in ExecutionException, so it still fails the test.
        return disk.submit(work).get();
    }

    /**
     * Builds a limit order with a fixed amount of 2.5 and unread messages. Only the id, side and
     * price vary, which are the values the tests look at.
     */
    private static UserOrder userOrder(long orderId, String side, double price) {
        UserOrder o = new UserOrder();
        o.setOrderId(orderId);
        o.setType(UserOrder.TYPE_LIMIT);
        o.setSide(side);
        o.setPrice(price);
        o.setAmount(2.5f);
        o.setMsgNotRead(UserOrder.MSG_NOT_ALL_READ);
        return o;
    }

    @Test
    public void userOrdersRoundTripAndChangeState() throws Exception {
        List<UserOrder> buys = io(() -> {
            // Stores order 7 as a buy at 0.5 and order 8 as a sell at 0.6. Only order 8 then goes
            // through updateUserOrder with 1.
            AppDataBase.getInstance().userOrderDao().insertUserOrders(userOrder(7, "buy", 0.5), userOrder(8, "sell", 0.6));
            AppDataBase.getInstance().userOrderDao().updateUserOrder(8, 1);
            // create() is cast to Room's LimitOffsetDataSource so that loadRange reads rows
            // synchronously, with no paged list or observer. Rows 0 to 10 of the buys with 0 come
            // back.
            return ((LimitOffsetDataSource<UserOrder>) AppDataBase.getInstance().userOrderDao()
                    .getUserOrderPaged("buy", 0).create()).loadRange(0, 10);
        });
        // Order 8 is a sell and is left out, so only order 7 is read.
        assertEquals(1, buys.size());
        UserOrder o = buys.get(0);
        assertEquals(7, o.getOrderId());
        // The stored type reads back as the text "limit", which is what TYPE_LIMIT is written as.
        assertEquals("limit", o.getType());
        // A delta of 0 checks that the double price and float amount survive storage exactly.
        assertEquals(0.5, o.getPrice(), 0);
        assertEquals(2.5f, o.getAmount(), 0);
        assertEquals(UserOrder.MSG_NOT_ALL_READ, o.getMsgNotRead());
        // Only order 8 was given 1 through updateUserOrder, so getUserOrderCount(1) counts one
        // row.
        assertEquals(1L, (long) io(() -> AppDataBase.getInstance().userOrderDao().getUserOrderCount(1)));
    }

    @Test
    public void marketOrdersListBestPriceFirst() throws Exception {
        List<MarketOrder> buys = io(() -> {
            // Ids 100 and 101 are buys at prices 1 and 2, and id 102 is a sell at 3. Their finish
            // times are 5000, 5001 and 5002.
            MarketOrder[] orders = new MarketOrder[3];
            for (int i = 0; i < 3; i++) {
                orders[i] = new MarketOrder();
                orders[i].setOrderId(100 + i);
                orders[i].setSide(i < 2 ? "buy" : "sell");
                orders[i].setPrice(1 + i);
                orders[i].setFinishTime(5000 + i);
            }
            AppDataBase.getInstance().marketDao().insertOrders(orders);
            return ((LimitOffsetDataSource<MarketOrder>) AppDataBase.getInstance().marketDao()
                    .getBuyOrderPaged().create()).loadRange(0, 20);
        });
        // Only the two buys come back, highest price first. Order 101 at 2.0 heads the list and
        // keeps its finish time of 5001.
        assertEquals(2, buys.size());
        assertEquals(101, buys.get(0).getOrderId());
        assertEquals(2.0, buys.get(0).getPrice(), 0);
        assertEquals(5001, buys.get(0).getFinishTime());
        // The count is taken by side, and the one sell is order 102.
        assertEquals(1L, (long) io(() -> AppDataBase.getInstance().marketDao().getOrdersCount("sell")));
    }

    @Test
    public void trafficAddsUpPerUser() throws Exception {
        TrafficEntity t = io(() -> {
            TrafficEntity user = new TrafficEntity();
            user.setUsername("client-1");
            // The user row is added first, and the increments then add to that row.
            AppDataBase.getInstance().trafficDao().addUser(user);
            AppDataBase.getInstance().trafficDao().incrementTraffic("client-1", 100, 25);
            AppDataBase.getInstance().trafficDao().incrementTraffic("client-1", 20, 5);
            return AppDataBase.getInstance().trafficDao().getTrafficByUsername("client-1");
        });
        // The increments add up instead of replacing each other: up is 100 + 20 = 120 and down is
        // 25 + 5 = 30.
        assertEquals(120, t.getTotalUp());
        assertEquals(30, t.getTotalDown());
        // hasUser answers with an int, and a name with no row gives 0.
        assertEquals(0, (int) io(() -> AppDataBase.getInstance().trafficDao().hasUser("client-2")));
    }

    @Test
    public void productsAreTheUsersAndTheListedOnesAreMarked() throws Exception {
        ProductEntity p = io(() -> {
            ProductEntity a = new ProductEntity();
            a.setUserName("client-1");
            a.setProductId("sfox_100");
            a.setPrice(9.99);
            a.setDiscountPrice(7.99);
            a.setProductCount(100);
            a.setTitle("100 SFOX");
            ProductEntity b = new ProductEntity();
            b.setUserName("client-2");
            b.setProductId("sfox_500");
            // Product a is fully filled in for client-1. Product b belongs to client-2 and has
            // only an id.
            AppDataBase.getInstance().productDao().insertProducts(a, b);
            AppDataBase.getInstance().productDao().updateProductState("sfox_100");
            // This runs on the disk thread, so a failure here reaches the test through io() as an
            // ExecutionException. getProducts filters by user name, so client-2's product is left
            // out.
            assertEquals(1, AppDataBase.getInstance().productDao().getProducts("client-1").size());
            // Looks up client-1's product by user name and price 9.99, which finds product a.
            return AppDataBase.getInstance().productDao().getTestProduct("client-1", 9.99);
        });
        assertEquals("sfox_100", p.getProductId());
        assertEquals(7.99, p.getDiscountPrice(), 0);
        assertEquals(100, p.getProductCount(), 0);
        assertEquals("100 SFOX", p.getTitle());
        assertEquals(1, p.getProductState());
        // client-2's only product was stored without the price 9.99, so the lookup by user and
        // price finds no row.
        assertNull(io(() -> AppDataBase.getInstance().productDao().getTestProduct("client-2", 9.99)));
    }

    @Test
    public void aPriceWithoutAProductReadsAsNoProduct() throws Exception {
        List<Product> seen = new ArrayList<>();
        // ReflectionHelpers builds the repository by reflection. obsSingleProduct(4.99) asks for a
        // price that no stored row holds.
        LiveData<Product> product = ReflectionHelpers.callConstructor(ProductRepository.class).obsSingleProduct(4.99);
        product.observeForever(seen::add);
        // Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper each
        // time. It stops as soon as one value has been seen.
        for (int i = 0; i < 100 && seen.isEmpty(); i++) {
            Thread.sleep(20); // Room queries on its own thread, then posts to the main looper
            ShadowLooper.idleMainLooper();
        }
        // Exactly one value arrives and it is null, so a missing product reads as null rather than
        // as no emission.
        assertEquals(Arrays.asList((Product) null), seen);
    }

    @Test
    public void registeredCallbacksRunWhenTheFileIsCreatedAndOpened() throws Exception {
        List<String> calls = new ArrayList<>();
        // Uses its own file, callbacks.db, so this database is built here and not taken from the
        // singleton. The callback records each hook in the order Room calls it.
        AppDataBase db = Room.databaseBuilder(app, AppDataBase.class, "callbacks.db").addCallback(new RoomDatabase.Callback() {
            @Override
            public void onCreate(SupportSQLiteDatabase d) {
                calls.add("create");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase d) {
                calls.add("open");
            }
        }).build();
        // Room opens the file lazily. Getting the writable database, off the main thread, is what
        // triggers onCreate and then onOpen.
        io(() -> db.getOpenHelper().getWritableDatabase());
        // Closes the extra database before asserting, so it does not stay open after the test.
        db.close();
        assertEquals(Arrays.asList("create", "open"), calls);
    }
}
