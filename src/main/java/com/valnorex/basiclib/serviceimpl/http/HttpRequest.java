/*
 * Plain mutable record that describes one call to CLSHttp. Callers set its url, api, action, tag
 * and debug flag. They fill the header, parameter, file and download-item collections through
 * their getters. Once the request is under way, its callback and answer are stored on it too.
 */
package com.valnorex.basiclib.serviceimpl.http;

import com.valnorex.basiclib.mvp.HttpRspBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One request for CLSHttp: where it goes, what it carries, and, once sent, its callback and answer.
 * Times are in milliseconds.
 */
public class HttpRequest {

    private String url;
    private String api;
    private String action;
    private String reqTag;
    private String method;
    private String desc;
    private String jsonBody;
    private Object body;
    private Object payload;
    private boolean debug;
    private boolean noProxy;
    /**
     * Each timeout is 15000 ms, that is 15 seconds, and no setter here changes them.
     */
    private long connectTimeout = 15000;
    private long readTimeout = 15000;
    private long writeTimeout = 15000;
    /**
     * These collections are made with the request and never replaced. Their getters never return
     * null and hand out the live collections, not copies.
     */
    private final HashMap<String, String> headers = new HashMap<>();
    private final HashMap<String, String> params = new HashMap<>();
    private final List<String> files = new ArrayList<>();
    private final List<DownloadItem> downloadItems = new ArrayList<>();
    /**
     * Both start null.
     */
    private CLSHttp.ResultCallback callback;
    private HttpRspBean responseBean;

    /**
     * One file to download: type 0 makes a new file, any other keeps a complete one.
     */
    public static class DownloadItem {
        public String tag;
        public String url;
        public String dir;
        public String fileName;
        public int type;
        /**
         * An item left as built has type 0, so it makes a new file, with one thread and blockSize
         * 0.
         */
        public int threadCount = 1;
        public long blockSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getReqTag() {
        return reqTag;
    }

    public void setReqTag(String reqTag) {
        this.reqTag = reqTag;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public Object getBody() {
        return body;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * debug starts off.
     */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isNoProxy() {
        return noProxy;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * Entries put into this map travel with the request; ApiHelper.addHeaders fills a map of this
     * type with the common headers.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public List<String> getFiles() {
        return files;
    }

    public List<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    public CLSHttp.ResultCallback getCallback() {
        return callback;
    }

    public void setCallback(CLSHttp.ResultCallback callback) {
        this.callback = callback;
    }

    public HttpRspBean getResponseBean() {
        return responseBean;
    }

    public void setResponseBean(HttpRspBean responseBean) {
        this.responseBean = responseBean;
    }
}
