/*
 * Data holder for the update check's answer. When it is read with Gson, as JsonUtils does,
 * can_update, title, content and url are matched to the JSON keys by name.
 */
package com.mivaza.yurbovpn.code.common.enitity;

import java.io.Serializable;

/**
 * The update check's answer: can_update 0 means this version is the latest.
 */
public class AppUpdateEnitity implements Serializable {
    private int can_update;
    private String title;
    private String content;
    private String url;

    public int getCan_update() {
        return can_update;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
