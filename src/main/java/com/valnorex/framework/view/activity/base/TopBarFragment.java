/*
 * Base page fragment that builds its view, can wrap it in an edge swipe-back panel, and decides
 * when onPageShown should run. Visibility reaches it from onHiddenChanged, setUserVisibleHint,
 * onResume and onStop, and the ends of enter and exit animations. All of these funnel into
 * setPageShown or listenPageShown, which update visibleToUser and call dispatchPageShown. The
 * flags readyToShow, pendingShow, visibleToUser and pageShown are shared by these paths, and
 * readyToShow stays false while an enter animation runs or a 100 ms settle delay is pending, so
 * nothing is shown mid-transition. It also routes back presses through nested pages, shows a
 * loading dialog and holds a result listener.
 */
package com.valnorex.framework.view.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.valnorex.basiclib.mvp.Presenter;
import com.valnorex.basiclib.utilcode.util.DeviceUtils;
import com.valnorex.basiclib.utilcode.util.FragmentUtils;
import com.valnorex.basiclib.utilcode.util.KeyboardUtils;
import com.valnorex.basiclib.utilcode.util.LogUtils;
import com.valnorex.framework.app.AppConstants;
import com.valnorex.framework.cache.CacheConfig;
import com.valnorex.framework.view.activity.base.PageBuilder.AnimaListener;
import com.valnorex.framework.view.activity.base.PageBuilder.ResultListener;
import com.valnorex.framework.view.layout.TopBarLayout;
import com.valnorex.framework.widget.dialog.LoadingDialog;
import com.githang.statusbar.StatusBarCompat;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.List;

public abstract class TopBarFragment<P extends Presenter> extends NavigableFragment<P> implements PageLifecycle, View.OnClickListener, FragmentUtils.BackPressListener{
    protected TopBarLayout topBar;
    /**
     * Must stay true for dispatchPageShown to fire onPageShown.
     */
    protected boolean animEnabled = true;
    private SlidrInterface slidrInterface;
    protected LoadingDialog loadingDialog;
    private AnimaListener animaListener;
    /**
     * Set to true only in dispatchPageShown and never cleared in this class, so onPageShown runs
     * at most once unless a subclass resets it; it also decides whether later hint or hidden
     * changes go through setPageShown.
     */
    protected boolean pageShown = false;
    /**
     * False while an enter animation runs or the settle delay is pending; setPageShown and
     * dispatchPageShown do nothing until it is true again.
     */
    private boolean readyToShow = true;
    /**
     * Gate for self-driven calls (controlChildren false): such a show goes through only after a
     * parent-driven show, or an earlier self-driven hide, has set this.
     */
    private boolean pendingShow = false;
    /**
     * Whether the page should count as visible now; updateVisibility writes it and
     * dispatchPageShown reads it.
     */
    private boolean visibleToUser = false;
    private ResultListener resultListener;
    protected boolean loadingEnabled = true;
    /**
     * Stays -1 unless setRequestResultListener supplies a code, and is the value deliverResult
     * reports.
     */
    private int requestCode = -1;
    private static final String HIDDEN_STATE_KEY = "STATE_SAVE_IS_HIDDEN";
    protected View contentView;

    /**
     * Runs 100 ms after listenPageShown; both the direct dispatchPageShown and the one inside
     * updateVisibility check pageShown, so only the first can fire onPageShown.
     */
    private Runnable delayedShowTask = new Runnable() {
        @Override
        public void run() {
            // 设置准备好显示
            readyToShow = true;
            // 检查是否需要显示页面
            dispatchPageShown();
            updateVisibility(visibleToUser);
        }
    };


    /**
     * Combines the flag with Fragment.isVisible(), which also requires the fragment to be added
     * and not hidden, with its view attached and visible.
     */
    public boolean isVisibleNow() {
        return visibleToUser && this.isVisible();
    }

