package com.valnorex.framework.helper.http.client;

import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.serviceimpl.http.CLSHttp;
import com.valnorex.basiclib.serviceimpl.http.HttpRequest;
import com.valnorex.framework.cache.CacheConfig;
import com.valnorex.framework.helper.http.HttpManager;
import com.valnorex.framework.helper.http.provider.RequestConfig;

import java.util.HashMap;

/**
 * Builds requests from its RequestConfig and sends them through the app's CLSHttp. A base URL
 * that starts with "http" is used as it is; a host goes through the config's buildUrl.
 */
public class RequestClient {

    private static final RequestClient INSTANCE = new RequestClient();

    protected RequestConfig config;

    public static RequestClient getInstance() {
        return INSTANCE;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }

    public Builder newRequest() {
        return new Builder();
    }

    protected boolean isPost() {
        return true;
    }

    public class Builder {
        private String baseUrl;
        private String path = "";
        private final HashMap<String, String> params = new HashMap<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * A null value is sent as "".
         */
        public Builder param(String key, String value) {
            params.put(key, value == null ? "" : value);
            return this;
        }

        public Request build() {
            HttpRequest request = new HttpRequest();
            String base = baseUrl != null ? baseUrl : config.getHost();
            String api = base != null && base.startsWith("http") ? base : config.buildUrl(base);
            request.setApi(api);
            request.setAction(path);
            request.setUrl(api + path);
            request.setDebug(CacheConfig.getInstance().isDebugMode());
            HashMap<String, String> plain = new HashMap<>();
            config.handleParams(params, plain);
            request.getParams().putAll(params);
            request.getParams().putAll(plain);
            config.addHeaders(request.getHeaders());
            return new Request(request);
        }
    }

    public class Request {
        private final HttpRequest httpRequest;

        Request(HttpRequest httpRequest) {
            this.httpRequest = httpRequest;
        }

        /**
         * Sends the request; the result reaches the callback on the main thread.
         */
        public void execute(CLSHttp.ResultCallback callback) {
            if (callback instanceof BaseModel.RequestCallback) {
                httpRequest.setReqTag(((BaseModel.RequestCallback) callback).getReqTag());
            }
            if (isPost()) {
                HttpManager.http().post(httpRequest, callback);
            } else {
                HttpManager.http().get(httpRequest, callback);
            }
        }
    }
}
