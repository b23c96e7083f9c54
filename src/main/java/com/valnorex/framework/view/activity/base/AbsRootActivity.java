package com.valnorex.framework.view.activity.base;

import com.valnorex.basiclib.mvp.Presenter;

/**
 * The activity that hosts the app's pages.
 */
public abstract class AbsRootActivity extends AbsActivity<Presenter> {

    /**
     * The app's root activity class; the app sets it when its root activity is created.
     */
    public static Class rootClass;
}