    public void markVisibleToUser() {
        visibleToUser = true;
        dispatchPageShown();
    }


    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Enter end: the page becomes ready, the activity stops animating, and this page and
            // its visible children are shown as a parent-driven change.
            if (msg.what == AppConstants.MSG_ENTER_ANIM_END) {
                readyToShow = true;//初次动画开始才对用户开头，createView必然发生在动画开始之前
                if (getPageActivity() != null) getPageActivity().animating = false;
                setPageShown(true, true);
            } else if (msg.what == AppConstants.MSG_EXIT_ANIM_END) {
                // Exit end: onPageExited(true) is called only when this fragment is not the
                // activity's top fragment.
                if (getPageActivity() != null) {
                    getPageActivity().animating = false;
                    boolean gotoLauncher = getPageActivity().isTopFragment(TopBarFragment.this);
                    if (!gotoLauncher) getPageActivity().onPageExited(true);
                }

            }
        }
    };

    private void dispatchPageShown() {

        // All six conditions must hold; for example, a page whose view is built but whose 100 ms
        // settle delay has not run yet has readyToShow false and returns here.
        boolean needShowNow = visibleToUser && !pageShown && isAdded() && animEnabled && contentView != null && readyToShow;

        if (!needShowNow) return;
        // onPageHidden runs right before onPageShown on the first show.
        onPageHidden();
        onPageShown();
        // 确保不会被重复调用
        pageShown = true;

    }

    /**
     * The order is fixed: views are initialised, then onPageResumed runs, then onPageCreated.
     */
    private void setupPage() {

        initViews();
        onPageResumed();
        onPageCreated();

    }


    protected SlidrPosition getSlidrPosition() {
        return SlidrPosition.LEFT;
    }

    protected boolean interceptBackPress() {
        return false;
    }

    @Override
    public boolean onBackPressed() {

        // A hidden or detached page returns false at once.
        if (!isVisibleNow()) return false;

        List<Fragment> fragments = FragmentUtils.getFragments(getChildFragmentManager());
        if (fragments == null || fragments.size() == 0) return interceptBackPress();

        for (Fragment fragment : fragments) {// 检查子 Fragment（优先处理栈内的 TopBarFragment）
            if (fragment instanceof TopBarFragment) {
                TopBarFragment child = (TopBarFragment) fragment;
                if (child.isVisibleNow()) {
                    // The first visible child decides through its own interceptBackPress; that
                    // child's own children are not consulted.
                    return child.interceptBackPress();
                }
            }
        }

        // 没有可见的子 Fragment 时，由自己处理
        return interceptBackPress();

    }


    //创建contentView，如果子类不希望使用布局创建，可以重写此方法来创建
    protected View createContentView(){
        return null;
    }


    //id获取控件实例
    protected abstract void initViews();

    protected boolean isAnimated() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back view is handled, and the keyboard is hidden before going back.
        if (topBar != null && v.getId() == topBar.getBackId()) {
            KeyboardUtils.hideSoftInput(getPageActivity());
            goBack();
        }
    }

    protected TopBarLayout getTopBarLayout() {

        // Nested pages share the parent page's bar and top-level pages use the AbsActivity's bar;
        // otherwise the result is null.
        if (getParentFragment() != null && getParentFragment() instanceof TopBarFragment) return ((TopBarFragment) getParentFragment()).topBar;
        if (getActivity() != null && getActivity() instanceof AbsActivity) return ((AbsActivity) getActivity()).topBar;

        return null;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reapplies the hidden state that onSaveInstanceState saved to the restored fragment;
        // commitAllowingStateLoss lets the commit run even after state has been saved.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(HIDDEN_STATE_KEY);
            FragmentManager manager = getFragmentManager();
            if (manager == null) {
                LogUtils.debug("fragmentManager is null");
                return;
            }
            FragmentTransaction ft = manager.beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commitAllowingStateLoss();
        }

    }

    protected boolean isCacheView() {
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // A getLayoutId() of -1, the default, means the view comes from createContentView.
        if (getLayoutId() != -1) {
            contentView = inflater.inflate(getLayoutId(), container, false);
        } else {
            contentView = createContentView();
        }

        // With neither a layout nor a created view, the page navigates back and shows nothing.
        if (contentView == null) {
            LogUtils.debug("please set content view");
            goBack();
            return null;
        }

        View root = wrapWithSwipeLayout(contentView);
        // Returning true consumes touches that reach the root itself, so they do not fall through
        // to views behind this page; scroll and list roots keep their default handling.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof ScrollView || v instanceof AbsListView) {
                    return false;
                } else {
                    return true;
                }
            }
        });


        // Runs on every view creation, so initViews and both callbacks repeat when the view is
        // rebuilt.
        setupPage();

        if (visibleToUser) {
            listenPageShown(root);//必然从不可见转为可见，在界面显示一刻监听
        }
        return root;
    }

    protected int getLayoutId(){
        return -1;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // 第一次恢复状态时同步初始状态
        if (pageShown || hidden) {
            // Hides, and shows after the first show, go through setPageShown as parent-driven
            // changes.
            setPageShown(!hidden, true);
        } else {//第一次
            // First show: mark the page visible and wait for the view to settle before
            // onPageShown.
            visibleToUser = true;
            if (getView() != null) listenPageShown(getView());
        }
    }

    public void onIntentReceived(Intent intent) {

    }

    public boolean isFullScreen() {

        return false;
    }

    @Override
    public void onPageCreated() {
    }

    @Override
    public void onPageResumed() {
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onResume() {

        super.onResume();

        if (getPageActivity().isTopFragment(this) && getParentFragment() == null) {//fragment显示的时候才触发
            // Goes through setPageShown's self-driven path; for example, after onStop hid a
            // visible, ready page and set pendingShow to true, this resume shows it again.
            dispatchVisibility(true);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate to restore the hidden or shown state.
        outState.putBoolean(HIDDEN_STATE_KEY, isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchVisibility(false);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // 统一处理首次可见事件来源
        if (!pageShown && isVisibleToUser) {//第一次，是从不可见转为可见
            visibleToUser = true;
            if (getView() != null) listenPageShown(getView());
        } else {
            // Later hints, and a false hint before the first show, are applied as parent-driven
            // changes.
            setPageShown(isVisibleToUser, true);
        }
    }

    public boolean isImmersiveEnabled() {

        boolean enabled = CacheConfig.getInstance().isImmersiveEnabled();
        // Below KITKAT this is false regardless of the cached setting.
        return DeviceUtils.getSdkVersion() < Build.VERSION_CODES.KITKAT ? false : enabled;

    }

    public boolean isSwipeBackEnabled() {
        return CacheConfig.getInstance().isSwipeBackEnabled();
    }

    protected boolean isStatusBarLight() {
        return CacheConfig.getInstance().isStatusBarLight();
    }

    // 视图监听实现
    private void listenPageShown(View rootView) {
        if (rootView == null) {
            LogUtils.debug("listenPageShown view is null == " + getClass().getSimpleName());
            return;
        }

        // Calling this again before the delay ends restarts the 100 ms wait, because the pending
        // task is removed first.
        readyToShow = false;//标记准备工作
        rootView.removeCallbacks(delayedShowTask);//移除之前的延迟任务
        rootView.postDelayed(delayedShowTask, 100);//延迟标记准备完成
    }

    protected void updateVisibility(boolean show) {
        this.visibleToUser = show;
        dispatchPageShown();

        // After the flag is updated, the activity's immersive flag and, when immersive is on, the
        // status bar style follow this page's settings.
        Activity activity = getPageActivity();
        if (activity != null) {
            activity.setImmersive(isImmersiveEnabled());
            if (isImmersiveEnabled()) {
                StatusBarCompat.setLightStatusBar(activity.getWindow(), !isStatusBarLight());
            }
        }
    }


    public final void dispatchVisibility(boolean visible) {
        // Self-driven (controlChildren false) path of setPageShown, used by onResume and onStop.
        setPageShown(visible, false);
    }


    // 侧滑返回布局包装

    private View wrapWithSwipeLayout(View contentView) {
        if (getParentFragment() != null) return contentView; // 子 Fragment 不处理
        if (!isSwipeBackEnabled() || getContext() == null) return contentView;

        // The only fragment in its manager is left unwrapped.
        if (getFragmentManager() != null) {
            List<Fragment> all = FragmentUtils.getFragments(getFragmentManager());
            if (all.size() == 1) return contentView;
        }


        // contentView is put inside a parent first because Slidr.replace swaps the view within its
        // current parent for a slide panel that holds it.
        FrameLayout rootLayout = new FrameLayout(getContext());
        rootLayout.addView(contentView);

        if (slidrInterface != null) return rootLayout; // 直接返回现有容器，不重新创建

        // Edge-only swipe from getSlidrPosition, LEFT by default, with an edge size of 0.3.
        SlidrConfig config = new SlidrConfig.Builder()
                .edge(true)
                .edgeSize(0.3f)
                .position(getSlidrPosition())
                .build();
        slidrInterface = Slidr.replace(contentView, config);

        return rootLayout;
    }

    @Override
    public void showLoading() {

        try {

            // Read as (dialog showing) or (loading disabled); either way the flag is reset, so
            // after disableLoading() one showLoading() is skipped and the next one shows the
            // dialog.
            if (loadingDialog != null && loadingDialog.isShowing() || !loadingEnabled) {
                loadingEnabled = true;
                return;
            }
            loadingEnabled = true;
            // A new dialog is created on each show, and hideLoading dismisses only the latest one.
            loadingDialog = new LoadingDialog(getPageActivity());
            loadingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void disableLoading() {
        loadingEnabled = false;
    }

    public void setAnimaListener(AnimaListener animaListener) {
        this.animaListener = animaListener;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        // With no transition animation the default applies, and no listener or delayed message is
        // set up.
        if (nextAnim == 0) return super.onCreateAnimation(transit, enter, nextAnim);
        Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    getPageActivity().animating = true;
                    if (enter) readyToShow = false; // 重置就绪状态
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {// 动画结束回调

                // The listener is one-shot and is cleared after it runs, so a later animation does
                // not call it again.
                if (animaListener != null) {
                    animaListener.onAnimationEnd(animation);
                    animaListener = null;
                }

                // Messages fire a fifth of the animation's duration after it ends; a 300 ms
                // animation posts after 60 ms.
                long delay = animation.getDuration() / 5;
                if (enter) {
                    mainHandler.sendEmptyMessageDelayed(AppConstants.MSG_ENTER_ANIM_END, delay);
                } else {
                    mainHandler.sendEmptyMessageDelayed(AppConstants.MSG_EXIT_ANIM_END, delay);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animation;
    }


    public final void setPageShown(boolean pageShown, boolean controlChildren) {

        // With no view, or when not added, nothing happens, including for children.
        if (contentView == null || !isAdded()) return;// 基础状态检查


        if (!readyToShow) {//动画未开始，或者动画结束之后
            return;
        }

        // Parent-driven calls (controlChildren true) always proceed and set pendingShow to the new
        // value; self-driven calls are filtered below.
        if (pageShown) {
            if (!controlChildren) {//子fragment触发显示，父亲必须显示过才有机会
                if (!pendingShow) {//父亲未显示过
                    return;
                }
            } else {
                pendingShow = pageShown;//父亲控制子类
            }
        } else {//父亲或则子类发生隐藏
            if (!controlChildren) {//子fragment触发隐藏
                if (!visibleToUser) {//含义子fragment显示过，必须需要隐藏回调
                    return;
                }
                pendingShow = true;//判断子fragment显示过的标记，
            } else {
                pendingShow = pageShown;//父亲控制子类
            }
        }


        updateVisibility(pageShown);//控制自己


        List<Fragment> fragments = FragmentUtils.getFragments(getChildFragmentManager());
        if (fragments == null || fragments.size() == 0) return;

        // Children are always updated as self-driven: on show only children already visible now
        // are told, while on hide every TopBarFragment child is.
        for (Fragment fragment : fragments) {
            if (fragment instanceof TopBarFragment) {

                TopBarFragment fg = (TopBarFragment) fragment;

                if (pageShown) {
                    if (fg.isVisibleNow()) {//自己是显示的合法的，要同步让子控制自己的可见性
                        fg.setPageShown(pageShown, false);
                    }
                } else {
                    fg.setPageShown(pageShown, false);
                }

            }
        }
    }

    @Override
    public void hideLoading() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves requestCode as it was, which is -1 unless set earlier.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setRequestResultListener(int requestCode, ResultListener resultListener) {

        this.resultListener = resultListener;
        this.requestCode = requestCode;
    }

    protected void deliverResult(int resultCode, Intent data) {

        // With no listener, the result is dropped.
        if (resultListener == null) return;
        resultListener.onResult(requestCode, resultCode, data);

    }

}
