/*
 * Stand-in for a Google Play in-app purchase record (IAB v3); see IabHelper. Only a test makes one.
 */
package cc.lanrolix.client.bill;

public class Purchase {
    public final String sku;
    public final String orderId;
    public final String token;
    public final String signature;

    public Purchase(String sku, String orderId, String token, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.signature = signature;
    }
}
