package cc.evrofen.sdk;

import androidx.annotation.Keep;

import i.q.b.o;

public final class PaymentBackend {

    @Keep
    public final void paymentStart(PaymentRequest request) {
        if (request != null) {
            throw null;
        } else {
            o.j("request");
            throw null;
        }
    }

    @Keep
    public final void paymentCancel(PaymentRequest request) {
        if (request != null) {
            throw null;
        } else {
            o.j("request");
            throw null;
        }
    }

}
