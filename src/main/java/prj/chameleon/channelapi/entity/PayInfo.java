/*
 * A single PayInfo lives for the whole process. It is made on the first getInstance call and kept
 * in the static instance. Setters overwrite its fields in place, so every reader sees the last
 * order written, and no method here clears it between orders.
 */
package prj.chameleon.channelapi.entity;

/**
 * Shared holder for the order being paid, read by observers on pay events.
 */
public class PayInfo {

    private String orderID;

    private String productID;

    private String productName;

    /**
     * 商品数量
     */
    private int count;

    /**
     * 支付金额
     */
    private int amount;

    /**
     * The strings stay null and count and amount stay 0 until their setters run.
     */
    private String payType;

    /**
     * Null until the first getInstance call.
     */
    private static PayInfo instance;

    /**
     * Private, so every caller shares the object that getInstance returns.
     */
    private PayInfo(){}

    public static PayInfo getInstance(){
        if(instance == null){
            instance = new PayInfo();
        }
        return instance;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
