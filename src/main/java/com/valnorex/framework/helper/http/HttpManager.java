package com.valnorex.framework.helper.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.valnorex.basiclib.serviceimpl.http.CLSHttp;
import com.valnorex.basiclib.serviceimpl.http.HttpRequest;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.cache.CacheConfig;
import com.valnorex.framework.helper.http.client.HttpClient;
import com.valnorex.framework.helper.http.client.RequestClient;
import com.valnorex.framework.helper.http.okhttp.OkHttpImpl;

import java.io.File;

/**
 * Entry to the app's HTTP: api() for the backend API, direct() for whole URLs, downloader(..) for
 * files handed to the package installer.
 */
public class HttpManager {

    private static final CLSHttp HTTP = new OkHttpImpl();

    public static HttpClient api() {
        return HttpClient.getInstance();
    }

    public static RequestClient direct() {
        return RequestClient.getInstance();
    }

    public static CLSHttp http() {
        return HTTP;
    }

    public static Downloader downloader(Context context) {
        return new Downloader(context.getApplicationContext());
    }

    /**
     * Downloads a package into CacheConfig's http folder and hands it to the installer.
     */
    public static class Downloader implements CLSHttp.DownloadListener {
        private final Context context;
        private boolean background = true;

        Downloader(Context context) {
            this.context = context;
        }

        /**
         * False tells the user when the download starts and ends.
         */
        public Downloader setBackground(boolean background) {
            this.background = background;
            return this;
        }

        public void start(String url) {
            HttpRequest.DownloadItem item = new HttpRequest.DownloadItem();
            item.tag = url;
            item.url = url;
            item.dir = CacheConfig.getInstance().getHttpDir();
            item.fileName = Uri.parse(url).getLastPathSegment();
            item.threadCount = 3;
            HttpRequest request = new HttpRequest();
            request.getDownloadItems().add(item);
            if (!background) ToastUtils.show("Downloading...");
            HTTP.download(context, request, this);
        }

        @Override
        public void onTaskComplete(String tag, final String filePath) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(filePath));
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(install);
                }
            });
        }

        @Override
        public void onTaskFail(String tag, String filePath) {
            if (!background) ToastUtils.show("Download failed");
        }

        @Override
        public void onTaskProgress(String tag, long size, long location, long useTime, long parallelTime) {
        }

        @Override
        public void onTaskWait(String tag, String url, String filePath) {
        }

        @Override
        public void onTaskPrepare(String tag) {
        }

        @Override
        public void onTaskPause(String tag) {
        }
    }
}
