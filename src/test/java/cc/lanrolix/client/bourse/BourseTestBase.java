package cc.lanrolix.client.bourse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.MarketActivity;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.MarketRepository;
import cc.lanrolix.client.fragment.BourseFragment;
import cc.lanrolix.client.fragment.PaymentPasswordFragment;
import cc.lanrolix.client.network.NetworkMonitor;
import cc.lanrolix.client.service.ChannelService;
import cc.lanrolix.client.socket.EventBus;
import cc.lanrolix.client.viewModel.HomeViewModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ExchangeApi;
import stubs.server.SecurityApi;

/**
 * The exchange as its user reaches it: signed in with a bound e-mail and a payment password (the
 * security centre's account 10001 on the stand-in server), the exchange's socket opened by
 * ChannelService as its start() starts it, then MarketActivity, whose layout holds BourseFragment.
 */
public abstract class BourseTestBase extends AppTestBase {
    static final String USER = "10001";
    static final String PAY_PASSWORD = "123456";

    protected ActivityController<MarketActivity> market;

    @Before
    public void signedInWithPaymentPassword() throws Exception {
        forgetSingleton(MarketRepository.class, "INSTANCE");
        JSONObject account = SecurityApi.user(USER);
        account.put("payPassword", PAY_PASSWORD);
        UserInfo.setIdentityInfo(app, new JSONObject().put("loginType", "login_mail").put("clientId", USER)
                .put("userToken", account.getString("userToken")).put("bindMail", account.getString("mail"))
                .put("hasPayPassword", true).toString());
        UserInfo.IdentityInfo.getInstance().clearInstance();
        ChannelService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ChannelService.class, started).create().startCommand(0, 1);
    }

    @After
    public void closeSocket() throws Exception {
        if (market != null) market.pause().stop().destroy();
        EventBus.getInstance().disconnect();
        EventBus.getInstance().client = null;
        NetworkMonitor.release();
        UserInfo.setIdentityInfo(app, "");
        UserInfo.IdentityInfo.getInstance().clearInstance();
        forgetSingleton(MarketRepository.class, "INSTANCE");
    }

    /** The app's singletons outlive a test in Robolectric's one sandbox; the next one starts afresh. */
    private static void forgetSingleton(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the main looper, the socket, the disk and the timers run until the condition holds (15 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * MarketActivity, with the old home screen's view model beside it (that screen is not in the
     * tree; it started the exchange): its balance subscription keeps the wallet's row.
     */
    protected MarketActivity openMarket() {
        market = Robolectric.buildActivity(MarketActivity.class).setup();
        new ViewModelProvider(market.get()).get(HomeViewModel.class).getIntegralInfo();
        return market.get();
    }

    protected static BourseFragment bourse(FragmentActivity activity) {
        return (BourseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.market);
    }

    /** The bourse's tab of this type (buy or sell). */
    protected static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
        for (Fragment f : bourse(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps the up arrow of a screen's toolbar. */
    protected static void navigateUp(Fragment screen) {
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
        View row = recycler.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        row.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order history laid over the exchange, while it is shown. */
    protected static Fragment history(FragmentActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("OrdersFragment");
        return shown != null && shown.isAdded() ? shown : null;
    }

    /** A tab (pending or finished orders) of the order history. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : history(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    protected static int rows(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills in the tab's form, taps its action, confirms, and types the payment password. */
    protected static void placeOrder(FragmentActivity activity, Fragment tab, String price, String amount, String password) {
        View form = tab.requireView();
        ((TextView) form.findViewById(R.id.et_price)).setText(price);
        ((TextView) form.findViewById(R.id.et_amount)).setText(amount);
        form.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typePassword(activity, password);
    }

    protected static void typePassword(FragmentActivity activity, String password) {
        PaymentPasswordFragment input = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaymentPasswordFragment) input = (PaymentPasswordFragment) f;
        }
        assertNotNull("no payment password entry", input);
        int[] keys = {R.id.btn_zore, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five,
                R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (char c : password.toCharArray()) {
            input.requireView().findViewById(keys[c - '0']).performClick();
        }
    }

    protected static ExchangeApi.Account wallet() {
        return ExchangeApi.current().account(USER);
    }
}
