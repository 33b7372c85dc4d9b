/*
 * Runs a full session from the security centre. The payment password is set there, and the intent
 * the success screen starts opens MarketActivity. Two buys and a sell are placed on the tabs, and
 * after each one the ExchangeApi wallet, the shown balance and the history's finished list are
 * checked against the book's prices.
 */
package cc.lanrolix.client.bourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.MarketActivity;
import cc.lanrolix.client.activity.SecurityActivity;
import cc.lanrolix.client.fragment.BuyFragment;
import cc.lanrolix.client.fragment.HistoryOrderFragment;
import cc.lanrolix.client.fragment.SellFragment;

import org.junit.Test;

/**
 * The exchange's job as its user reaches it: the payment password set in the security centre, its
 * "Go to the exchange", then two buys on the same tab and a sell, matched by the exchange against
 * its book, listed in the order history, paid out of and into the wallet.
 */
public class BourseTradeTest extends BourseTestBase {

    /**
     * The finished-orders page; call it only while the order history is shown.
     */
    private static HistoryOrderFragment finished(MarketActivity activity) {
        return page(activity, HistoryOrderFragment.class);
    }

    @Test
    public void fromTheSecurityCentreTwoBuysAndASellAreMatchedListedAndPaid() {
        signIn(USER);
        SecurityActivity security = openSecurity();
        // Each step of the centre is found by its fragment tag and driven by a tap or typed
        // digits, ending on the success screen whose second button starts the exchange.
        tap(page(security, "SecurityCenterFragment"), R.id.btn_pay_pwd);
        type(page(security, "SetPayPwdFragment-Setup"), PAY_PASSWORD);
        tap(page(security, "SSuccessFragment"), android.R.id.button2);
        // The activity the centre started is taken from the shadow application and handed to
        // startMarket, which also creates ChannelService.
        MarketActivity activity = startMarket(shadowOf(app).getNextStartedActivity());
        BuyFragment buy = tab(activity, BuyFragment.class);
        // Waits for both sides of the book and for the wallet before placing an order, so the form
        // acts on loaded data.
        waitFor("the order book", () -> rows(buy.requireView(), R.id.recycler_sell) == 3
                && rows(buy.requireView(), R.id.recycler_buy) == 2);
        waitFor("the wallet", () -> text(buy.requireView(), R.id.tv_avabilable).contains("12.5"));

        placeOrder(activity, buy, "2.5", "4", PAY_PASSWORD);
        waitFor("the order history", () -> history(activity) != null);
        // 4 NU at the best price, 2.4: the maker's order is used up and leaves the book
        assertEquals(12.5 - 9.6, wallet().availableSfox, 1e-9);
        // The 4 NU bought bring the NU balance to 304.
        assertEquals(304, wallet().availableNu, 1e-9);
        waitFor("the bought order listed", () -> rows(finished(activity).requireView(), R.id.recycler_view) == 2);

        navigateUp(history(activity));
        waitFor("the exchange again", () -> history(activity) == null);
        // The used-up sell order leaves the book, so two rows remain, with "Sell 1" at the top.
        waitFor("the used-up order gone", () -> rows(buy.requireView(), R.id.recycler_sell) == 2);
        View top = ((RecyclerView) buy.requireView().findViewById(R.id.recycler_sell)).getLayoutManager().findViewByPosition(0);
        assertEquals("Sell 1", text(top, R.id.tv_nickname));
        // 12.5 − 9.6 = 2.9 is shown as available before the second buy.
        waitFor("the wallet paid", () -> text(buy.requireView(), R.id.tv_avabilable).contains("2.9"));
        // 1 at 2.5 costs 2.5 and leaves 0.4 available.
        placeOrder(activity, buy, "2.5", "1", PAY_PASSWORD);
        waitFor("the order history", () -> history(activity) != null);
        assertEquals(12.5 - 9.6 - 2.5, wallet().availableSfox, 1e-9);
        waitFor("the second buy listed", () -> rows(finished(activity).requireView(), R.id.recycler_view) == 3);

        navigateUp(history(activity));
        SellFragment sell = tab(activity, SellFragment.class);
        // Selling 10 at 2 brings 20, so 0.4 + 20 = 20.4 is available, and NU falls from 305 to
        // 295.
        placeOrder(activity, sell, "2", "10", PAY_PASSWORD);
        waitFor("the order history", () -> history(activity) != null);
        assertEquals(12.5 - 9.6 - 2.5 + 20, wallet().availableSfox, 1e-9);
        waitFor("the wallet paid", () -> text(sell.requireView(), R.id.tv_avabilable).contains("20.4"));
        assertEquals(295, wallet().availableNu, 1e-9);
        waitFor("all orders listed", () -> rows(finished(activity).requireView(), R.id.recycler_view) == 4);
        View first = ((RecyclerView) finished(activity).requireView()
                .findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1);
        // Position 1 is the first order row of the finished list, and its icon view must carry
        // text.
        assertTrue(text(first, android.R.id.icon).length() > 0);
    }
}
