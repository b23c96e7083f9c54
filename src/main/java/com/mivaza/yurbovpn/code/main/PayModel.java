/*
 * Sends the purchase requests for a pay screen: create an order, verify a purchase, load the plans
 * and start the free trial. Each request is built with HttpManager's request builder from a path
 * and parameters. It is then executed with a callback that carries a tag, so the view can tell
 * which request a result belongs to.
 */
package com.mivaza.yurbovpn.code.main;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.helper.http.HttpManager;

/**
 * Each call sends an asynchronous request to its path. The method string names the callback that
 * receives the result.
 */
public class PayModel extends BaseModel implements PayContract {
    @Override
    public void startPay(String productId) {
        // The plain RequestCallback has no data class, so the order data reaches the view as
        // parsed, tagged createOrder, through BaseModel.dispatchResponse.
        HttpManager.api()
                .newRequest()
                .path("/pay/create")
                .param("product_id", productId)
                .build()
                .execute(new RequestCallback("createOrder"));
    }

    @Override
    public void verifyPay(String orderNo, String receipt, String signData) {
        // The order number, receipt and signature are sent together. On success, VerifyPayCallback
        // replaces the stored user and cookie.
        HttpManager.api()
                .newRequest()
                .path("/pay/verify")
                .param("order_no", orderNo)
                .param("receipt", receipt)
                .param("sign_data", signData)
                .build()
                .execute(new VerifyPayCallback(this, "verifyPay", UserEnitity.class));
    }

    @Override
    public void loadPayList() {
        HttpManager.api()
                .newRequest()
                .path("/pay/config")
                .build()
                .execute(new PayConfigCallback(this, "getPays"));
    }

    @Override
    public void startTrial() {
        // The response is parsed as UserEnitity, and TryUseCallback logs that user in.
        HttpManager.api()
                .newRequest()
                .path("/start_free_use")
                .build()
                .execute(new TryUseCallback(this, "startTryUse", UserEnitity.class));
    }
}
