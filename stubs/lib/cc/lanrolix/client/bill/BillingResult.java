/*
 * Stand-in for the result type of Google Play in-app billing (IAB v3) that the older purchase flow
 * uses; see IabHelper.
 */
package cc.lanrolix.client.bill;

public class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
