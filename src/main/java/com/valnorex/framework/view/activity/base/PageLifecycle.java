/*
 * Callbacks a page receives when it is created, resumed, shown and hidden.
 */
package com.valnorex.framework.view.activity.base;

public interface PageLifecycle {
    void onPageCreated();
    void onPageResumed();
    void onPageShown();//页面显示的时候
    void onPageHidden();//页面动画结束之后

}
