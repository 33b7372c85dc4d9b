/*
 * Stand-in for the purchases Google Play in-app billing (IAB v3) reports as owned; see IabHelper.
 */
package cc.lanrolix.client.bill;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    Inventory(List<Purchase> owned) {
        purchases.addAll(owned);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    void erasePurchase(Purchase purchase) {
        purchases.remove(purchase);
    }
}
