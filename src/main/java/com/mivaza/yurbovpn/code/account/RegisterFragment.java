/*
 * Email login page: collects an email and password, checks them locally and sends them through
 * AccountPresenter.login, whose model stores the session on success. When a response tagged
 * "login" reaches onRequestError, the page broadcasts EVENT_UPDATE_USER_INFO and opens
 * MainFragment.
 */
package com.mivaza.yurbovpn.code.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.KeyboardUtils;
import com.valnorex.basiclib.utilcode.util.RegexUtils;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.view.activity.base.LAUNCH_MODE;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.base.BaseMvpFragment;
import com.mivaza.yurbovpn.code.main.MainFragment;

/**
 * 邮箱账号登录
 */
public class RegisterFragment extends BaseMvpFragment<AccountPresenter> {


    private EditText emailField;
    private EditText passwordField;
    private TextView enterView;

    @Override
    public void onRequestError(HttpRspBean rspModel) {
        super.onRequestError(rspModel);
        // Only the "login" tag leads on to MainFragment. Other tags get just the base handling.
        if (rspModel.getReqTag().equals("login")) {
            sendEvent("EVENT_UPDATE_USER_INFO");
            startPageWithBuilder(MainFragment.class);
        }
    }

    @Override
    public void onPageShown() {
        // The keyboard opens on the email field each time the page is shown.
        KeyboardUtils.showKeyboard(emailField);
    }






    @Override
    public void initViews() {
        emailField = findView(R.id.edtEmail);
        enterView = findView(R.id.tvEnter);
        passwordField = findView(R.id.edtPwd);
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
            // The checks run in order and stop at the first failure: empty email, then bad format,
            // then empty password.
            String email = emailField.getText().toString();
            if (TextUtils.isEmpty(email)) {
                ToastUtils.show("Please enter the email");
                return;
            }

            if (!RegexUtils.isEmail(email)) {
                ToastUtils.show("Email format incorrect");
                return;
            }
            String password = passwordField.getText().toString();
            // isEmpty does not trim, so a password made only of spaces passes and is sent as
            // typed.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show("Please enter the password");
                return;
            }
            // The presenter shows loading before the request goes out.
            getPresenter().login(email,password);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_fragment;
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
