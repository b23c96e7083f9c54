package com.mivaza.yurbovpn.code.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.app.AppConstants;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.helper.sysapp.SysAppHelper;
import com.valnorex.framework.helper.sysapp.listener.PermissionCallback;
import com.valnorex.framework.ui.permission.PermissionHelper;
import com.valnorex.framework.view.activity.base.PageBuilder;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.app.AppSettings;
import com.mivaza.yurbovpn.base.BaseMvpActivity;
import com.mivaza.yurbovpn.code.NetworkConfig;
import com.mivaza.yurbovpn.code.RootActivity;
import com.mivaza.yurbovpn.code.account.ProtocolFragment;
import com.mivaza.yurbovpn.code.main.MainFragment;
import com.mivaza.yurbovpn.code.main.PayFragment;

import java.util.ArrayList;

public class GuideActivity extends BaseMvpActivity<GuidePresenter> {
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * Guards the activate and config requests so they are sent on the first permission grant only,
     * even though onResume runs repeatedly.
     */
    private boolean isFirstLaunch = true;
    /**
     * Both the getAppConfig and the activate responses can start loginDevice. This flag makes sure
     * it is sent at most once.
     */
    private boolean hasNavigated = false;
    /**
     * Set once the "activate" answer has come, so a config answer after it can send loginDevice.
     */
    private boolean activated = false;

    @Override
    protected boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    public boolean isStatusBarLight() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Acts only on the last page and only when more than one page exists.
        if (viewPager != null && viewPager.getCurrentItem() == viewPager.getChildCount() - 1 && viewPager.getChildCount() > 1) {
            openPage(MainFragment.class);
        }
    }

    @Override
    public void initPage() {
        // Lets other screens close the guide by broadcasting this event name as spelled.
        registerReceiver("EVENT_CLOASE_GUIDE", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        });
    }

    @Override
    protected View createContentView() {
        viewPager = new ViewPager(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        viewPager.setLayoutParams(params);
        return viewPager;
    }

    @Override
    public void onRequestFailed(HttpRspBean baseData) {
        // A failed device login still navigates: ProtocolFragment on first login, MainFragment
        // otherwise. The pay check is skipped on this path.
        if (baseData.equalsTag("loginDevice")) {
            if (UserSession.isFirstLogin()) {
                openPage(ProtocolFragment.class);
            } else {
                openPage(MainFragment.class);
            }
        } else {
            ToastUtils.show(baseData.getMsg());
        }
    }

    @Override
    public void onRequestSuccess(HttpRspBean baseData) {
        super.onRequestSuccess(baseData);
        if (baseData.equalsTag("loginDevice")) {
            // First login goes to the protocol page. With no stored user, or is_vip not 1 and
            // no running trial (AppSettings.isVipActive()), it goes to PayFragment. Otherwise main.
            if (UserSession.isFirstLogin()) {
                openPage(ProtocolFragment.class);
            } else if (UserStore.getUser() == null || (UserStore.getUser().getIs_vip() != 1 && !AppSettings.isVipActive())) {
                openPage(PayFragment.class);
            } else {
                openPage(MainFragment.class);
            }
        } else if (baseData.equalsTag("getAppConfig")) {
            // The config path logs in when a cookie is stored or activate has already answered. The
            // activate path logs in only once the config exists. Whichever comes second logs in.
            if ((activated || !TextUtils.isEmpty(UserStore.getCookie())) && !hasNavigated) {
                hasNavigated = true;
                getPresenter().loginDevice();
            }
        } else if (baseData.equalsTag("activate")) {
            activated = true;
            if (UserSession.getConfig() != null && !hasNavigated) {
                hasNavigated = true;
                getPresenter().loginDevice();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the helper before the activity's own teardown.
        SysAppHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on the first resume of each launch, then on each resume until granted. Denial
        // closes the guide through the rationale click.
        if (isFirstLaunch || !PermissionHelper.isGranted()) {
            SysAppHelper.with(this).checkPermissions().onPermission(new PermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    // Settings load before activate, because activate builds its file path from
                    // getRootDir().
                    NetworkConfig.getCacheConfig().createDirs();
                    if (isFirstLaunch) {
                        getPresenter().activate();
                        getPresenter().fetchAppConfig();
                    }
                    isFirstLaunch = false;
                }

                @Override
                public void onDenied(String permission) {
                    PermissionHelper.showRationale(GuideActivity.this, "App needs storage permissions", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            });
        }
    }

    private void openPage(Class pageClass) {
        openRootPage(pageClass, new Bundle());
    }

    // Wraps the target page in a RootActivity launch
    private void openRootPage(Class pageClass, Bundle args) {
        // The target page rides in args under PAGE_BUILDER_KEY, and args are nested under
        // EXTRA_ARGS for RootActivity. Neither launch animates.
        args.putSerializable(AppConstants.PAGE_BUILDER_KEY, PageBuilder.create().targetCls(pageClass).isAnima(false));
        Bundle bundle = new Bundle();
        bundle.putBundle(AppConstants.EXTRA_ARGS, args);
        startPage(RootActivity.class, PageBuilder.create().bundleArg(bundle).isAnima(false));
    }
}
