/*
 * Plain mutable holder for one product row. ProductDao_Impl reads and writes it field by field,
 * and no checks are made on any value.
 */
package cc.lanrolix.client.data.source;

/**
 * A row of the `product` table (AppDataBase_Impl, MIGRATION_2_3): an in-app-purchase product of a user.
 */
public class ProductEntity {

    /**
     * ProductDao_Impl's insert binds this through nullif(?, 0), so the default 0 is written as
     * NULL rather than as 0.
     */
    private long uid;
    /**
     * The column every DAO select filters on: user_name must equal the argument the reader is
     * given.
     */
    private String userName;
    private String productId;
    private String productType;
    private String payType;
    private double productCount;
    private double discountPrice;
    /**
     * getSingleProduct and getTestProduct match this with price = ?, an exact comparison of
     * doubles. A search for 4.99 finds the row only if the stored value is exactly the same
     * double.
     */
    private double price;
    /**
     * Kept as a whole number, unlike price and discountPrice.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;
    /**
     * updateProductState sets this to 1 for the listed product ids; any other value comes from
     * what was inserted.
     */
    private int productState;
    private String spareData;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public double getProductCount() {
        return productCount;
    }

    public void setProductCount(double productCount) {
        this.productCount = productCount;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getProductState() {
        return productState;
    }

    public void setProductState(int productState) {
        this.productState = productState;
    }

    public String getSpareData() {
        return spareData;
    }

    public void setSpareData(String spareData) {
        this.spareData = spareData;
    }
}
