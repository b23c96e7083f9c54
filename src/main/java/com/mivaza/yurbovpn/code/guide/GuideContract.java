/*
 * Startup requests that GuideModel performs and GuidePresenter forwards.
 */
package com.mivaza.yurbovpn.code.guide;

import android.content.Context;

public interface GuideContract {
    void activate();

    void fetchAppConfig();

    void fetchUserInfo(Context context);

    void loginDevice();
}
