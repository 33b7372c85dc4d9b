/*
 * Common setup for the exchange tests. USER's payment password is put on SecurityApi's record,
 * USER is signed in through SecurityTestBase, and MarketActivity is built with Robolectric. The
 * ChannelService the activity asks to start is then created by hand from that same intent. The
 * market and channel fields keep those controllers for tests and for the @After teardown. Static
 * helpers find fragments, count list rows, tap buttons and fill the order form and password,
 * running the main looper after each tap; MarketRepository's singleton is cleared before and after
 * every test.
 */
package cc.lanrolix.client.bourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.MarketActivity;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.fragment.BourseFragment;
import cc.lanrolix.client.fragment.PaymentPasswordFragment;
import cc.lanrolix.client.network.NetworkMonitor;
import cc.lanrolix.client.security.SecurityTestBase;
import cc.lanrolix.client.service.ChannelService;
import cc.lanrolix.client.socket.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubs.server.ExchangeApi;
import stubs.server.SecurityApi;

/**
 * The exchange as its user reaches it: the security centre's account 10001 on the stand-in server
 * (a bound e-mail), signed in as the security tests sign it in, then MarketActivity (its layout
 * holds BourseFragment) from the intent the centre starts it with; MarketActivity starts
 * ChannelService, which the system here creates as it would.
 */
public abstract class BourseTestBase extends SecurityTestBase {
    /**
     * The account id used in SecurityApi and ExchangeApi; onlyOrder and wallet look up records by
     * this string.
     */
    static final String USER = "10001";
    /**
     * Stored by openMarket and typed by the tests that expect an order to go through.
     */
    static final String PAY_PASSWORD = "123456";

    /**
     * Set by startMarket and destroyed by closeSocket when non-null; a test that destroys it
     * itself sets it to null so teardown skips it.
     */
    protected ActivityController<MarketActivity> market;
    /**
     * Created by startMarket from the intent MarketActivity sends; closeSocket does not destroy
     * it.
     */
    protected ServiceController<ChannelService> channel;

    @Before
    public void forgetTheWallet() throws Exception {
        // Clears the repository's static instance, so no wallet or orders from an earlier test are
        // shown.
        forgetSingleton(MarketRepository.class, "INSTANCE");
    }

    @After
    public void closeSocket() throws Exception {
        // The activity is torn down first, then the socket is closed and EventBus's client is set
        // to null, and the network monitor is released last.
        if (market != null) market.pause().stop().destroy();
        EventBus.getInstance().disconnect();
        EventBus.getInstance().client = null;
        NetworkMonitor.release();
        forgetSingleton(MarketRepository.class, "INSTANCE");
    }

    /** The app's singletons outlive a test in Robolectric's one sandbox; the next one starts afresh. */
    private static void forgetSingleton(Class<?> type, String field) throws Exception {
        // getDeclaredField also reaches a private field, and setAccessible allows the write; the
        // null target works only because the field is static.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signed in with a payment password, the exchange opened as the security centre opens it. */
    protected MarketActivity openMarket() throws Exception {
        // The password goes on the account's record before sign-in, so the app finds it already
        // set.
        SecurityApi.user(USER).put("payPassword", PAY_PASSWORD);
        signIn(USER);
        return startMarket(new Intent(app, MarketActivity.class));
    }

    /** MarketActivity from the intent that starts it; the service it starts, created as the system would. */
    protected MarketActivity startMarket(Intent intent) {
        // setup() takes the activity through create, start and resume. Robolectric does not create
        // started services itself, so the next started service is checked to be ChannelService and
        // built from that intent with one start command.
        market = Robolectric.buildActivity(MarketActivity.class, intent).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChannelService.class.getName(), started.getComponent().getClassName());
        channel = Robolectric.buildService(ChannelService.class, started).create().startCommand(0, 1);
        return market.get();
    }

    protected static BourseFragment bourse(FragmentActivity activity) {
        // The cast assumes the layout's R.id.market fragment is a BourseFragment and fails
        // otherwise.
        return (BourseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.market);
    }

    /** The bourse's tab of this type (buy or sell). */
    protected static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
        // Returns the first child fragment of the type and fails the test instead of returning
        // null.
        for (Fragment f : bourse(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps the up arrow of a screen's toolbar. */
    protected static void navigateUp(Fragment screen) {
        // The first ImageButton in the toolbar is taken as the up arrow.
        ViewGroup toolbar = screen.requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no up arrow");
    }

    /** Taps the action button (recall, delete) of the list's row at this position. */
    protected static void tapRowAction(Fragment list, int position) {
        RecyclerView recycler = list.requireView().findViewById(R.id.recycler_view);
        // findViewByPosition finds only rows that are laid out, so the row must be on screen; a
        // missing row fails with its position in the message.
        View row = recycler.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        row.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order history laid over the exchange, while it is shown. */
    protected static Fragment history(FragmentActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("OrdersFragment");
        // A fragment the manager still holds but that is no longer added counts as gone, so
        // waiting for null sees the history closed.
        return shown != null && shown.isAdded() ? shown : null;
    }

    /** A tab (pending or finished orders) of the order history. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Calls history without a null check, so it may be used only while the history is shown.
        for (Fragment f : history(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    protected static int rows(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        // Gives 0 until the list has an adapter, so a wait on a count can begin before the list is
        // filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Fills in the tab's form, taps its action, confirms, and types the payment password. */
    protected static void placeOrder(FragmentActivity activity, Fragment tab, String price, String amount, String password) {
        View form = tab.requireView();
        ((TextView) form.findViewById(R.id.et_price)).setText(price);
        ((TextView) form.findViewById(R.id.et_amount)).setText(amount);
        form.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is the latest dialog after the tap; its positive button leads to the
        // payment password entry.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typePassword(activity, password);
    }

    protected static void typePassword(FragmentActivity activity, String password) {
        PaymentPasswordFragment input = null;
        // If several PaymentPasswordFragments exist, the last one in the manager's list is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaymentPasswordFragment) input = (PaymentPasswordFragment) f;
        }
        assertNotNull("no payment password entry", input);
        type(input.requireView(), password);
    }

    protected static ExchangeApi.Account wallet() {
        // Read afresh on every call, so tests see the balances after each trade.
        return ExchangeApi.current().account(USER);
    }
}
