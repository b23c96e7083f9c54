/*
 * Base for models. The presenter attaches the view, requests are sent with a RequestCallback, and
 * every answer ends in dispatchResponse. The view field is the only state.
 */
package com.valnorex.basiclib.mvp;

import com.valnorex.basiclib.serviceimpl.http.CLSHttp;

/**
 * A presenter's model: it sends the requests and hands every result to the presenter's view.
 */
public class BaseModel {

    private BaseView view;

    public void attachView(BaseView view) {
        this.view = view;
    }

    public BaseView getView() {
        return view;
    }

    /**
     * Hides loading and hands the result to the view: a success to onRequestSuccess, anything else
     * to onRequestFailed. Results made locally go through here too.
     */
    public void dispatchResponse(HttpRspBean response) {
        // Answers that arrive before a view is attached are dropped. response must not be null.
        if (view == null) return;
        view.hideLoading();
        if (response.isSucced()) {
            view.onRequestSuccess(response);
        } else {
            view.onRequestFailed(response);
        }
    }

    /**
     * Receives one request's result under its tag; the data is converted to dataClass first (a
     * JSON array gives a List).
     */
    public class RequestCallback implements CLSHttp.ResultCallback {
        private final String reqTag;
        private final Class dataClass;

        /**
         * With no data class, the data stays as parsed.
         */
        public RequestCallback(String reqTag) {
            this(reqTag, null);
        }

        public RequestCallback(String reqTag, Class dataClass) {
            this.reqTag = reqTag;
            this.dataClass = dataClass;
        }

        public String getReqTag() {
            return reqTag;
        }

        @Override
        public Class getDataClass() {
            return dataClass;
        }

        @Override
        public void onSuccess(HttpRspBean response) {
            // The tag is set before dispatch, so the view can match it with equalsTag.
            response.setReqTag(reqTag);
            dispatchResponse(response);
        }

        @Override
        public void onFailure(HttpRspBean response) {
            response.setReqTag(reqTag);
            dispatchResponse(response);
        }
    }
}
