package cc.lanrolix.client.bourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.MarketActivity;
import cc.lanrolix.client.fragment.BuyFragment;
import cc.lanrolix.client.fragment.HistoryOrderFragment;
import cc.lanrolix.client.fragment.OrderHistoryFragment;
import cc.lanrolix.client.fragment.SellFragment;

import org.junit.Test;

/**
 * The exchange's job: a buy and a sell placed on BourseFragment in MarketActivity, matched by the
 * exchange against its book, listed in the order history, paid out of and into the wallet.
 */
public class BourseTradeTest extends BourseTestBase {

    private static HistoryOrderFragment finished(MarketActivity activity) {
        return page(activity, HistoryOrderFragment.class);
    }

    @Test
    public void buyAndSellAreMatchedListedAndPaid() {
        walletRow();
        MarketActivity activity = openMarket();
        BuyFragment buy = tab(activity, BuyFragment.class);
        waitUntil("the order book", () -> rows(buy.requireView(), R.id.recycler_sell) == 3
                && rows(buy.requireView(), R.id.recycler_buy) == 2);
        waitUntil("the wallet", () -> text(buy.requireView(), R.id.tv_avabilable).contains("12.5"));

        placeOrder(activity, buy, "2.5", "4", PAY_PASSWORD);
        waitUntil("the order history", () -> history(activity) != null);
        // 4 NU at the best price, 2.4: the maker's order is used up and leaves the book
        assertEquals(12.5 - 9.6, wallet().availableSfox, 1e-9);
        assertEquals(304, wallet().availableNu, 1e-9);
        waitUntil("the bought order listed", () -> rows(finished(activity).requireView(), R.id.recycler_view) == 2);

        navigateUp(history(activity));
        waitUntil("the exchange again", () -> history(activity) == null);
        waitUntil("the used-up order gone", () -> rows(buy.requireView(), R.id.recycler_sell) == 2);
        SellFragment sell = tab(activity, SellFragment.class);
        placeOrder(activity, sell, "2", "10", PAY_PASSWORD);
        waitUntil("the order history", () -> history(activity) != null);
        assertEquals(12.5 - 9.6 + 20, wallet().availableSfox, 1e-9);
        assertEquals(294, wallet().availableNu, 1e-9);
        waitUntil("both orders listed", () -> rows(finished(activity).requireView(), R.id.recycler_view) == 3);
        View first = ((androidx.recyclerview.widget.RecyclerView) finished(activity).requireView()
                .findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1);
        assertTrue(text(first, android.R.id.icon).length() > 0);
    }
}
