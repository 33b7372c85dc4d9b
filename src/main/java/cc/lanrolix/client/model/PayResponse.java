/*
 * Groups two response shapes of the purchase flow as nested classes. Neither has setters or
 * constructors, so their fields are filled only by deserialization and read through getters.
 */
package cc.lanrolix.client.model;

/**
 * The server's answers in the Google Play purchase flow (climb/v2/googlePay/...).
 */
public class PayResponse {

    /** The price check before a purchase: "success" and the price the server expects. */
    public static class CheckPrice {
        private String state;
        /**
         * This is 0.0 unless the answer carries a price, because a double field starts at zero.
         */
        private double purchasePrice;

        public String getState() {
            return state;
        }

        public double getPurchasePrice() {
            return purchasePrice;
        }
    }

    /** The server's verdict on a reported purchase: "success" when it accepted it. */
    public static class CheckPayResult {
        private String state;

        public String getState() {
            return state;
        }
    }
}
