/*
 * Binds the activity base to the general Presenter type for app screens.
 */
package com.mivaza.yurbovpn.base;

import com.valnorex.basiclib.mvp.Presenter;

public abstract class BaseActivity extends BaseMvpActivity<Presenter> {


}
