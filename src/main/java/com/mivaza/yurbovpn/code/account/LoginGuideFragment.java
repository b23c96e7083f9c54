/*
 * Guide page that shows the account status and app version, plus buttons for an update check, the
 * home page and the help page. setupPage picks one of two states for the account button and tip
 * text from the stored user: a user with an email counts as logged in, and anything else counts as
 * logged out. Logout and update checks go through the shared service, and their tagged responses
 * come back through onRequestError. That handler refreshes the page after "logout" and decides on
 * the update dialog for "getAppUpdate". The two web buttons read their URLs from the config held
 * in UserSession.
 */
package com.mivaza.yurbovpn.code.account;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.helper.http.HttpManager;
import com.valnorex.framework.dialog.base.BaseDialog;
import com.valnorex.framework.view.activity.base.LAUNCH_MODE;
import com.valnorex.framework.view.activity.base.PageBuilder;
import com.valnorex.framework.view.widget.ColorTextView;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.base.BaseMvpFragment;
import com.mivaza.yurbovpn.code.common.enitity.AppUpdateEnitity;
import com.mivaza.yurbovpn.code.web.WebFragment;
import com.mivaza.yurbovpn.common.dialog.LoadingDialog;
import com.valnorex.framework.app.UserSession;

/**
 * 登陆引导页
 */
public class LoginGuideFragment extends BaseMvpFragment<AccountPresenter> {

    /**
     * These view fields are assigned in initViews, and onPageCreated, setupPage and initListeners
     * all rely on them being set.
     */
    private TextView accountView;
    private TextView updateView;
    private TextView webLinkView;
    private TextView questionView;
    private ColorTextView tipsView;
    private TextView versionView;

    /**
     * Rebuilds the account row from UserStore. It runs on creation and again after a logout
     * response, so it must handle both states.
     */
    private void setupPage() {
        UserEnitity user = UserStore.getUser();
        // A user object with an empty email still shows "Sign up for free", the same as having no
        // user at all.
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            accountView.setText("Logout");
            tipsView.setInitText("Account：");
            tipsView.appendColorText(user.getEmail(), Color.parseColor("#466AF6"));
        } else {
            accountView.setText("Sign up for free");
            tipsView.setInitText("Already have an account?？");
            tipsView.appendClickableText("login immediately", Color.parseColor("#466AF6"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the RegisterFragment in this package, the email login page. The
                    // account button's logged-out path instead opens the one in the register
                    // package.
                    startPageWithBuilder(RegisterFragment.class);
                }
            });
        }
    }


    /**
     * 显示更新提示框
     */
    private void showUpdateDialog(AppUpdateEnitity data) {
        // Without an activity no dialog can be built, so nothing is shown.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new LoadingDialog.Builder(activity)
                .setTitle(data.getTitle())
                .setContent(data.getContent())
                .setCancelText("Cancel")
                .setConfirmText("Update")
                .setListener(new BaseDialog.OnClickAdapter() {
                    @Override
                    public void onConfirm(View v, BaseDialog dialog) {
                        super.onConfirm(v, dialog);
                        if (activity == null) {
                            return;
                        }
                        // Confirming starts a foreground download of the URL given in the update
                        // response.
                        HttpManager.downloader(activity).setBackground(false).start(data.getUrl());
                    }
                }).create().show();
    }


    @Override
    public void onRequestError(HttpRspBean rspModel) {
        super.onRequestError(rspModel);
        // "logout" is the tag set by CommonModel.logout, which has already cleared the local user.
        // setupPage therefore switches to the logged-out text, and EVENT_LOGOUT tells other
        // listeners.
        if (rspModel.equalsTag("logout")) {
            setupPage();
            sendEvent("EVENT_LOGOUT");
        } else if (rspModel.equalsTag("getAppUpdate")) {
            AppUpdateEnitity data = rspModel.getData();
            // With can_update 0, or no data at all, only the toast appears. A value of 1 opens the
            // dialog.
            if (data == null || data.getCan_update()==0) {
                ToastUtils.show("Currently the latest version");
            } else {
                showUpdateDialog(data);
            }
        }
    }

    @Override
    public void onPageCreated() {
        // The version name comes from the installed package and is prefixed with "Version v".
        versionView.setText("Version v" + AppUtils.getAppVersionName());
        setupPage();
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void initViews() {
        accountView = findView(R.id.edtAccount);
        updateView = findView(R.id.edtUpdate);
        webLinkView = findView(R.id.edtWeb);
        questionView = findView(R.id.edtQustion);
        tipsView = findView(R.id.tvTips);
        versionView = findView(R.id.tvVersion);
    }

    @Override
    public void initListeners() {
        accountView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        webLinkView.setOnClickListener(this);
        questionView.setOnClickListener(this);
    }

    @Override
    protected LAUNCH_MODE getLaunchMode() {
        return LAUNCH_MODE.SINGLE_TASK;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button logs out or opens signup based on the same email test setupPage uses, so its
        // label and its action agree.
        if (v == accountView) {
            UserEnitity user = UserStore.getUser();
            if (user != null && !TextUtils.isEmpty(user.getEmail())) {
                new LoadingDialog.Builder(getContext())
                        .setTitle("Tips")
                        .setContent("Are you sure you want to logout?")
                        .setListener(new BaseDialog.OnClickAdapter() {
                            @Override
                            public void onConfirm(View v, BaseDialog dialog) {
                                super.onConfirm(v, dialog);
                                // Logout is sent only after the user confirms. Its response
                                // refreshes the page through onRequestError.
                                getService().logout();
                            }
                        }).create().show();
            } else {
                startPageWithBuilder(com.mivaza.yurbovpn.code.register.RegisterFragment.class);
            }
        } else if (v == updateView) {
            // Loading is shown before the check. The result arrives under the tag "getAppUpdate".
            showLoading();
            getService().checkAppUpdate();
        } else if (v == webLinkView) {
            try {
                // The URL comes from the config stored by ConfigCallback. Any exception while
                // reading it or opening the page ends in a toast instead of propagating.
                startPage(WebFragment.class, PageBuilder.create().addParam("url", UserSession.getConfig().getHome_page()));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("Operation failed");
            }
        } else if (v == questionView) {
            try {
                // The help page URL gets the same handling.
                startPage(WebFragment.class, PageBuilder.create().addParam("url", UserSession.getConfig().getProblem_page()));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("Operation failed");
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_guide_fragment;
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
