package com.valnorex.framework.helper.http.client;

import com.valnorex.framework.helper.http.provider.RequestConfig;

/**
 * The app's API client: a RequestClient whose Advanced config also picks GET or POST.
 */
public class HttpClient extends RequestClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public HttpClient options() {
        return this;
    }

    public HttpClient apply() {
        return this;
    }

    @Override
    protected boolean isPost() {
        return !(config instanceof RequestConfig.Advanced)
                || !"GET".equalsIgnoreCase(((RequestConfig.Advanced) config).getRequestStyle());
    }
}
