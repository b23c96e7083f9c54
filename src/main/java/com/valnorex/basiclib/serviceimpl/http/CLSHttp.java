/*
 * Declares the HTTP service contract that the app's models talk to. Asynchronous calls answer
 * through a ResultCallback, synchronous calls return the HttpRspBean, and downloads report through
 * listeners. Every call takes an HttpRequest that describes it.
 */
package com.valnorex.basiclib.serviceimpl.http;

import android.app.Application;
import android.content.Context;

import com.valnorex.basiclib.mvp.HttpRspBean;

/**
 * The app's HTTP service: requests whose results come back on the main thread, blocking
 * requests, uploads and block downloads.
 */
public interface CLSHttp {

    enum REQTYPE {GET, POST}

    /**
     * Receives one asynchronous answer. Both outcomes arrive as an HttpRspBean, so a receiver such
     * as BaseModel.RequestCallback can route them the same way.
     */
    interface ResultCallback {
        /**
         * The class the answer's data is converted to, or null to keep it as parsed.
         */
        Class getDataClass();

        void onSuccess(HttpRspBean response);

        void onFailure(HttpRspBean response);
    }

    /**
     * Follows one download task, which every callback identifies by its tag; the wait callback
     * also gives the url and the target file path.
     */
    interface DownloadListener {
        void onTaskProgress(String tag, long size, long location, long useTime, long parallelTime);

        void onTaskWait(String tag, String url, String filePath);

        void onTaskPrepare(String tag);

        void onTaskPause(String tag);

        void onTaskComplete(String tag, String filePath);

        void onTaskFail(String tag, String filePath);
    }

    /**
     * A download listener that also follows each block of a task.
     */
    interface BlockDownloadListener extends DownloadListener {
        /**
         * blockId identifies a block within the task named by taskTag.
         */
        void onBlockProgress(String taskTag, int blockId, long size, long location, long useTime);

        void onBlockWait(String taskTag, int blockId);

        void onBlockPrepare(String taskTag, int blockId);

        void onBlockPause(String taskTag, int blockId);

        void onBlockComplete(String taskTag, int blockId);

        void onBlockFail(String taskTag, int blockId);
    }

    void upload(HttpRequest httpRequest, ResultCallback callback);

    void get(HttpRequest httpRequest, ResultCallback callback);

    /**
     * Returns the answer instead of taking a callback, so call it off the main thread.
     */
    HttpRspBean getSync(HttpRequest httpRequest);

    void post(HttpRequest httpRequest, ResultCallback callback);

    HttpRspBean postSync(HttpRequest httpRequest);

    void download(Context context, HttpRequest httpRequest, DownloadListener downloadListener);

    void downloadBroadcast(Application application, HttpRequest httpRequest);

    void cancelAll();
}
