/*
 * Stand-in for Google Play in-app billing (IAB v3): the IabHelper that binds the Play Store's
 * billing service (com.android.vending.billing.InAppBillingService.BIND) and talks to it over AIDL.
 * There is no Play Store here, so the service is a plain one in this process: it is reached only
 * where the device resolves that intent (a test installs it), it offers nothing for sale
 * (getBuyIntent answers 3, billing unavailable) and owns no purchase, so every purchase ends
 * unpaid. Only a test's own call (BillingService.addOwnedPurchase) gives it one.
 */
package cc.lanrolix.client.bill;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public final Context context;
    public boolean debugLog;
    public boolean setupDone;
    public boolean disposed;
    public ServiceConnection serviceConnection;
    public BillingService service;

    public final Object asyncInProgressLock = new Object();
    public boolean asyncInProgress;
    public boolean disposeAfterAsync;
    public String asyncOperation = "";

    public int requestCode;
    public OnPurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public void flagEndAsync() {
        synchronized (asyncInProgressLock) {
            asyncOperation = "";
            asyncInProgress = false;
            if (disposeAfterAsync) {
                try {
                    dispose();
                } catch (IabAsyncInProgressException ignored) {
                }
            }
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        synchronized (asyncInProgressLock) {
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
            }
        }
        if (serviceConnection != null && setupDone) {
            context.unbindService(serviceConnection);
        }
        setupDone = false;
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /** Consumes the purchases and hands back the inventory without them. */
    public Observable<Inventory> consume(List<Purchase> purchases, Inventory inventory) {
        return Observable.create(emitter -> {
            checkNotDisposed();
            checkSetupDone("consume");
            for (Purchase p : purchases) {
                int code = service.consumePurchase(3, context.getPackageName(), p.token);
                if (code != 0) {
                    emitter.tryOnError(new IllegalStateException("Error consuming sku " + p.sku + ": " + getResponseDesc(code)));
                    return;
                }
                if (inventory != null) inventory.erasePurchase(p);
            }
            emitter.onNext(inventory);
            emitter.onComplete();
        });
    }

    public static int getResponseCodeFromBundle(Bundle bundle) {
        Object o = bundle.get("RESPONSE_CODE");
        if (o == null) return 0;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        String[] desc = {"0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
                "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};
        return code >= 0 && code < desc.length ? desc[code] : code + ":Unknown IAB Helper Error";
    }

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Connects to the billing service; setup is done once it is there and supports in-app items. */
    public static class IabHelperServiceConnection implements ServiceConnection {
        private final IabHelper helper;
        private final OnSetupFinishedListener listener;

        public IabHelperServiceConnection(IabHelper helper, OnSetupFinishedListener listener) {
            this.helper = helper;
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (helper.disposed) return;
            // The binder is ignored and a new in-process BillingService is used instead, where the
            // Play Store's helper wraps the binder as its billing AIDL interface.
            helper.service = new BillingService();
            int code = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
            if (code != 0) {
                listener.onIabSetupFinished(new BillingResult(code, "Error checking for billing v3 support."));
                return;
            }
            helper.setupDone = true;
            listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            helper.service = null;
        }
    }

    /** Emits the inventory of owned in-app purchases. */
    public static class IabHelperInventoryEmitter implements ObservableOnSubscribe<Inventory> {
        private final IabHelper helper;

        public IabHelperInventoryEmitter(IabHelper helper) {
            this.helper = helper;
        }

        @Override
        public void subscribe(ObservableEmitter<Inventory> emitter) {
            helper.checkNotDisposed();
            helper.checkSetupDone("queryInventory");
            emitter.onNext(new Inventory(helper.service.getPurchases()));
            emitter.onComplete();
        }
    }

    /** The billing service's side, in this process: sells nothing, owns what a test gave it. */
    public static class BillingService {
        private static final List<Purchase> owned = new ArrayList<>();

        /** For tests only: the account now owns this purchase. */
        public static synchronized void addOwnedPurchase(Purchase purchase) {
            owned.add(purchase);
        }

        public static synchronized void reset() {
            owned.clear();
        }

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
            Bundle bundle = new Bundle();
            // Every item is answered with code 3, billing unavailable, and the arguments are
            // ignored; the Play Store answers an item on sale with code 0 and a BUY_INTENT
            // PendingIntent.
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }

        synchronized List<Purchase> getPurchases() {
            return new ArrayList<>(owned);
        }

        synchronized int consumePurchase(int apiVersion, String packageName, String token) {
            for (Purchase p : owned) {
                if (p.token.equals(token)) {
                    owned.remove(p);
                    return 0;
                }
            }
            return 8;
        }
    }
}
