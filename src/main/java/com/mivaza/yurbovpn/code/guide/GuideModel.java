/*
 * Issues the guide screen's startup requests through HttpManager, each with its own callback and
 * request tag: userinfo ("getUserInfo"), login ("loginDevice"), activate ("activate") and config
 * ("getAppConfig"). The callbacks store their results before passing the answer on, and
 * GuideActivity tells the answers apart by tag. Activation reuses a channel code saved in a file
 * under the cache root dir and asks the server only when that file gives no text.
 */
package com.mivaza.yurbovpn.code.guide;

import android.content.Context;
import android.text.TextUtils;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.basiclib.utilcode.util.FileUtils;
import com.valnorex.basiclib.utilcode.util.LogUtils;
import com.valnorex.framework.app.ConfigEnitity;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.helper.http.HttpManager;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.NetworkConfig;

public class GuideModel extends BaseModel implements GuideContract {
    @Override
    public void fetchUserInfo(Context context) {
        HttpManager.api().newRequest().path("/accounts/userinfo").build().execute(new UserInfoCallback(this, "getUserInfo", UserEnitity.class));
    }

    @Override
    public void loginDevice() {
        HttpManager.api().newRequest().path("/accounts/login").build().execute(new LoginDeviceCallback(this, "loginDevice", UserEnitity.class));
    }

    @Override
    public void activate() {
        String packageName = AppUtils.getPackageName();
        // The channel code is the part after the last dot of the package name. For example,
        // "a.b.c" gives lastIndexOf 3 and substring(4) = "c"; a name with no dot gives -1 + 1 = 0
        // and keeps the whole name.
        String channelCode = packageName.substring(packageName.lastIndexOf(".") + 1);
        // The file name ends with the channel code, so each package reads its own activation file.
        String filePath = NetworkConfig.getCacheConfig().getRootDir() + "/qy_system_activate_" + channelCode;
        String channelCodeFromFile = FileUtils.readText(filePath);
        LogUtils.debug("渠道文件名 == activateFilePath == " + filePath + " activate == " + channelCodeFromFile);
        // A channel code cached on storage skips the activation request
        if (!TextUtils.isEmpty(channelCodeFromFile)) {
            UserStore.saveChannelCode(channelCodeFromFile);
            // A made-up success bean tagged "activate" goes through dispatchResponse, so the view
            // takes its normal activate path as if the server had answered. ActivateCallback does
            // not run, so the file is not rewritten.
            HttpRspBean bean = HttpRspBean.getSudBean("");
            bean.setReqTag("activate");
            dispatchResponse(bean);
            return;
        }
        HttpManager.api().newRequest().path("/activate").build().execute(new ActivateCallback(this, "activate", String.class, filePath));
    }

    @Override
    public void fetchAppConfig() {
        HttpManager.api().newRequest().path("/config").build().execute(new ConfigCallback(this, "getAppConfig", ConfigEnitity.class));
    }
}
