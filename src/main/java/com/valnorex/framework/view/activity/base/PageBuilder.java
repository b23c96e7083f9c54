/*
 * Fluent holder of the options for opening a page: arguments, animation resources, an
 * animation-end listener, visibility, target class, launch mode and a result listener. Each setter
 * returns the same instance so calls chain after create(), and the getters expose the values to
 * the code that performs the navigation.
 */
package com.valnorex.framework.view.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.view.animation.Animation;

import java.io.Serializable;

public class PageBuilder implements Serializable {


    /**
     * Private, so instances come only from create().
     */
    private PageBuilder(){}
    private Bundle bundleArg;
    private AnimaListener animaLisenter;
    /**
     * Animation and visibility default to on; animation ids default to 0, and launchMode stays
     * null until it is set.
     */
    private boolean isAnima=true;
    private int enterAnimaResId,exitAnimaResId;
    private boolean isVisible=true;
    private Class targetCls;
    private LAUNCH_MODE launchMode;
    private ResultListener resultLisenter;

    public static PageBuilder create(){
        return new PageBuilder();
    }

    public PageBuilder addParam(String key, Serializable serializable){
        // The Bundle is created on first use; putting the same key twice keeps the last value.
        if(bundleArg==null)bundleArg=new Bundle();
        bundleArg.putSerializable(key,serializable);
        return this;
    }

    public PageBuilder anima(@AnimRes int enter,@AnimRes int exit){
        this.enterAnimaResId=enter;
        this.exitAnimaResId=exit;
        return this;
    }

    public PageBuilder animaEnter(int enter){
        this.enterAnimaResId=enter;
        return this;
    }

    public PageBuilder animaExit(int exit){
        this.exitAnimaResId=exit;
        return this;
    }

    public PageBuilder animaLisenter(AnimaListener animaLisenter){
        this.animaLisenter=animaLisenter;
        return this;
    }

    public PageBuilder bundleArg(Bundle bundleArg){
        // Replaces the whole Bundle, so params added earlier are dropped, and later addParam calls
        // write into the Bundle passed here.
        this.bundleArg=bundleArg;
        return this;

    }

    public AnimaListener getAnimaLisenter() {
        return animaLisenter;
    }

    public Bundle getBundleArg() {
        return bundleArg;
    }

    public int getEnterAnimaResId() {
        return enterAnimaResId;
    }

    public int getExitAnimaResId() {
        return exitAnimaResId;
    }

    public PageBuilder isAnima(boolean anima) {
        isAnima = anima;
        return this;

    }

    public boolean isVisible() {
        return isVisible;
    }

    public PageBuilder launchMode(LAUNCH_MODE launchMode) {
        this.launchMode = launchMode;
        return this;
    }

    public PageBuilder resultLisenter(ResultListener resultLisenter){
        this.resultLisenter=resultLisenter;
        return this;
    }

    public PageBuilder setVisible(boolean visible) {
        isVisible = visible;
        return this;

    }

    public PageBuilder targetCls(Class targetCls) {
        this.targetCls = targetCls;
        return this;

    }

    public boolean isAnima() {
        return isAnima;
    }

    public LAUNCH_MODE getLaunchMode() {
        return launchMode;
    }

    public ResultListener getResultLisenter() {
        return resultLisenter;
    }

    public Class getTargetCls() {
        return targetCls;
    }

    /**
     * TopBarFragment calls this once, when its enter or exit animation finishes.
     */
    public interface AnimaListener {
        void onAnimationEnd(Animation animation);
    }

    /**
     * Receives the request code, the result code and the data from TopBarFragment.deliverResult.
     */
    public interface ResultListener{
        void onResult(int requestCode, int resultCode, Intent data);
    }


}
