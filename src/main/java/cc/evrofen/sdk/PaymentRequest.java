/*
 * Pairs a PaymentProgress with an index to name one request within a payment, and reports that
 * request's outcome to native code as an error or as a success with string arguments. Both report
 * paths read the engine and progress handles from the progress at call time, so whatever handle
 * the progress holds then is the one sent.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

import org.json.JSONObject;

@Keep
public final class PaymentRequest {
    public final PaymentProgress progress;
    public final int idx;

    @NotNull
    public final PaymentProgress getProgress() {
        return this.progress;
    }

    @NotNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.progress);
        builder.append(", req-idx=");
        // Prints the progress's own toString followed by the index, for example "7: order=,
        // product=gold, req-idx=2".
        builder.append(this.idx);
        return builder.toString();
    }

    public final void setError(@NotNull Error error) {
        setError(this.progress.get_android_engine$engine_release(), this.progress.get_payment_progress$engine_release(), this.idx, error);
    }

    public final native void setError(long engine, long progress, int index, Error error);

    private final native void setSuccess(long engine, long progress, int index, String args);

    public final void setSuccess(@NotNull Map<String, String> map) {
        String json = null;
        long engine = this.progress.get_android_engine$engine_release();
        long progressHandle = this.progress.get_payment_progress$engine_release();
        int index = this.idx;
        if (!map.isEmpty()) {
            // An empty map is sent as null rather than "{}". A map such as {id=42} is sent as the
            // JSON text {"id":"42"}.
            json = new JSONObject((Map<?, ?>) map).toString();
        }
        setSuccess(engine, progressHandle, index, json);
    }

    public PaymentRequest(@NotNull PaymentProgress paymentProgress, int index) {
        this.progress = paymentProgress;
        this.idx = index;
    }
}
