/*
 * Base fragment that keeps one presenter per presenter class. Each presenter is created and
 * attached to this fragment the first time it is asked for, then reused for the fragment's life.
 * getPresenter() reads P from the subclass's declaration, and initListeners runs once the view
 * exists.
 */
package com.valnorex.basiclib.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment view with presenters by class. Fragments handle a successful result in
 * onRequestError.
 */
public abstract class MvpFragment<P extends Presenter> extends Fragment implements BaseView {

    private final Map<Class<?>, Presenter> presenters = new HashMap<>();

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        // Needs the subclass to name a concrete presenter class, as in extends
        // MvpFragment<SomePresenter>.
        return (P) getPresenter((Class<Presenter>) Presenter.findTypeArgument(getClass(), Presenter.class));
    }

    public <T extends Presenter> T getPresenter(Class<T> cls) {
        return Presenter.obtain(presenters, cls, this);
    }

    /**
     * Sets the views' listeners; called once the views are bound.
     */
    public void initListeners() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
    }

    @Override
    public void onRequestSuccess(HttpRspBean response) {
        onRequestError(response);
    }
}
