package com.mivaza.yurbovpn.code.main;

import com.valnorex.basiclib.mvp.BasePresenter;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.helper.http.HttpHelper;

/**
 * Each call sends an asynchronous request to its path. The method string names the callback that
 * receives the result.
 */
public class PayPresenter extends BasePresenter implements PayContract {
    @Override
    public void startPay(String productId) {
        HttpHelper.getInstance()
                .newRequest()
                .path("/pay/create")
                .addParam("product_id", productId)
                .build()
                .enqueue(new RequestCallback("createOrder"));
    }

    @Override
    public void verifyPay(String orderNo, String receipt, String signData) {
        // The order number, receipt and signature are sent together. On success, VerifyPayCallback
        // replaces the stored user and cookie.
        HttpHelper.getInstance()
                .newRequest()
                .path("/pay/verify")
                .addParam("order_no", orderNo)
                .addParam("receipt", receipt)
                .addParam("sign_data", signData)
                .build()
                .enqueue(new VerifyPayCallback(this, "verifyPay", UserEnitity.class));
    }

    @Override
    public void loadPayList() {
        HttpHelper.getInstance()
                .newRequest()
                .path("/pay/config")
                .build()
                .enqueue(new PayConfigCallback(this, "getPays"));
    }

    @Override
    public void startTrial() {
        // The response is parsed as UserEnitity, and TryUseCallback logs that user in.
        HttpHelper.getInstance()
                .newRequest()
                .path("/start_free_use")
                .build()
                .enqueue(new TryUseCallback(this, "startTryUse", UserEnitity.class));
    }
}
