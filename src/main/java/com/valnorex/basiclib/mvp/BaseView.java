/*
 * Implemented by screens such as MvpFragment. BaseModel.dispatchResponse calls hideLoading and
 * then onRequestSuccess or onRequestFailed, never onRequestError.
 */
package com.valnorex.basiclib.mvp;

/**
 * What a model reports to: the loading state and each request's result, told apart by its tag.
 */
public interface BaseView {
    void showLoading();

    void hideLoading();

    /**
     * Suppresses the next showLoading call.
     */
    void disableLoading();

    void onRequestSuccess(HttpRspBean response);

    void onRequestFailed(HttpRspBean response);

    void onRequestError(HttpRspBean response);
}
