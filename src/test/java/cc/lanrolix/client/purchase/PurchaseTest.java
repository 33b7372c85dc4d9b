/*
 * Runs MissionViewModel's Google Play purchase flow the way its purchase screen wires it. A
 * willPay request goes to the server; its answer goes on the main thread to CheckPriceConsumer,
 * and any error goes to PayErrorConsumer. Both consumers push pay states into the model's
 * LiveData. buy records every state and stops at 4 or 2, or after 15 seconds, and the tests
 * compare the recorded sequences. No Play billing is available here, so even a confirmed price
 * ends without a purchase.
 */
package cc.lanrolix.client.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.api.ApiClient;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.model.PayResponse;
import cc.lanrolix.client.viewModel.CheckPriceConsumer;
import cc.lanrolix.client.viewModel.MissionViewModel;
import cc.lanrolix.client.viewModel.PayErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ExchangeApi;
import stubs.server.StubServer;

/**
 * The Google Play purchase flow of MissionViewModel as its purchase screen runs it: the price is
 * checked on the server (climb/v2/googlePay/willPay), then Play billing is asked; there is no Play
 * billing here (the stand-in answers unpaid), so the flow ends without a purchase.
 */
public class PurchaseTest extends AppTestBase {

    /**
     * A fresh FragmentActivity owns the ViewModel and serves as the consumers' context.
     */
    private List<Integer> buy(String product, double price) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MissionViewModel model = new ViewModelProvider(activity).get(MissionViewModel.class);
        // A new LiveData is set before observing, so only states from this call are recorded.
        model.setPayState(new MutableLiveData<>());
        List<Integer> states = new ArrayList<>();
        model.getPayState().observeForever(states::add);
        // Results are observed on the main thread, which only runs when the loop below idles the
        // main looper.
        ApiClient.request(ExchangeApi.WILL_PAY_PATH.substring(1), new ApiClient.ResultTypeToken<>(PayResponse.CheckPrice.class),
                        new ApiClient.ParamsBody(MissionViewModel.Companion.buildWillPayJson(product, price).toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CheckPriceConsumer(model, price, activity, product), new PayErrorConsumer(model));
        // Polls for up to 15 s of wall time, idling the main looper in 20 ms steps so the
        // consumers get to run; stops once 4 or 2 appears.
        long end = System.currentTimeMillis() + 15000;
        while (!states.contains(4) && !states.contains(2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return states;
    }

    @Test
    public void purchaseEndsUnpaidWithoutPlayBilling() {
        // 9 checking, 1 price confirmed, then billing refuses: 9 and 4 (no payment made)
        assertEquals(Arrays.asList(9, 1, 9, 4), buy("sfox_100", 4.99));
        // Exactly one willPay request reached the server.
        assertEquals(1, StubServer.received(ExchangeApi.WILL_PAY_PATH).size());
        assertFalse(UserInfo.IdentityInfo.getInstance().isPurchased());
    }

    @Test
    public void priceTheServerDoesNotConfirmIsNotPassed() {
        // At 1.0 the server does not confirm the price, so state 1 never appears: 9, 9, 4.
        assertEquals(Arrays.asList(9, 9, 4), buy("sfox_100", 1.0));
    }
}
