/*
 * Fixes the fragment base's presenter type to the general Presenter.
 */
package com.mivaza.yurbovpn.base;

import com.valnorex.basiclib.mvp.Presenter;

public abstract class BaseFragment extends BaseMvpFragment<Presenter> {
}
