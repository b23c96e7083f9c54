/*
 * Registration screen that reuses the register_fragment layout and relabels its button "Register".
 * Each resume looks up the inputs, and hiding the page attaches the click listener. A click
 * validates the email before the password and sends the request through RegisterPresenter only
 * when both pass. A failed "register" request still moves on to MainFragment.
 */
package com.mivaza.yurbovpn.code.register;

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

public class RegisterFragment extends BaseMvpFragment<RegisterPresenter> {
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
            // Checks run in order: empty email, then email format, then empty password, then
            // length; only the first failure shows a toast.
            String emailAddress = this.emailInput.getText().toString();
            if (TextUtils.isEmpty(emailAddress)) {
                ToastUtils.show("Please enter the email");
            } else if (!RegexUtils.isEmail(emailAddress)) {
                ToastUtils.show("Email format incorrect");
            } else {
                String password = this.passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show("Please enter the password");
                } else if (password.length() < 6) {
                    ToastUtils.show("Password must be at least 6 characters");
                } else {
                    // Reached only with a non-empty email that matches RegexUtils.isEmail and a
                    // password of 6 or more characters. The presenter shows loading, and
                    // RegisterModel posts to /accounts/bind under the tag "register".
                    getPresenter().bindEmail(emailAddress, password);
                }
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
    public void onPageCreated() {
        // The shared layout is relabelled so that this screen's button reads "Register".
        this.submitButton.setText("Register");
    }

    @Override
    public void onPageHidden() {
        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void onPageResumed() {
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
        // A failed register request removes the EVENT_UPDATE_USER_INFO receiver and still opens
        // MainFragment.
        if (baseData.getReqTag().equals("register")) {
            unregisterReceiver("EVENT_UPDATE_USER_INFO");
            startPageWithBuilder(MainFragment.class);
        }
    }
}
