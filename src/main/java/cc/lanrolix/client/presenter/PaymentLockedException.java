/*
 * Unchecked exception with a fixed message that carries the remaining lock time as a long.
 */
package cc.lanrolix.client.presenter;

public class PaymentLockedException extends RuntimeException {

    public final long remainLockTime;

    public PaymentLockedException(long remainLockTime) {
        super("Your payment password already locked.");
        this.remainLockTime = remainLockTime;
    }
}
