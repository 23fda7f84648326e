/*
 * Holds the data for one store order: ids, user, payment channel, item name, serial number,
 * success and closed flags, and create and close dates. It is a plain holder with a getter and
 * setter per field and no validation, so callers decide which fields are filled and when. Setters
 * can change any field at any time; nothing ties one field to another.
 */
package com.minelor.engine.utils.store;

import com.minelor.engine.consts.PaymentChannel;

public  class OrderInfo {
    private String orderId;
    private String itemId;
    private String userName;
    private PaymentChannel paymentChannel;
    private String itemName;
    /**
     * Only the setter fills serialNum; neither constructor takes it, so it stays "" until a caller
     * sets it.
     */
    private String serialNum;
    private boolean isSucceeded = false;
    private boolean isClosed = false;
    /**
     * createDate and closeDate are plain strings; no format is parsed or checked anywhere in this
     * class.
     */
    private String createDate = "";
    private String closeDate = "";

    /**
     * Every String field except itemId starts as "", and both flags start false. itemId and
     * paymentChannel stay null, so callers of getItemId and getPaymentChannel must handle null.
     */
    public OrderInfo() {
        orderId = "";
        userName = "";
        itemName = "";
        serialNum = "";
        isSucceeded = false;
        isClosed = false;
        createDate = "";
        closeDate = "";
    }

    /**
     * The arguments are stored as given, with no null or empty check. Watch the parameter order:
     * userName comes before orderId, and both are Strings, so swapping them still compiles.
     */
    public OrderInfo(String userName, String orderId, String itemId, PaymentChannel paymentChannel) {
        itemName = "";
        serialNum = "";
        isSucceeded = false;
        isClosed = false;
        createDate = "";
        closeDate = "";
        this.userName = userName;
        this.orderId = orderId;
        this.itemId = itemId;
        this.paymentChannel = paymentChannel;
    }

    @Override
    public String toString() {
        // An unset paymentChannel shows as "null". itemId is not included, and the text ends with
        // a newline.
        return String.format("orderId: %s, itemName: %s, userName: %s, paymentChannel: %s, serialNum: %s, isSuccessed: %s, isClosed: %s, createDate: %s, closeDate: %s \n", orderId, itemName, userName, paymentChannel, serialNum, isSucceeded, isClosed, createDate, closeDate);
    }

    //////////////////////////////////////////////////////////////////////
    // getters / setters
    public String getCloseDate() {
        return closeDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getOrderId() {
        return orderId;
    }

    public PaymentChannel getPaymentChannel() {
        return paymentChannel;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isSucceeded() {
        return isSucceeded;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    /**
     * setClosed and setSucceeded are independent: closing an order neither marks it succeeded nor
     * sets closeDate, so callers must update those fields themselves.
     */
    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentChannel(PaymentChannel paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
