/*
 * Request callback for a PayModel call that parses the response data into a PayEntity with
 * JsonUtils before the base success handling receives it.
 */
package com.mivaza.yurbovpn.code.main;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.common.JsonUtils;
import com.valnorex.framework.app.PayEntity;

class PayConfigCallback extends BaseModel.RequestCallback {
    PayConfigCallback(PayModel model, String method) {
        model.super(method);

    }

    @Override
    public void onSuccess(HttpRspBean rsp) {
        rsp.setData(JsonUtils.fromJson(rsp.getData(), PayEntity.class));
        super.onSuccess(rsp);
    }
}
