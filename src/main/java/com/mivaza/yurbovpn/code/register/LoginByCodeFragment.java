/*
 * Email-and-password screen on the shared register_fragment layout, opened in single-task mode
 * with swipe-back turned off. Each resume looks up the two inputs and the enter button, and hiding
 * the page attaches this fragment as the button's click listener. A click checks that both fields
 * are filled and shows a toast for the first empty one. A failed "loginByCode" request still leads
 * on to MainFragment.
 */
package com.mivaza.yurbovpn.code.register;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.KeyboardUtils;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.view.activity.base.LAUNCH_MODE;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.base.BaseMvpFragment;
import com.mivaza.yurbovpn.code.main.MainFragment;

public class LoginByCodeFragment extends BaseMvpFragment<RegisterPresenter> {
    private EditText emailInput;
    private TextView submitButton;
    private EditText passwordInput;

    @Override
    protected LAUNCH_MODE getLaunchMode() {
        return LAUNCH_MODE.SINGLE_TASK;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == this.submitButton) {
            // The email is checked first, so with both fields empty only the email toast shows;
            // unlike RegisterFragment, there is no format check here.
            if (TextUtils.isEmpty(this.emailInput.getText().toString())) {
                ToastUtils.show("Please enter the email");
            } else if (TextUtils.isEmpty(this.passwordInput.getText().toString())) {
                ToastUtils.show("Please enter the password");
            }
        }
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onPageHidden() {
        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void onPageResumed() {
        // The views are looked up on every resume, so the fields refer to the layout's current
        // views.
        this.emailInput = findView(R.id.edtEmail);
        this.submitButton = findView(R.id.tvEnter);
        this.passwordInput = findView(R.id.edtPwd);
    }

    @Override
    public void onPageShown() {
        KeyboardUtils.showKeyboard(this.emailInput);
    }

    @Override
    public void onRequestError(HttpRspBean baseData) {
        super.onRequestError(baseData);
        // On a failed loginByCode request the page stops listening for EVENT_UPDATE_USER_INFO and
        // opens MainFragment; other tags get only the base error handling.
        if (baseData.getReqTag().equals("loginByCode")) {
            unregisterReceiver("EVENT_UPDATE_USER_INFO");
            startPageWithBuilder(MainFragment.class);
        }
    }
}
