/*
 * Plain mutable holder for one order row, with a getter and setter per field and no checks or
 * derived values.
 */
package cc.lanrolix.client.data;

/**
 * A row of the `market_order` table (MarketDao_Impl): an order of the exchange's order book.
 */
public class MarketOrder {

    private long uid;
    private long orderId;
    private String source;
    private String type;
    private String side;
    /**
     * createTime and finishTime are longs copied as given; nothing here sets or checks their unit.
     */
    private long createTime;
    private long finishTime;
    /**
     * price and dealMoney are doubles, while amount, left, dealStock and dealFee are floats with
     * about seven significant digits. An amount of 1234567.89, for example, is held as
     * 1234567.875.
     */
    private double price;
    private float amount;
    private float left;
    private float dealStock;
    private double dealMoney;
    private float dealFee;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getDealStock() {
        return dealStock;
    }

    public void setDealStock(float dealStock) {
        this.dealStock = dealStock;
    }

    public double getDealMoney() {
        return dealMoney;
    }

    public void setDealMoney(double dealMoney) {
        this.dealMoney = dealMoney;
    }

    public float getDealFee() {
        return dealFee;
    }

    public void setDealFee(float dealFee) {
        this.dealFee = dealFee;
    }
}
