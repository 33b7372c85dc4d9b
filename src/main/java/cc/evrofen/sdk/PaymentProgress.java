/*
 * Wraps one payment held by native code. Each instance carries an engine handle and a progress
 * handle, and each public getter or setter passes both to the private native method of the same
 * name. Native integers for order state, login type and state become enum constants by indexing
 * values(), so the native numbering must follow each enum's declaration order. go and payAgain
 * turn a nonzero native operation handle into an Operation and a zero handle into null. destory
 * releases the native progress once and leaves the handle at 0.
 */
package cc.evrofen.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class PaymentProgress {
    /**
     * Native engine handle, fixed at construction and passed first to every native call;
     * PaymentRequest reads it through get_android_engine$engine_release.
     */
    public final long _android_engine;
    /**
     * Native progress handle. It is not final because destory sets it to 0 and
     * set_payment_progress$engine_release can replace it.
     */
    public long _payment_progress;

    @NotNull
    @Override
    public String toString() {
        // Produces "localId: order=..., product=..." and prints an empty string for a null id, so
        // local id 7 with no order and product gold gives "7: order=, product=gold".
        StringBuilder builder = new StringBuilder();
        builder.append(getLocalId());
        builder.append(": order=");
        String orderId = getOrderId();
        if (orderId == null) {
            orderId = "";
        }
        builder.append(orderId);
        builder.append(", product=");
        String productId = getProductId();
        if (productId == null) {
            productId = "";
        }
        builder.append(productId);
        return builder.toString();
    }

    @NotNull
    public final OrderState getOrderState() {
        // The native int indexes OrderState.values() directly, so 5 reads as Success and 0 as
        // Unknown. A value outside 0..6 throws ArrayIndexOutOfBoundsException.
        return OrderState.values()[getOrderState(this._android_engine, this._payment_progress)];
    }

    public final void setProductId(@Nullable String productId) {
        setProductId(this._android_engine, this._payment_progress, productId);
    }

    @Nullable
    public final String getOrderId() {
        return getOrderId(this._android_engine, this._payment_progress);
    }

    public final void setPaymentPrice(@Nullable Price price) {
        setPaymentPrice(this._android_engine, this._payment_progress, price);
    }

    @NotNull
    public final User.LoginType getUserLoginType() {
        // The native int indexes User.LoginType.values(), so it has to stay within that enum's
        // range.
        return User.LoginType.values()[getUserLoginType(this._android_engine, this._payment_progress)];
    }

    @Nullable
    public final Operation go(boolean bool, @Nullable Activity activity) {
        // A zero handle means native code started no operation and yields null. Any other handle
        // is wrapped in an Operation that shares this engine handle.
        long go = go(this._android_engine, this._payment_progress, bool, activity);
        if (go == 0) {
            return null;
        }
        return new Operation(this._android_engine, go, true);
    }

    public final void setError(@NotNull Error error) {
        setError(this._android_engine, this._payment_progress, error);
    }

    @Nullable
    public final String getProductId() {
        return getProductId(this._android_engine, this._payment_progress);
    }

    /**
     * PaymentRequest reads the current progress handle through this accessor for its own native
     * calls, so a replaced or zeroed handle is what those calls receive.
     */
    public final long get_payment_progress$engine_release() {
        return this._payment_progress;
    }

    private final native int getLocalId(long engine, long progress);

    private final native Activity getOpActivity(long engine, long progress);

    @Nullable
    public final Activity getOpActivity() {
        return getOpActivity(this._android_engine, this._payment_progress);
    }

    private final native String getProductId(long engine, long progress);

    private final native String getPaymentChannel(long engine, long progress);

    private final native String getOrderId(long engine, long progress);

    private final native int getOrderState(long engine, long progress);

    private final native String getUserId(long engine, long progress);

    @Nullable
    public final String getUserId() {
        return getUserId(this._android_engine, this._payment_progress);
    }

    private final native int getUserLoginType(long engine, long progress);

    private final native Price getPaymentPrice(long engine, long progress);

    private final native String getPaymentChannelArg(long engine, long progress, String name);

    private final native int getState(long engine, long progress);

    @Nullable
    private final native Error getTempError(long engine, long progress);

    @Nullable
    private final native Error getOrderError(long engine, long progress);

    private final native boolean getClearOnComplete(long engine, long progress);

    private final native void setClearOnComplete(long engine, long progress, boolean clear);

    private final native UserOrder.ProductInfo getProductInfo(long engine, long progress);

    @Nullable
    private final native Error getUploadingOrderError(long engine, long progress);

    @Nullable
    public final Error getUploadingOrderError() {
        return getUploadingOrderError(this._android_engine, this._payment_progress);
    }

    @NotNull
    public final String getPaymentChannel() {
        return getPaymentChannel(this._android_engine, this._payment_progress);
    }

    /**
     * Replaces the handle without releasing the old one. Later native calls and destory use the
     * new value.
     */
    public final void set_payment_progress$engine_release(long progress) {
        this._payment_progress = progress;
    }

    public final long get_android_engine$engine_release() {
        return this._android_engine;
    }

    @Nullable
    public final Error getTempError() {
        return getTempError(this._android_engine, this._payment_progress);
    }

    @NotNull
    public final String getPaymentChannelArg(@NotNull String name) {
        return getPaymentChannelArg(this._android_engine, this._payment_progress, name);
    }

    @NotNull
    public final State getState() {
        // Native states map in declaration order, so 4 is Paying and 5 is Complete.
        return State.values()[getState(this._android_engine, this._payment_progress)];
    }

    @Nullable
    public final UserOrder.ProductInfo getProductInfo() {
        return getProductInfo(this._android_engine, this._payment_progress);
    }

    @Nullable
    public final Price getPaymentPrice() {
        return getPaymentPrice(this._android_engine, this._payment_progress);
    }

    @Nullable
    public final Error getOrderError() {
        return getOrderError(this._android_engine, this._payment_progress);
    }

    /**
     * Declaration order is the mapping getOrderState relies on, and inserting or reordering
     * constants changes how existing native values are read.
     */
    @Keep
    public enum OrderState {
        Unknown,
        Preparing,
        PendingTech,
        PendingTransaction,
        PendingPayment,
        Success,
        Fail
    }

    public final void setClearOnComplete(boolean clear) {
        setClearOnComplete(this._android_engine, this._payment_progress, clear);
    }

    public final boolean getClearOnComplete() {
        return getClearOnComplete(this._android_engine, this._payment_progress);
    }

    public final void setPaymentInfoByChannel(@Nullable String info) {
        setPaymentInfoByChannel(this._android_engine, this._payment_progress, info);
    }

    @Nullable
    public final Operation payAgain(@Nullable Activity activity) {
        // This follows the same rule as go: zero gives null, and any other handle becomes an
        // Operation on this engine.
        long payAgain = payAgain(this._android_engine, this._payment_progress, activity);
        if (payAgain == 0) {
            return null;
        }
        return new Operation(this._android_engine, payAgain, true);
    }

    /**
     * Declaration order is the mapping getState relies on, from Init at 0 to Complete at 5.
     */
    @Keep
    public enum State {
        Init,
        Syncing,
        Commiting,
        WaitingData,
        Paying,
        Complete
    }

    public final int getLocalId() {
        return getLocalId(this._android_engine, this._payment_progress);
    }

    private final native long go(long engine, long progress, boolean bool, Activity activity);

    private final native long payAgain(long engine, long progress, Activity activity);

    private final native void setPaymentInfoByChannel(long engine, long progress, String info);

    private final native void setError(long engine, long progress, Error error);

    private final native void destory(long engine, long progress);

    private final native void setProductId(long engine, long progress, String productId);

    private final native void setPaymentPrice(long engine, long progress, Price price);

    /**
     * Both handles are stored as given. Nothing checks that either one is nonzero.
     */
    public PaymentProgress(long engine, long progress) {
        this._android_engine = engine;
        this._payment_progress = progress;
    }

    public final void destory() {
        // The handle is read once and zeroed after the native release. A second destory call then
        // sees 0 and does nothing, so the native progress is released at most once through this
        // path.
        long progress = this._payment_progress;
        if (progress != 0) {
            destory(this._android_engine, progress);
            this._payment_progress = 0;
        }
    }
}
