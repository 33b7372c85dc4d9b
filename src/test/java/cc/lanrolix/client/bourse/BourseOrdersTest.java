/*
 * Drives MarketActivity through BourseTestBase's helpers and checks both the screens and
 * ExchangeApi's records of orders and wallet. Each test opens the market signed in as USER, waits
 * on the Buy tab for the 12.5 balance, and acts through taps and dialogs, running the main looper
 * after each tap so posted work finishes. Tests that depend on the socket close or reopen
 * EventBus's connection themselves and advance the looper clock to reach timeouts.
 */
package cc.lanrolix.client.bourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.MarketActivity;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.fragment.BuyFragment;
import cc.lanrolix.client.fragment.CurrentOrderFragment;
import cc.lanrolix.client.fragment.HistoryOrderFragment;
import cc.lanrolix.client.socket.EventBus;
import cc.lanrolix.client.socket.listener.MessageListener;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ExchangeApi;

/**
 * The order history's jobs (recall a pending order, delete a finished one) and the rules the trade
 * rests on: the payment password, the wallet check before anything is sent.
 */
public class BourseOrdersTest extends BourseTestBase {

    /**
     * Taps the positive button of the most recent dialog, which must be an AlertDialog, then runs
     * the main looper so the click's work is done before the test goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the exchange's socket and waits until its listeners hear of it. */
    private static void closeTheSocket() {
        // An AtomicBoolean, so a flag set in the listener is seen by the polling lambda whichever
        // thread calls onClose.
        AtomicBoolean closed = new AtomicBoolean();
        EventBus.getInstance().register(new MessageListener() {
            @Override
            public void onClose(int code) {
                closed.set(true);
            }
        });
        EventBus.getInstance().disconnect();
        waitFor("the socket closed", closed::get);
    }

    /** The Buy tab, once it shows the user's wallet. */
    private static BuyFragment buyTab(MarketActivity activity) {
        BuyFragment buy = tab(activity, BuyFragment.class);
        // Waits until the available balance shows 12.5, so later taps act on a loaded wallet.
        waitFor("the wallet", () -> text(buy.requireView(), R.id.tv_avabilable).contains("12.5"));
        return buy;
    }

    /**
     * Scans the exchange's orders for USER's. It returns null when there is none and fails on a
     * second one, because the assertion runs before that match is kept.
     */
    private static ExchangeApi.Order onlyOrder() {
        ExchangeApi.Order mine = null;
        for (ExchangeApi.Order o : ExchangeApi.current().orders()) {
            if (o.user.equals(USER)) {
                assertEquals("one order of the user", null, mine);
                mine = o;
            }
        }
        return mine;
    }

    @Test
    public void pendingOrderIsRecalledThenDeleted() throws Exception {
        MarketActivity activity = openMarket();
        BuyFragment buy = buyTab(activity);
        // A buy of 5 at price 1 ties up 5 of the 12.5, leaving 7.5 available. Nothing in the book
        // sells that low, so the order stays pending.
        placeOrder(activity, buy, "1", "5", PAY_PASSWORD);
        waitFor("the order history", () -> history(activity) != null);
        assertEquals("pending", onlyOrder().state);
        assertEquals(7.5, wallet().availableSfox, 1e-9);

        CurrentOrderFragment current = page(activity, CurrentOrderFragment.class);
        HistoryOrderFragment finished = page(activity, HistoryOrderFragment.class);
        // Row 0 is not an order, so one order makes two rows and sits at position 1, which is the
        // position tapRowAction is given.
        waitFor("the pending order listed", () -> rows(current.requireView(), R.id.recycler_view) == 2);
        tapRowAction(current, 1);
        confirm();
        waitFor("the order moved to the finished list", () -> rows(current.requireView(), R.id.recycler_view) == 1
                && rows(finished.requireView(), R.id.recycler_view) == 2);
        // The recall cancels the order and returns the 5 it held, back to 12.5.
        assertEquals("canceled", onlyOrder().state);
        assertEquals(12.5, wallet().availableSfox, 1e-9);

        tapRowAction(finished, 1);
        confirm();
        waitFor("the order deleted", () -> rows(finished.requireView(), R.id.recycler_view) == 1);
        // Deleting marks the order at the exchange rather than removing it, so onlyOrder still
        // finds it.
        assertTrue(onlyOrder().deleted);
    }

