/*
 * Presenter for the pay screen: each action shows the view's loading state and then hands the
 * request, with its arguments unchanged, to PayModel.
 */
package com.mivaza.yurbovpn.code.main;

import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.Presenter;

public class PayPresenter extends Presenter<PayModel,BaseView> implements PayContract{

    @Override
    public void startPay(String payId) {
        getView().showLoading();
        getModel().startPay(payId);
    }

    @Override
    public void verifyPay(String orderNo,String rcpt, String sign) {
        getView().showLoading();
        getModel().verifyPay(orderNo,rcpt,sign);
    }

    @Override
    public void loadPayList() {
        getView().showLoading();
        getModel().loadPayList();
    }


    @Override
    public void startTrial() {
        getView().showLoading();
        getModel().startTrial();
    }


}
