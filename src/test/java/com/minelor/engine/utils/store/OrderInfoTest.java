/*
 * Checks the text form of an order: each field follows its label in a fixed order, and the line
 * ends in a space and a newline.
 */
package com.minelor.engine.utils.store;

import static org.junit.Assert.assertEquals;

import com.minelor.engine.consts.PaymentChannel;

import org.junit.Test;

public class OrderInfoTest {
    @Test
    public void toStringDescribesOrder() {
        OrderInfo order = new OrderInfo("ann", "o-7", "gems_100", PaymentChannel.TXPAY);
        order.setItemName("100 gems");
        order.setSerialNum("S1");
        order.setSucceeded(true);
        order.setCreateDate("2024-01-02");
        assertEquals("orderId: o-7, itemName: 100 gems, userName: ann, paymentChannel: TXPAY, serialNum: S1, "
                + "isSuccessed: true, isClosed: false, createDate: 2024-01-02, closeDate:  \n", order.toString());
        // An order built with no arguments prints its text fields as empty rather than null,
        // prints the unset channel as null and prints both flags as false.
        assertEquals("orderId: , itemName: , userName: , paymentChannel: null, serialNum: , "
                + "isSuccessed: false, isClosed: false, createDate: , closeDate:  \n", new OrderInfo().toString());
    }
}
