/*
 * Base activity for pages that serve as a presenter's view. onCreate creates the event receiver
 * and takes its content from createContentView(), or from the layout id when that returns null. It
 * hands the content to the page container and then runs immersion, initTopBar() and initPage() in
 * that order. Presenters are kept per class in a map. Receivers are unregistered in onDestroy, and
 * permission results go on to SysAppHelper.
 */
package com.valnorex.framework.view.activity.base;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;

import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.mvp.Presenter;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.helper.sysapp.SysAppHelper;
import com.valnorex.framework.view.layout.TopBarLayout;
import com.valnorex.framework.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A page activity that is a presenter's view: content from createContentView() or getLayoutId(),
 * an optional top bar, a loading dialog and in-app events.
 */
public abstract class AbsActivity<P extends Presenter> extends AbsPageActivity implements BaseView, View.OnClickListener {

    protected TopBarLayout topBar;
    protected LoadingDialog loadingDialog;
    private boolean loadingEnabled = true;
    /**
     * Presenters keyed by class; the map and this view are handed to Presenter.obtain.
     */
    private final Map<Class<?>, Presenter> presenters = new HashMap<>();
    private EventReceiver eventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initPage(), so subclasses can register receivers and send events from it.
        eventReceiver = new EventReceiver(this);
        View content = createContentView();
        // A view from createContentView() wins over a layout id; -1, the default of getLayoutId(),
        // means no layout.
        if (content == null && getLayoutId() != -1) content = getLayoutInflater().inflate(getLayoutId(), null);
        setPageContent(content);
        setImmersive(isImmersiveEnabled());
        initTopBar();
        initPage();
    }

    @Override
    protected void onDestroy() {
        // Every receiver registered through this activity is removed before it is destroyed.
        eventReceiver.unregisterAll();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        // Looks up the class this activity gives as its Presenter type argument and returns the
        // presenter for that class.
        return (P) getPresenter((Class<Presenter>) Presenter.findTypeArgument(getClass(), Presenter.class));
    }

    public <T extends Presenter> T getPresenter(Class<T> cls) {
        return Presenter.obtain(presenters, cls, this);
    }

    protected View createContentView() {
        return null;
    }

    protected int getLayoutId() {
        return -1;
    }

    /**
     * Called once the content and the top bar are in place.
     */
    public abstract void initPage();

    protected void initTopBar() {
    }

    /**
     * Shows or hides the activity's own title bar; pages bring their own.
     */
    protected void updateTopBar(boolean visible) {
        if (topBar != null) topBar.setTitlebarVisible(visible);
    }

    /**
     * Whether the activity runs immersive (read back through isImmersive()).
     */
    protected boolean isImmersiveEnabled() {
        return true;
    }

    protected boolean isBackHidden() {
        return false;
    }

    public boolean isStatusBarLight() {
        return true;
    }

    protected boolean isDarkStatusBar() {
        // Derived from isStatusBarLight(), so overriding that method flips both.
        return !isStatusBarLight();
    }

    @Override
    public void onClick(View v) {
        if (topBar != null && v.getId() == topBar.getBackId()) onBackPressed();
    }

    @Override
    public void showLoading() {
        // disableLoading() suppresses only the next showLoading(): that call switches loading back
        // on and returns without showing anything.
        if (!loadingEnabled) {
            loadingEnabled = true;
            return;
        }
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        // The dialog is created once and reused; a call while it is already showing does nothing.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void disableLoading() {
        loadingEnabled = false;
    }

    @Override
    public void onRequestSuccess(HttpRspBean response) {
    }

    @Override
    public void onRequestFailed(HttpRspBean response) {
        // A failed request shows a toast with the response's message by default; success and error
        // do nothing unless a subclass overrides them.
        ToastUtils.show(response.getMsg());
    }

    @Override
    public void onRequestError(HttpRspBean response) {
    }

    public void registerReceiver(String event, BroadcastReceiver receiver) {
        eventReceiver.registerReceiver(event, receiver);
    }

    public void sendEvent(String event) {
        eventReceiver.sendEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SysAppHelper delivers the result only to a helper that was created for this activity.
        SysAppHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