    @Test
    public void anEmptyListReloadsOnATapAndARefusedRecallIsShown() throws Exception {
        MarketActivity activity = openMarket();
        BuyFragment buy = buyTab(activity);
        placeOrder(activity, buy, "1", "5", PAY_PASSWORD);
        waitFor("the order history", () -> history(activity) != null);
        CurrentOrderFragment current = page(activity, CurrentOrderFragment.class);
        waitFor("the pending order listed", () -> rows(current.requireView(), R.id.recycler_view) == 2);
        // what signing out leaves on the device: no orders of the user
        MarketRepository.get().deleteUserData();
        View empty = current.requireView().findViewById(android.R.id.empty);
        waitFor("the empty list", () -> rows(current.requireView(), R.id.recycler_view) == 1 && empty.isShown());
        // The wiped list shows only its first row and the empty view; tapping that view fetches
        // again from the exchange, which still holds the order.
        empty.performClick();
        waitFor("the order fetched again", () -> rows(current.requireView(), R.id.recycler_view) == 2);

        // the order is used up at the exchange before the recall reaches it
        onlyOrder().state = "finished";
        // The recall goes out for an order the exchange already counts as finished, and the app
        // answers with the recall-failure toast.
        tapRowAction(current, 1);
        confirm();
        waitFor("the refusal", () -> activity.getString(R.string.orders_recall_fail_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSecondOrderIsNotFailedByTheFirstOnesTimer() throws Exception {
        MarketActivity activity = openMarket();
        BuyFragment buy = buyTab(activity);
        placeOrder(activity, buy, "1", "2", PAY_PASSWORD);
        waitFor("the order history", () -> history(activity) != null);
        // Notes the looper clock when the first order was placed; the loop below runs it to 10.5 s
        // past this mark.
        long firstTimer = SystemClock.uptimeMillis();
        navigateUp(history(activity));
        waitFor("the exchange again", () -> history(activity) == null);
        // With the socket closed, the second order cannot be sent and waits while the first
        // order's timer keeps running.
        closeTheSocket();
        // Moving the clock 4 s on starts the second order's timer later, so it has not run out
        // when the first one does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        placeOrder(activity, buy, "1", "3", PAY_PASSWORD);
        // the first order's time runs out while the second waits for the socket
        while (SystemClock.uptimeMillis() < firstTimer + 10500) {
            // The clock moves in 100 ms steps, with 20 ms of real sleep each, so work on other
            // threads keeps pace with it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Reconnecting lets the waiting second order go out; USER must then have two orders at the
        // exchange.
        EventBus.getInstance().connect();
        waitFor("the second order placed", () -> history(activity) != null);
        assertEquals(2, ExchangeApi.current().orders().stream().filter(o -> o.user.equals(USER)).count());
    }

    @Test
    public void aClosedExchangeStaysClosedWhenTheNetworkReturns() throws Exception {
        MarketActivity activity = openMarket();
        buyTab(activity);
        // The activity and the service are destroyed before the network callbacks fire, as when
        // the user has left the exchange.
        market.pause().stop().destroy();
        market = null;
        channel.destroy();
        AtomicBoolean opened = new AtomicBoolean();
        EventBus.getInstance().register(new MessageListener() {
            @Override
            public void onOpen() {
                opened.set(true);
            }
        });
        // Calls onAvailable on every callback registered with the shadow ConnectivityManager, as
        // the system does when a network comes up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // A real pause and then a run of the main looper give any reconnect time to happen before
        // the check that none opened the socket.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened.get());
    }

    @Test
    public void wrongPaymentPasswordPlacesNothingAndOffersReset() throws Exception {
        MarketActivity activity = openMarket();
        BuyFragment buy = buyTab(activity);
        // "111111" differs from the PAY_PASSWORD stored for USER, so the exchange refuses it.
        placeOrder(activity, buy, "2.5", "4", "111111");
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && messageOf((AlertDialog) ShadowDialog.getLatestDialog()).equals(activity.getString(R.string.bourse_pay_pwd_incorrect_message)));
        // No order reaches the exchange; confirming the refusal then adds the fragment tagged
        // IDVerifyGuideFragment.
        assertEquals(null, onlyOrder());
        confirm();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("IDVerifyGuideFragment"));
    }

    @Test
    public void longPressOnTheActionInvertsTheAccountChecks() throws Exception {
        MarketActivity activity = openMarket();
        View action = tab(activity, BuyFragment.class).requireView().findViewById(R.id.btn_action);
        // The long press comes first, so the tap runs with the checks already inverted.
        action.performLongClick();
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // signed in with an e-mail: in demo mode the account counts as a guest's
        assertEquals(activity.getString(R.string.bourse_nologin_message), messageOf((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    private static String messageOf(AlertDialog dialog) {
        // Gives "" when the dialog has no message view, so comparisons never meet a null.
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void buyBeyondTheWalletIsStoppedBeforeTheExchange() throws Exception {
        MarketActivity activity = openMarket();
        BuyFragment buy = buyTab(activity);
        ((android.widget.TextView) buy.requireView().findViewById(R.id.et_price)).setText("2.5");
        ((android.widget.TextView) buy.requireView().findViewById(R.id.et_amount)).setText("6");
        // 6 at 2.5 costs 15, above the 12.5 available. The app stops it with a toast, shows no
        // confirmation dialog and sends nothing to the exchange.
        buy.requireView().findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.bourse_not_enough_sfox_message), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ExchangeApi.current().orders().stream().noneMatch(o -> o.user.equals(USER)));
    }

    @Test
    public void refreshWithoutAnAnswerFailsWhenItsTimeIsUp() throws Exception {
        MarketActivity activity = openMarket();
        ((androidx.appcompat.widget.Toolbar) bourse(activity).requireView().findViewById(R.id.toolbar))
                .getMenu().performIdentifierAction(R.id.history, 0);
        waitFor("the order history", () -> history(activity) != null);
        CurrentOrderFragment current = page(activity, CurrentOrderFragment.class);
        closeTheSocket();
        // The refresh goes out with the socket closed, so only its timeout can end it.
        current.onRefresh();
        // The failure toast carries the code 1101 in parentheses after the string.
        String failure = activity.getString(R.string.orders_refresh_fail_message) + " (1101)";
        // the refresh waits 10 s for an answer: a second of the main looper's clock at a time
        for (int i = 0; i < 20 && !failure.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
    }
}
