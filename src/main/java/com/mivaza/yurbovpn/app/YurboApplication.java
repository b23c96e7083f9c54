/*
 * Prepares the process before any screen runs: first the utilities, then a default API host, then
 * the network setup.
 */
package com.mivaza.yurbovpn.app;

import android.app.Application;
import android.text.TextUtils;

import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.code.NetworkConfig;

public class YurboApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The utilities and the key-value store work on this context.
        AppUtils.init(this);
        // A host that is already stored is kept; the built-in api_host string only fills an empty
        // setting.
        if (TextUtils.isEmpty(UserSession.getCurHostUrl())) {
            UserSession.setCurHostUrl(getString(R.string.api_host));
        }
        NetworkConfig.init();
        NetworkConfig.initHttp();
    }
}
