/*
 * A mutable bean with setters only. Each field keeps Java's default (null, 0.0 or false) until its
 * setter is called, so a product that is filled only in part carries those defaults for the fields
 * that were skipped.
 */
package cc.lanrolix.client.model;

/**
 * An in-app product as the purchase screens show it (ProductRepository fills it from its row).
 */
public class Product {
    private String productId, title, description, payType, productType;
    /**
     * productCount is a double like the two prices, so a fractional count is stored exactly as
     * given.
     */
    private double currentPrice, discountPrice, productCount;
    /**
     * The flag is stored apart from discountPrice; nothing here ties setting one to setting the
     * other.
     */
    private boolean discount;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProductCount(double productCount) {
        this.productCount = productCount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
