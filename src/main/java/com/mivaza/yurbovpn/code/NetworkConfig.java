/*
 * Sets up app-wide networking at start-up. init configures the cache directories and derives the
 * install channel from manifest metadata into UserStore. initHttp installs request settings on the
 * two shared clients: HttpClient with caching options and RequestClient without them. Both configs
 * build https URLs from the host and add headers through ApiHelper. The host, cache flag and
 * request style are looked up inside the config callbacks each time they are called, not captured
 * when initHttp runs.
 */
package com.mivaza.yurbovpn.code;

import android.graphics.Color;
import android.text.TextUtils;

import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.basiclib.utilcode.util.LogUtils;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.cache.CacheConfig;
import com.valnorex.framework.helper.http.client.HttpClient;
import com.valnorex.framework.helper.http.client.RequestClient;
import com.valnorex.framework.helper.http.provider.RequestConfig;
import com.valnorex.framework.data.storage.KeyValueStore;
import com.mivaza.yurbovpn.app.ApiHelper;
import com.mivaza.yurbovpn.app.UserStore;

import java.util.HashMap;

/**
 * 网络初始化配置
 */

public class NetworkConfig {
    private static HttpClient httpClient = HttpClient.getInstance();
    private static RequestClient requestClient = RequestClient.getInstance();
    private static CacheConfig cacheConfig = CacheConfig.getInstance();


    public static CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    public static void init() {
        cacheConfig.setCacheDirName(AppUtils.getAppName()).setDebugMode(false).setBackgroundColor(Color.BLACK).setExtraDir("proxy.primary.example")
                .addExtraDirNames(new String[]{"proxy.secondary.example"});

        String apkChannel = AppUtils.getMetaData("UMENG_CHANNEL");
        LogUtils.debug(new Object[]{"apk渠道为 == " + apkChannel});
        // A missing UMENG_CHANNEL entry falls back to a fixed default channel.
        if (apkChannel == null) {
            apkChannel = "2b04";
        }
        // A value with an underscore is split into channel and sub-channel: "a_b" gives channel a,
        // sub-channel b and install channel a. Anything else, including an empty value, becomes
        // the channel with sub-channel "dynamic".
        if (!TextUtils.isEmpty(apkChannel) && apkChannel.contains("_")) {
            String[] split = apkChannel.split("_");
            UserStore.setChannel(split[0]);
            UserStore.setSubChannel(split[1]);
            UserStore.setInstallChannel(split[0]);
        } else {
            UserStore.setChannel(apkChannel);
            UserStore.setSubChannel("dynamic");
            UserStore.setInstallChannel(apkChannel);
        }

    }


    public static void initHttp() {
        httpClient.options()
                .apply()
                .setConfig(new RequestConfig.Advanced() {
                    @Override
                    public String buildUrl(String host) {
                        // Only the https scheme is prefixed; the host is used exactly as getHost
                        // returns it.
                        return String.format("https://%s", host);
                    }

                    @Override
                    public boolean isCacheEnabled() {
                        return KeyValueStore.getStore().getBoolean("KEY_HTTP_CACHE");
                    }

                    @Override
                    public String getRequestStyle() {
                        return KeyValueStore.getStore().getString("KEY_HTTP_REQ_STYLE");
                    }

                    @Override
                    public String getHost() {
                        return UserSession.getCurHostUrl();
                    }

                    @Override
                    public String getCacheDir() {
                        return CacheConfig.getInstance().getHttpDir();
                    }

                    @Override
                    public boolean isEnabled() {
                        return CacheConfig.getInstance().isEnabled();
                    }

                    @Override
                    public void addHeaders(HashMap<String, String> headers) {
                        ApiHelper.addHeaders(headers);
                    }

                    @Override
                    public void handleParams(HashMap<String, String> encryptMaps, HashMap<String, String> noEncryptMaps) {

                    }


                });
        // The plain client gets the same URL, host and header rules but none of the cache options.
        requestClient.setConfig(new RequestConfig() {
            @Override
            public String buildUrl(String host) {
                return String.format("https://%s", host);
            }

            @Override
            public String getHost() {
                return UserSession.getCurHostUrl();
            }

            @Override
            public void addHeaders(HashMap<String, String> headers) {
                ApiHelper.addHeaders(headers);
            }

            @Override
            public void handleParams(HashMap<String, String> encryptMaps, HashMap<String, String> noEncryptMaps) {
            }

        });


    }
}
