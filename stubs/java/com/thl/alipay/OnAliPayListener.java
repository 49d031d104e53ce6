// A stand-in for the Alipay helper's OnAliPayListener (com.thl.alipay): the result of a payment.
package com.thl.alipay;

public interface OnAliPayListener {
    void paySuccess();

    void payFailure(Exception e);
}
