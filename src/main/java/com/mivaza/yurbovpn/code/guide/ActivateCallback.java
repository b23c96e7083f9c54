/*
 * Handles a successful activate answer: it reads channel_code from the response data and, when
 * that is non-empty, writes it to the activation file path that GuideModel built and saves it in
 * UserStore, before handing the answer on.
 */
package com.mivaza.yurbovpn.code.guide;

import android.text.TextUtils;

import com.valnorex.basiclib.common.JsonUtils;
import com.valnorex.basiclib.mvp.BaseModel.RequestCallback;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.FileUtils;
import com.mivaza.yurbovpn.app.UserStore;

class ActivateCallback extends RequestCallback {
    final GuideModel model;
    final String activateFilePath;

    ActivateCallback(GuideModel model, String reqTag, Class responseCls, String activateFilePath) {
        model.super(reqTag, responseCls);
        this.model = model;
        this.activateFilePath = activateFilePath;
    }

    @Override
    public void onSuccess(HttpRspBean baseData) {
        String channelCode = JsonUtils.getString(baseData.getData(), "channel_code");
        // An empty or missing code leaves the file unwritten, so the next launch asks the server
        // again.
        if (!TextUtils.isEmpty(channelCode)) {
            FileUtils.writeText(this.activateFilePath, channelCode);
            UserStore.saveChannelCode(channelCode);
        }
        super.onSuccess(baseData);
    }
}
