/*
 * Declares two @Keep entry points that take a PaymentRequest, one to start a payment and one to
 * cancel it. A null request is rejected through Kotlin's parameter check, which throws.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentBackend {

    @Keep
    public final void paymentStart(PaymentRequest request) {
        if (request != null) {
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(null, "request");
            throw null;
        }
    }

    @Keep
    public final void paymentCancel(PaymentRequest request) {
        if (request != null) {
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(null, "request");
            throw null;
        }
    }

}
