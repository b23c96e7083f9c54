/*
 * Agreement page: a WebView shows the agreement URL from the stored config, and the enter button
 * accepts it and routes on. A stored VIP user goes to MainFragment, and so does any stored user
 * when AppEnv reports payment as skipped. When no user is stored, or the user is not VIP and
 * payment is not skipped, the button opens PayFragment.
 */
package com.mivaza.yurbovpn.code.account;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.view.activity.base.LAUNCH_MODE;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.app.AppEnv;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.base.BaseMvpFragment;
import com.mivaza.yurbovpn.code.main.MainFragment;
import com.mivaza.yurbovpn.code.main.PayFragment;

/**
 * 用户协议
 */
public class ProtocolFragment extends BaseMvpFragment<AccountPresenter> {

    private WebView protocolView;
    private TextView enterView;

    @Override
    public void onPageShown() {
        // The URL is loaded on every show rather than once at creation, so it always uses the
        // config stored at that moment.
        protocolView.loadUrl(UserSession.getConfig().getAgreement());
    }

    @Override
    public void onPageCreated() {
        // Transparent, so the layout behind shows through the WebView.
        protocolView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void initViews() {
        enterView = findView(R.id.edtEnter);
        protocolView = findView(R.id.webProtocol);
    }

    @Override
    public void initListeners() {
        enterView.setOnClickListener(this);
    }

    @Override
    protected LAUNCH_MODE getLaunchMode() {
        return LAUNCH_MODE.SINGLE_TASK;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == enterView) {
            // Entering accepts the agreement, so later launches skip this page.
            UserSession.setFirstLogin(false);
            // For example: is_vip 1 goes to Main, and is_vip 0 with payment skipped also goes to
            // Main. is_vip 0 without the skip goes to Pay, and so does having no stored user, even
            // when payment is skipped.
            if (UserStore.getUser() != null && (UserStore.getUser().getIs_vip() == 1 || AppEnv.isPaymentSkipped())) {
                startPageWithBuilder(MainFragment.class);
            }else {
                startPageWithBuilder(PayFragment.class);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.protocol_fragment;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }
}
