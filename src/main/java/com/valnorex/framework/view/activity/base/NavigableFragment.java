/*
 * Adds page navigation to the event fragment by turning each request into a call on the hosting
 * AbsPageActivity, passing the child fragment manager for nested starts. Class-based starts build
 * the fragment from the class and the PageBuilder arguments, then reuse the instance-based path. A
 * null target class means going back: a nested fragment resubmits itself, and a top-level one
 * hands the request to the activity. Exceptions from the host are printed and swallowed rather
 * than thrown.
 */
package com.valnorex.framework.view.activity.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.valnorex.basiclib.mvp.Presenter;
import com.valnorex.basiclib.utilcode.util.FragmentUtils;

public abstract class NavigableFragment<P extends Presenter> extends EventPageFragment<P> {
    /**
     * Any exception, including a failed cast or a null host from getPageActivity, is printed and
     * ignored, so a detached fragment does nothing.
     */
    public void startFragment(Class<? extends Fragment> targetFragment,PageBuilder.AnimaListener animaListener){

        try {
            getPageActivity().startChildFragment(getChildFragmentManager(),targetFragment,animaListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startFragment(Class<? extends Fragment> targetFragment){
       startFragment(targetFragment,null);
    }

    protected LAUNCH_MODE getLaunchMode(){//fragment只能是standard模式启动
        return LAUNCH_MODE.STANDARD;
    }


    //参数统一通过fragment.setArguments()传递进来
    public Fragment startPageForResult(Class targetCls,int requestCode){

        return startPageForResultWithBuilder(targetCls,requestCode,null);

    }

    public void showLoadingPage(){
        setLoadingVisible(true);
    }

    public void setLoadingVisible(boolean isVisible){

        try {
            getPageActivity().setLoadingVisible(isVisible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Fragment startFragmentForResult(Fragment targetFragment, int requestCode){

        return startFragmentForResultWithBuilder(targetFragment, requestCode,null);

    }

    public void finishCurrent(){
        finishPage(true);
    }

    public Fragment startPageForResultWithBuilder(Class targetCls,int requestCode,PageBuilder pageBuilder){

        // With a null builder the fragment gets null arguments, and the null builder is passed on
        // unchanged.
        Bundle arg=pageBuilder==null?null:pageBuilder.getBundleArg();

        Fragment tarFragment= FragmentUtils.newInstance(targetCls,arg);

        return startFragmentForResultWithBuilder(tarFragment,requestCode,pageBuilder);

    }
    

    public Fragment startFragmentForResultWithBuilder(Fragment targetFragment,int requestCode,PageBuilder pageBuilder){

        try {
            return  getPageActivity().startChildFragmentForResult(getChildFragmentManager(),targetFragment,requestCode,pageBuilder);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the host call threw, so callers get null instead of the started
        // fragment.
        return null;

    }

    public void startFragment(Fragment targetFragment){
        startFragmentWithListener(targetFragment,null);
    }

    public void startFragmentWithListener(Fragment targetFragment,PageBuilder.AnimaListener animaListener){

        try {
            getPageActivity().startFragmentWithListener(targetFragment,animaListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startPageWithBuilder(@NonNull Class targetCls) {
        startPage(targetCls,PageBuilder.create());
    }

    public void goBack() {
        startPageWithListener(null,null);
    }

    public void finishWithListener(PageBuilder.AnimaListener animaListener){
        startPageWithListener(null,animaListener);
    }

    public void startPageWithListener(Class targetCls,PageBuilder.AnimaListener animaListener){

        // goBack and finishWithListener both arrive here with a null class; a TopBarFragment keeps
        // the listener so that its exit animation can call it.
        if(targetCls==null){
            if(this instanceof TopBarFragment) ((TopBarFragment) this).setAnimaListener(animaListener);

            if(getParentFragment()!=null){
                //作为stackFragment的时候，返回
                startFragmentWithListener(this,animaListener);
                return;
            }
        }

        // A top-level page, or a non-null target, goes to the activity with the same class and
        // listener.
        try {
            getPageActivity().startPageWithListener(targetCls,animaListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openPage(Class targetCls){
        startPageWithListener(targetCls,null);
    }

    public void startPage(@NonNull Class targetCls, @NonNull PageBuilder builder) {

        try {
            getPageActivity().startPage(targetCls,builder);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void finishPage(boolean viewAnim) {

        // finishPage(false) evaluates to setLoadingVisible(true) before finishing;
        // finishPage(true), used by finishCurrent, leaves the loading state untouched.
        if(!viewAnim){//直接隐藏
            setLoadingVisible(!viewAnim);
        }

        try {
            getPageActivity().finishPage(viewAnim);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Bundle getPageArguments() {
        return getArguments();
    }

    /**
     * Returns null when detached and throws ClassCastException if the host is another activity
     * type; the callers above catch both cases in their try blocks.
     */
    public AbsPageActivity getPageActivity() {

        return (AbsPageActivity) getActivity();

    }

}
