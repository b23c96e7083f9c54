/*
 * Carries one answer from the HTTP layer to a view. Gson maps succed, msg and data from the body.
 * The transient fields are skipped by Gson and are set by the client afterwards. The static
 * factories build answers without a server.
 */
package com.valnorex.basiclib.mvp;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A server answer: {"success": .., "msg": .., "data": ..}, plus what the client adds to it (the
 * request's tag, extras such as the cookie, and the body length).
 */
public class HttpRspBean {

    @SerializedName("success")
    private boolean succed;
    private String msg;
    private Object data;

    private transient String reqTag;
    private transient HashMap<String, String> extras;
    /**
     * Stays -1 until setRspLength is called.
     */
    private transient long rspLength = -1;

    public static HttpRspBean getFailBean() {
        return getFailBean(null);
    }

    /**
     * data stays null.
     */
    public static HttpRspBean getFailBean(String msg) {
        HttpRspBean bean = new HttpRspBean();
        bean.succed = false;
        bean.msg = msg;
        return bean;
    }

    /**
     * msg stays null.
     */
    public static HttpRspBean getSudBean(Object data) {
        HttpRspBean bean = new HttpRspBean();
        bean.succed = true;
        bean.data = data;
        return bean;
    }

    public boolean isSucced() {
        return succed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getReqTag() {
        return reqTag;
    }

    public void setReqTag(String reqTag) {
        this.reqTag = reqTag;
    }

    public boolean equalsTag(String tag) {
        // A null tag never matches, even when reqTag is null too.
        return tag != null && tag.equals(reqTag);
    }

    public void putExtra(String key, String value) {
        // The map is made on first use; getExtraByKey gives null until then.
        if (extras == null) extras = new HashMap<>();
        extras.put(key, value);
    }

    public String getExtraByKey(String key) {
        return extras == null ? null : extras.get(key);
    }

    public void setRspLength(long rspLength) {
        this.rspLength = rspLength;
    }
}
