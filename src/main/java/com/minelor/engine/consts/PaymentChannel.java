package com.minelor.engine.consts;

/**
 * The channels a store order can come through: the Google Play store that the market links open,
 * and the Tencent payment (TXPAY) that the TXPAY.txt start marker selects.
 */
public enum PaymentChannel {
    GOOGLE_PLAY, TXPAY
}
