/*
 * Declares the payment and trial requests that the pay page sends to its presenter.
 */
package com.mivaza.yurbovpn.code.main;

public interface PayContract {


    void startPay(String payId);

    void verifyPay(String orderNo, String rcpt, String sign);

    void loadPayList();

    void startTrial();
}
