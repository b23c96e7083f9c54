/*
 * Fragment counterpart of the activity base. It styles the rlTopBar top bar the same way and shows
 * request failures and errors as toasts. It also reports page start and end to the analytics agent
 * under the fragment's class name. The back button is hidden for cached views; otherwise it is
 * shown with this fragment as its listener.
 */
package com.mivaza.yurbovpn.base;

import android.graphics.Color;
import android.view.View;

import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.mvp.Presenter;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.view.activity.base.TopBarFragment;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.code.service.CommonPresenter;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseMvpFragment<P extends Presenter> extends TopBarFragment<P> {

    private String pageName;

    {
        // Runs at construction, so pageName is the runtime subclass's canonical name; for an
        // anonymous or local class that name is null.
        pageName = this.getClass().getCanonicalName();
    }

    public CommonPresenter getService() {
        return getPresenter(CommonPresenter.class);
    }

    protected <T extends View> T findView(int id) {
        // Only valid once contentView has been inflated.
        return contentView.findViewById(id);
    }

    @Override
    public void onRequestError(HttpRspBean response) {
        ToastUtils.show(response.getMsg());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only top-level fragments report, so child fragments do not open page records of their
        // own; onResume uses the same check, which keeps starts and ends paired.
        if(getParentFragment()==null){
            MobclickAgent.onPageEnd(pageName);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(getParentFragment()==null){
            MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    protected void initViews() {
        topBar = contentView.findViewById(R.id.rlTopBar);
        if (topBar == null) {
            return;
        }
        topBar.init(getPageActivity(), true, isImmersiveEnabled());
        // 设置后退按钮
        topBar.setBackImg(R.drawable.dl_fhui);
        topBar.setBackgroundColor(Color.TRANSPARENT);
        topBar.setTitleColor(Color.WHITE);
        topBar.setRightTextColor(Color.WHITE);
        topBar.setTitleSize(17);
        topBar.refresh();
        if (isCacheView()) {
            topBar.setBackVisible(View.GONE);
        } else {
            topBar.setBackVisible(View.VISIBLE);
            topBar.setBackListener(this);
        }
    }

    @Override
    public void onRequestFailed(HttpRspBean response) {
        try {
            if (response.getMsg().contains("网络请求失败")) {
                response.setMsg("Network request failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.show(response.getMsg());
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (loadingDialog != null) {
            loadingDialog.setMessage("Loading...");
        }
    }

}
