/*
 * Maps each row of the user_order table to one trading order: its id, source, type, side, creation
 * time, price, quantities, dealt money and fee. It also holds two per-row flags, action state and
 * unread-message state, plus an order state int. The class constants name the allowed type strings
 * and the flag values. String getters turn a null field into "", and toString yields only the
 * order id, so anything that prints an order shows just that number.
 */
package cc.lanrolix.client.data.source;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.annotation.NonNull;

/*
 * Description: 用户订单
 */

@Entity(tableName = "user_order")
public class UserOrder {

    /* 挂单类型 */
    public static final String TYPE_MARKET = "market";
    /**
     * These are the values of type. getType returns "" when unset, which matches neither
     * constant.
     */
    public static final String TYPE_LIMIT = "limit";
    /* 执行状态 */
    public static final int ACTION_STATE_PREPARE = 0;
    /**
     * A new UserOrder starts at ACTION_STATE_PREPARE through the actionState field initializer,
     * while one read from the table takes the stored column value instead.
     */
    public static final int ACTION_STATE_DOING = 1;
    /* 消息通知状态 */
    public static final int MSG_ALL_READ = 0;
    /**
     * These are the values of msgNotRead. That field has no initializer, so a freshly built order
     * holds 0, which equals MSG_ALL_READ.
     */
    public static final int MSG_NOT_ALL_READ = 1;

    /**
     * 订单所属用户uid
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    private long uid;
    /**
     * 交易id
     */
    @NonNull
    @ColumnInfo(name = "order_id")
    private long orderId;
    /**
     * 来源
     */
    @ColumnInfo(name = "source")
    private String source;
    /**
     * 订单类型, 限价（limit）或者市价单(market)
     */
    @ColumnInfo(name = "type")
    private String type;
    /**
     * 挂单方向
     */
    @ColumnInfo(name = "side")
    private String side;
    /**
     * 挂单时间
     */
    @ColumnInfo(name = "create_time")
    private long createTime;
    /**
     * 挂单价格
     */
    @ColumnInfo(name = "price")
    private double price;
    /**
     * sfox 数量
     */
    @ColumnInfo(name = "amount")
    private float amount;
    /**
     * 剩余的sfox 数量
     */
    @ColumnInfo(name = "left")
    private float left;
    /**
     * 已经成交的数量, sfox 量
     */
    @ColumnInfo(name = "deal_stock")
    private float dealStock;
    /**
     * 已经成交的金额
     */
    @ColumnInfo(name = "deal_money")
    private double dealMoney;
    /**
     * 手续费
     */
    @ColumnInfo(name = "deal_fee")
    private float dealFee;
    /**
     * 订单执行状态
     * 0 : 准备好
     * 1: 正在进行
     */
    @ColumnInfo(name = "action_state")
    private int actionState = ACTION_STATE_PREPARE;

    /**
     * 0:全部已读
     * 1:有一条或者多条没有读
     */
    @ColumnInfo(name = "msg_not_read")
    private int msgNotRead;

    /**
     * No named values for order_state exist in this class; a new object holds 0 until it is set.
     */
    @ColumnInfo(name = "order_state")
    private int orderState;

    public int getMsgNotRead() {
        return msgNotRead;
    }

    public void setMsgNotRead(int msgNotRead) {
        this.msgNotRead = msgNotRead;
    }

    /**
     * uid is the table's row key: 0 lets SQLite assign one. order_id is unique, so a second row
     * with the same order id replaces the first.
     */
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * orderId is a primitive long, so it can never be null and is 0 until set.
     */
    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * As with type and side, a null field is reported as "" but stays null in the object, so the
     * column is written as NULL.
     */
    public String getSource() {
        if (source == null) return "";
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        if (type == null) return "";
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSide() {
        if (side == null) return "";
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * amount, left, dealStock and dealFee are float, with about seven significant digits, while
     * price and dealMoney are double. For example, 1234567.89f is held as 1234567.875.
     */
    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * Each quantity is set on its own; nothing in this class derives left from amount and
     * dealStock.
     */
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

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    @Override
    public String toString() {
        // The leading "" forces string concatenation of the long, so an orderId of 42 becomes
        // "42".
        return "" + orderId;
    }
}
