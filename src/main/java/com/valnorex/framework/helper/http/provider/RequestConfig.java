package com.valnorex.framework.helper.http.provider;

import java.util.HashMap;

/**
 * What the app tells a request client: its host, how a host becomes a base URL, and the headers
 * and parameters every request carries.
 */
public interface RequestConfig {
    String buildUrl(String host);

    String getHost();

    void addHeaders(HashMap<String, String> headers);

    /**
     * Called with a request's parameters; parameters put into noEncryptMaps are sent too.
     */
    void handleParams(HashMap<String, String> encryptMaps, HashMap<String, String> noEncryptMaps);

    /**
     * The settings of the app's API client.
     */
    interface Advanced extends RequestConfig {
        boolean isCacheEnabled();

        /**
         * "GET" sends requests as GET; anything else as POST.
         */
        String getRequestStyle();

        String getCacheDir();

        boolean isEnabled();
    }
}
