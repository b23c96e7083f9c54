/*
 * Implements the CLSHttp service on OkHttp, covering asynchronous GET/POST and multipart upload,
 * blocking GET/POST, and multi-task file downloads. Each HTTP method builds a fresh OkHttpClient
 * from the request's millisecond timeouts. Asynchronous calls register their Call in the static
 * activeCalls map before enqueueing. The OkHttp callback thread looks the HttpRequest up again,
 * parses the body into an HttpRspBean, stores it on the request and posts the request to
 * mainHandler, which converts the data and invokes the ResultCallback on the main thread.
 * Downloads queue every item on the DownloadManager singleton, then either forward status changes
 * to a listener or resend them as package-scoped broadcasts.
 */
package com.valnorex.framework.helper.http.okhttp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valnorex.basiclib.common.JsonUtils;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.serviceimpl.http.CLSHttp;
import com.valnorex.basiclib.serviceimpl.http.HttpRequest;
import com.valnorex.basiclib.utilcode.util.LogUtils;
import com.valnorex.framework.helper.http.service.download.DownloadInfo.BlockInfo;
import com.valnorex.framework.helper.http.service.download.DownloadInfo.TaskInfo;
import com.valnorex.framework.helper.http.service.download.DownloadManager;
import com.valnorex.framework.helper.http.service.download.DownloadStatus;
import com.valnorex.framework.helper.http.service.download.DownloadTaskListener;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpImpl implements CLSHttp {


    /**
     * Maps each in-flight asynchronous Call to the HttpRequest that produced it. It is static, so
     * every instance shares it. Callbacks find their request only through this map, so once
     * cancelAll clears it, a late callback finds nothing and delivers nothing. It is written on
     * the caller's thread and read and removed on OkHttp callback threads, hence the concurrent
     * map.
     */
    private static Map<Call,HttpRequest> activeCalls = new ConcurrentHashMap<>();
    /**
     * Message.what codes that tell mainHandler which ResultCallback method to invoke.
     */
    private static final int MSG_FAILURE = 0;
    private static final int MSG_SUCCESS = 1;

    /**
     * Bound to the main Looper, so every ResultCallback runs on the UI thread no matter which
     * OkHttp thread finished the call.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SUCCESS:
                    HttpRequest request = (HttpRequest) msg.obj;
                    HttpRspBean rspBean = request.getResponseBean();
                    ResultCallback callback = request.getCallback();
                    rspBean.setReqTag(request.getReqTag());
                    // The conversion runs only when the callback names a concrete class other than
                    // Object and the bean carries data. If the callback's data class is User and
                    // the data is a JSON object, the data is replaced by a User instance. If
                    // fromJson yields null, the raw data is left in place.
                    Class dataType = callback.getDataClass();
                    if(dataType != null  && rspBean.getData() != null  && Object.class != dataType) {
                        // 将数据转换为回调指定的类型
                        Object data = JsonUtils.fromJson(rspBean.getData(), dataType);
                        if(data != null)
                            rspBean.setData(data);
                    }
                    // 执行成功回调
                    request.getCallback().onSuccess(rspBean);
                    break;
                case MSG_FAILURE:
                    // The failure path skips data conversion. Copying the reqTag onto the bean
                    // lets a shared callback tell which request failed.
                    HttpRequest failedRequest = (HttpRequest) msg.obj;
                    failedRequest.getResponseBean().setReqTag(failedRequest.getReqTag());
                    failedRequest.getCallback().onFailure(failedRequest.getResponseBean());
                    break;

            }

        }
    };


    /**
     * The handler reads the response bean and the callback from the request, so both must be set
     * on the request before it is posted here.
     */
    private void postFailure(HttpRequest request) {
        Message message = new Message();
        message.what = MSG_FAILURE;
        message.obj = request;
        mainHandler.sendMessage(message);
    }

    /**
     * A fresh Message is built per post, carrying the request itself as obj.
     */
    private void postSuccess(HttpRequest request) {
        Message message = new Message();
        message.what = MSG_SUCCESS;
        message.obj = request;
        mainHandler.sendMessage(message);
    }

    /**
     * Logging is opt-in per request through isDebug. A null request is ignored.
     */
    private void logResponse(HttpRequest request, String response) {

        if (request == null) {
            return;
        }
        if (request.isDebug()) {
            LogUtils.debug(buildLogMessage(request, response));
        }

    }

    /**
     * Never returns null. Unparseable text, or text that maps to null, becomes a fail bean whose
     * data holds the raw response, so the caller still sees what the server sent.
     */
    private static HttpRspBean parseResponse(String response) {

        HttpRspBean rspBean = null;
        try {
            rspBean = JsonUtils.fromJson(response, HttpRspBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rspBean == null) {
            rspBean = HttpRspBean.getFailBean();
            rspBean.setMsg("http请求数据格式不正确");
            rspBean.setData(response);
        }
        return rspBean;
    }

    /**
     * Returns a fixed placeholder when the request is null or the response is empty. The JSON body
     * is shown in preference to the form params, because a request with a body sends it instead of
     * the params.
     */
    private String buildLogMessage(HttpRequest request, String response) {
        if (request == null || TextUtils.isEmpty(response)) {
            return "httpRequest is null";
        }
        Object param;
        if (request.getBody() != null) {
            param = request.getBody();
        } else {
            param = request.getParams();
        }
        String action;
        // With reqTag "login" and action "doLogin", the logged action reads "login(doLogin)".
        // Without a tag, only the action is shown.
        if (TextUtils.isEmpty(request.getReqTag())) {
            action = request.getAction();
        } else {
            action = request.getReqTag() + "(" + request.getAction() + ")";
        }

        return "  \n" +
                "请求地址：" + request.getUrl() + "\n" +
                "请求接口：" + request.getApi() + "==>" + action + "\n" +
                "头部参数：" + request.getHeaders().toString() + "\n" +
                "请求参数：" + param.toString() + "\n" +
                "返回信息：" + "\n" + JsonUtils.formatJson(response);
    }

    @Override
    public void upload(HttpRequest httpRequest, @NonNull final ResultCallback callback) {
        String url = httpRequest.getUrl();
        HashMap<String, String> httpHeaderData = httpRequest.getHeaders();
        // The list must be non-null, because its size is read unguarded in the loop below.
        List<String> files = httpRequest.getFiles();

        long connectTime = httpRequest.getConnectTimeout();
        long readTime = httpRequest.getReadTimeout();
        long writeTime = httpRequest.getWriteTimeout();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(connectTime, TimeUnit.MILLISECONDS)
                .readTimeout(readTime, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTime, TimeUnit.MILLISECONDS).build();

        // MediaType  设置Content-Type 标头中包含的媒体类型值
        MediaType mediaType = MediaType.parse("multipart/form-data; charset=utf-8");
        // MultipartBody.FORM makes the whole body multipart/form-data. Each file becomes its own
        // part.
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every part shares the field name "files", and the server sees them as repeated values of
        // one field. With an empty list there are no parts, and OkHttp's
        // MultipartBody.Builder.build() throws IllegalStateException.
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            // RequestBody.create(mediaType, file 为请求的Body
            // 参数1：提交到服务器的Name "files"
            // 参数2：文件的名字，不是文件的全路径名，如 test.png
            // 参数3：RequestBody类型，为文件的二进制数据
            multipartBody.addFormDataPart("files", file.getName(), RequestBody.create(mediaType, file));
        }
        // Headers.of copies the header map. OkHttp rejects null names or values there with an
        // exception, before any network work.
        Request request = new Request.Builder()
                .headers(Headers.of(httpHeaderData))
                .url(url).post(multipartBody.build()).build();

        // 构建上传文件请求实体
        // Mutates the caller's HttpRequest in place. The same object is later delivered to the
        // callback.
        httpRequest.setMethod("UPLOAD");
        httpRequest.setDesc("上传文件");
        // The file paths become the request's payload, and the callback is attached so mainHandler
        // can reach it later.
        httpRequest.setPayload(files);
        httpRequest.setCallback(callback);

        Call requestCall = httpClient.newCall(request);
        // The call is registered before enqueue so that a callback firing immediately on another
        // thread can already find its request.
        activeCalls.put(requestCall, httpRequest);
        requestCall.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A null here means the entry is already gone, for example after cancelAll, and
                // the callback ends silently.
                HttpRequest curRequest = activeCalls.get(call);
                if (curRequest == null) {
                    LogUtils.debug("OkHttpImpl onFailure curRequest is null");
                    return;
                }
                logResponse(curRequest, e.getMessage());
                // Transport failures such as timeouts, DNS errors or cancellation all map to the
                // same retry-later fail bean. The exception text goes only to the debug log.
                curRequest.setResponseBean(HttpRspBean.getFailBean("网络请求失败,请稍候重试!"));
                postFailure(curRequest);
                // In upload, the entry is dropped only after the result has been posted.
                activeCalls.remove(call);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                HttpRequest curRequest = activeCalls.get(call);
                if (curRequest == null) {
                    LogUtils.debug("OkHttpImpl onResponse curRequest is null");
                    return;
                }
                // A non-2xx status, or a missing body, fails without parsing. The body is closed
                // to release the connection, and only the HTTP reason phrase is logged.
                if (!response.isSuccessful() || response.body() == null) {
                    if (response.body() != null) response.close();
                    logResponse(curRequest, response.message());
                    curRequest.setResponseBean(HttpRspBean.getFailBean("网络请求失败"));
                    postFailure(curRequest);
                    activeCalls.remove(call);
                    return;
                }
                String responseBody;
                try {
                    // string() reads the entire body into memory and closes it. A read error
                    // mid-stream goes to the same failure path as a bad status.
                    responseBody = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    logResponse(curRequest, response.message());
                    curRequest.setResponseBean(HttpRspBean.getFailBean("网络请求失败"));
                    postFailure(curRequest);
                    activeCalls.remove(call);
                    return;
                }
                logResponse(curRequest, responseBody);

                // From here on, success is decided by the bean's own isSucced flag, not by the
                // HTTP status. A 200 reply can still reach onFailure.
                HttpRspBean rspBean = parseResponse(responseBody);
                curRequest.setResponseBean(rspBean);
                if (!rspBean.isSucced()) {
                    postFailure(curRequest);
                } else {
                    postSuccess(curRequest);
                }
                // 移除请求
                activeCalls.remove(call);
            }
        });
    }

    @Override
    public void get(HttpRequest httpRequest, @NonNull ResultCallback callback) {
        // Same pipeline as post. A non-empty JSON body still turns a GET into a POST, as request
        // shows.
        request(REQTYPE.GET, httpRequest, callback);
    }

    @Override
    public HttpRspBean getSync(HttpRequest httpRequest) {
        // Blocks the calling thread until the response or a timeout arrives.
        return requestSync(REQTYPE.GET, httpRequest);
    }

    @Override
    public void post(HttpRequest httpRequest, @NonNull ResultCallback callback) {
            request(REQTYPE.POST, httpRequest, callback);
    }

    @Override
    public HttpRspBean postSync(HttpRequest httpRequest) {
        return requestSync(REQTYPE.POST, httpRequest);
    }

    /**
     * Picks the body by priority. A non-empty jsonBody is always sent as a JSON POST, whatever
     * reqType says. Otherwise POST sends the params as a form body, and GET appends them as a
     * query string. Unlike upload, the proxy is bypassed only when the request asks for it.
     */
    public void request(final REQTYPE reqType, HttpRequest httpRequest, final ResultCallback callback) {

        String jsonBody = httpRequest.getJsonBody();
        String url = httpRequest.getUrl();
        HashMap<String, String> httpHeaderData = httpRequest.getHeaders();
        HashMap<String, String> httpParamData = httpRequest.getParams();
        // 以毫秒为单位
        long connectTime = httpRequest.getConnectTimeout();
        long readTime = httpRequest.getReadTimeout();
        long writeTime = httpRequest.getWriteTimeout();

        // 按请求设置决定是否禁用代理
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Without this flag, the client keeps OkHttp's default proxy selection.
        if (httpRequest.isNoProxy()) {
            clientBuilder.proxy(Proxy.NO_PROXY);
        }
        OkHttpClient httpClient = clientBuilder
                .connectTimeout(connectTime, TimeUnit.MILLISECONDS)
                .readTimeout(readTime, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
                .build();
        // 构建http请求
        Request.Builder builder = new Request.Builder().headers(Headers.of(httpHeaderData));
        Call requestCall;


        // 构建http请求
        if (!TextUtils.isEmpty(jsonBody)) {

            Request request = builder.url(url).
                    post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody)).
                    build();
            requestCall = httpClient.newCall(request);
        } else if (reqType == REQTYPE.POST) {

            FormBody.Builder body = new FormBody.Builder();
            // Form encoding of each key and value is left to FormBody.
            for (String key : httpParamData.keySet()) {
                String value = httpParamData.get(key);
                body.add(key, value);
            }
            builder.url(url).
                    post(body.build());

            requestCall = httpClient.newCall(builder.build());
        } else {
            // Params {a=1, b=x} build "?a=1&b=x&", and the trailing '&' is cut, giving url +
            // "?a=1&b=x". Keys and values are appended unencoded, in the HashMap's unspecified
            // iteration order. No params leaves the URL untouched.
            if (httpParamData.keySet().size() > 0) {
                StringBuilder curParam = new StringBuilder("?");
                for (String key : httpParamData.keySet()) {
                    String value = httpParamData.get(key);
                    curParam.append(key + "=" + value + "&");
                }
                url = url + curParam.substring(0, curParam.length() - 1);
            }
            Request.Builder request = builder.url(url).get();
            requestCall = httpClient.newCall(request.build());
        }

        // The URL written back includes any query string, so the debug log shows the address that
        // was actually requested.
        httpRequest.setUrl(url);
        httpRequest.setMethod(reqType.name());
        httpRequest.setCallback(callback);

        // Recreates the shared map if it is null, before the call is registered.
        if (activeCalls == null) {
            activeCalls = new ConcurrentHashMap<>();
        }
        // Registered before enqueue, for the same reason as in upload.
        activeCalls.put(requestCall, httpRequest);

        requestCall.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // notify用户失败给数据
                HttpRequest curRequest = activeCalls.get(call);
                if (curRequest == null) {
                    LogUtils.debug("OkHttpImpl onFailure curRequest is null");
                    return;
                }

                // In this method, the entry is removed before any result is posted. A cancelAll
                // running after this point cannot suppress the outcome.
                activeCalls.remove(call);
                logResponse(curRequest, e.getMessage());
                curRequest.setResponseBean(HttpRspBean.getFailBean("网络请求失败,请稍候重试!"));
                postFailure(curRequest);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // notify用户是否成功
                HttpRequest curRequest = activeCalls.get(call);
                if (curRequest == null) {
                    LogUtils.debug("OkHttpImpl onResponse curRequest is null");
                    return;
                }
                activeCalls.remove(call);
                // Same handling as upload for a bad status or a missing body: close, log the
                // reason phrase, and fail.
                if (!response.isSuccessful() || response.body() == null) {
                    if (response.body() != null) response.close();
                    logResponse(curRequest, response.message());
                    curRequest.setResponseBean(HttpRspBean.getFailBean("网络请求失败"));
                    postFailure(curRequest);
                    return;
                }
                String responseBody;
                try {
                    responseBody = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    logResponse(curRequest, response.message());
                    curRequest.setResponseBean(HttpRspBean.getFailBean("网络请求失败"));
                    postFailure(curRequest);
                    return;
                }
                logResponse(curRequest, responseBody);

                HttpRspBean rspBean = parseResponse(responseBody);
                // OkHttp's header(name) returns the last Set-Cookie value when several are sent,
                // and null when none is. The value is kept under the extra key "cookie" in both
                // success and failure. Only this asynchronous path records the cookie.
                String cookie = response.header("Set-Cookie");
                rspBean.putExtra("cookie", cookie);
                curRequest.setResponseBean(rspBean);
                if (!rspBean.isSucced()) {
                    postFailure(curRequest);
                } else {
                    postSuccess(curRequest);
                }
            }
        });
    }

    @Override
    public void cancelAll() {
        try {
            for (Call call : activeCalls.keySet()) {
                call.cancel();
            }
            activeCalls.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request with the same body priority and query-string rules as request, but runs
     * it on the calling thread and always bypasses the proxy. Results come back three ways. A bad
     * status or a missing body returns null. A transport or read exception returns a generic fail
     * bean. Anything else returns the parsed bean. Unlike request, the final URL is not written
     * back to httpRequest.
     */
    public HttpRspBean requestSync(REQTYPE reqType, HttpRequest httpRequest) {

        String jsonBody = httpRequest.getJsonBody();
        String url = httpRequest.getUrl();
        HashMap<String, String> httpHeaderData = httpRequest.getHeaders();
        HashMap<String, String> httpParamData = httpRequest.getParams();

        // 以毫秒为单位
        long connectTime = httpRequest.getConnectTimeout();
        long readTime = httpRequest.getReadTimeout();
        long writeTime = httpRequest.getWriteTimeout();

        // Only the method name is recorded. No callback is attached, because the result is
        // returned directly.
        httpRequest.setMethod(reqType.name());

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(connectTime, TimeUnit.MILLISECONDS)
                .readTimeout(readTime, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
                .build();

        // 构建http请求
        Request.Builder builder = new Request.Builder().headers(Headers.of(httpHeaderData));
        // http体构建
        Call requestCall;
        if (!TextUtils.isEmpty(jsonBody)) {

            Request request = builder.url(url).
                    post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody)).
                    build();
            requestCall = httpClient.newCall(request);
        } else if (reqType == REQTYPE.POST) {

            FormBody.Builder body = new FormBody.Builder();
            for (String key : httpParamData.keySet()) {
                String value = httpParamData.get(key);
                body.add(key, value);
            }
            builder.url(url).
                    post(body.build());

            requestCall = httpClient.newCall(builder.build());
        } else {
            if (httpParamData.keySet().size() > 0) {
                StringBuilder curParam = new StringBuilder("?");
                for (String key : httpParamData.keySet()) {
                    String value = httpParamData.get(key);
                    curParam.append(key + "=" + value + "&");
                }
                url = url + curParam.substring(0, curParam.length() - 1);
            }
            Request.Builder request = builder.url(url).get();
            requestCall = httpClient.newCall(request.build());
        }

        HttpRspBean httpRspBean;
        try {
            // execute() blocks. The Call is never put in activeCalls, so cancelAll cannot
            // interrupt it.
            Response response = requestCall.execute();
            // Callers must check for null here, apart from the fail bean returned on exceptions.
            if (response.body() == null || !response.isSuccessful()) {
                if (response.body() != null) response.close();
                return null;
            }
            httpRspBean = parseResponse(response.body().string());
            // The length is read after string() has consumed the body. It reflects the declared
            // length, which is -1 when the server did not declare one, for example with chunked
            // transfer.
            httpRspBean.setRspLength(response.body().contentLength());
        } catch (Exception e) {
            e.printStackTrace();
            httpRspBean = HttpRspBean.getFailBean();
        }
        return httpRspBean;
    }

    @Override
    public void download(@NonNull Context context, @NonNull HttpRequest httpRequest
            , final DownloadListener downloadListener) {
        // An empty item list only logs and returns. The DownloadManager is not started.
        int count = httpRequest.getDownloadItems().size();
        if (count <= 0) {
            LogUtils.debug("download task is null or size is 0");
            return;
        }

        // 1.创建任务监听器
        DownloadTaskListener taskListener = null;

        // Without a listener, taskListener stays null and the tasks are queued with no callbacks
        // at all.
        if (downloadListener != null) {
            taskListener = new DownloadTaskListener() {

                @Override
                public void onTaskChanged(TaskInfo task) {
                    // Status codes are compared against DownloadStatus constants.
                    // DownloadStatus.getName only serves the log line.
                    int status = task.getStatus();
                    if (status == DownloadStatus.COMPLETE) {
                        LogUtils.debug("task tag==>" + task.getTag() + " threadCount==>" + task.getThreadCount() + " 总耗时==>" + task.getUseTime());
                    } else {
                        LogUtils.debug("downloadTask status ==> "
                                + DownloadStatus.getName(status));
                    }
                    // Every status except WAIT reports progress before the status-specific
                    // callback. A WAIT reports only onTaskWait.
                    if (status != DownloadStatus.WAIT) {
                        // Reports the task's size, location, elapsed time and parallel time. WAIT
                        // is excluded, so a queued task's first progress report comes only once it
                        // moves past waiting.
                        downloadListener.onTaskProgress(task.getTag(), task.getSize(), task.getLocation(), task.getUseTime(), task.getParallelTime());
                    }

                    // Any status not matched below, including ones added later, falls through to
                    // onTaskFail. LOADING triggers nothing beyond the progress report.
                    if (status == DownloadStatus.WAIT) {
                        downloadListener.onTaskWait(task.getTag(), task.getUrl(), task.getFilePath());
                    } else if (status == DownloadStatus.PREPARE) {
                        downloadListener.onTaskPrepare(task.getTag());
                    } else if (status == DownloadStatus.LOADING) {

                    } else if (status == DownloadStatus.PAUSE) {
                        downloadListener.onTaskPause(task.getTag());
                    } else if (status == DownloadStatus.COMPLETE) {
                        downloadListener.onTaskComplete(task.getTag(), task.getFilePath());
                    } else {
                        downloadListener.onTaskFail(task.getTag(), task.getFilePath());
                    }
                }

                @Override
                public void onBlockChanged(BlockInfo block) {
                    int status = block.getStatus();
                    // LOADING is excluded from logging.
                    if (status != DownloadStatus.LOADING) {
                        LogUtils.debug("downloadTask block " + block.getId() + " status ==> "
                                + DownloadStatus.getName(block.getStatus())
                                + " blockSize==>" + block.getSize() + " blockLocation==>" + block.getLocation()
                                + " blockUseTime==>" + block.getUseTime()
                        );
                    }

                    // Block-level events reach the listener only when it also implements
                    // BlockDownloadListener. A plain DownloadListener sees tasks only.
                    if(downloadListener instanceof BlockDownloadListener) {
                        final BlockDownloadListener blockListener = (BlockDownloadListener)downloadListener;
                        // Unlike the task level, block progress is sent for every status, WAIT
                        // included.
                        blockListener.onBlockProgress(block.getTaskTag(), block.getId(), block.getSize(), block.getLocation(), block.getUseTime());
                        if (status == DownloadStatus.WAIT) {
                            blockListener.onBlockWait(block.getTaskTag(), block.getId());
                        } else if (status == DownloadStatus.PREPARE) {
                            blockListener.onBlockPrepare(block.getTaskTag(), block.getId());
                        } else if (status == DownloadStatus.LOADING) {

                        } else if (status == DownloadStatus.PAUSE) {
                            blockListener.onBlockPause(block.getTaskTag(), block.getId());
                        } else if (status == DownloadStatus.COMPLETE) {
                            blockListener.onBlockComplete(block.getTaskTag(), block.getId());
                        } else if (status == DownloadStatus.FAIL) {
                            blockListener.onBlockFail(block.getTaskTag(), block.getId());
                        }
                    }
                }
            };
        }
        // 2.创建下载管理对象
        final DownloadManager downloadManager = DownloadManager.getInstance();
        // Every item is queued with the same listener. Its tag is what each callback reports back.
        for (int i = 0; i < httpRequest.getDownloadItems().size(); i++) {
            HttpRequest.DownloadItem item = httpRequest.getDownloadItems().get(i);
            String url = item.url;
            String tag = item.tag;
            int threadCount = item.threadCount;
            // The target file is dir plus fileName. The type flag maps 0 to TYPE_NEW and anything
            // else to TYPE_KEEP.
            downloadManager.addTask(tag, url, new File(item.dir, item.fileName)
                    , (item.type == 0) ? DownloadManager.TYPE_NEW : DownloadManager.TYPE_KEEP
                    , threadCount, item.blockSize, taskListener);
        }
        // start runs only after all items are queued, so every item is queued before the manager
        // is started.
        downloadManager.start(context);
    }

    @Override
    public void downloadBroadcast(@NonNull final Application application, @NonNull HttpRequest httpRequest) {
        // The null check covers the request itself. A request with an empty item list also returns
        // without starting anything.
        if (httpRequest == null || httpRequest.getDownloadItems().size() <= 0) {
            LogUtils.debug("download task is null or size is 0");
            return;
        }
        // 1.创建任务监听器
        DownloadTaskListener taskListener = new DownloadTaskListener() {

            @Override
            public void onTaskChanged(TaskInfo task) {
                int status = task.getStatus();
                if (status == DownloadStatus.COMPLETE) {
                    LogUtils.debug("task tag==>" + task.getTag() + " threadCount==>" + task.getThreadCount() + " 总耗时==>" + task.getUseTime());
                } else {
                    LogUtils.debug("downloadTask status ==> "
                            + DownloadStatus.getName(status));
                }
                // A LOADING broadcast goes out on every task change before the status-specific
                // one. Receivers must register for these exact action strings and extra keys. Every
                // broadcast is addressed to this app's package only.
                Intent intent = new Intent("DOWNLOAD_ACTION_LOADING");
                intent.putExtra("DOWNLOAD_TAG", task.getTag());
                intent.putExtra("DOWNLOAD_SIZE", task.getSize());
                intent.putExtra("DOWNLOAD_LOCATION", task.getLocation());
                intent.putExtra("DOWNLOAD_USER_TIME", task.getUseTime());
                intent.putExtra("DOWNLOAD_PARALLELTIME", task.getParallelTime());
                application.sendBroadcast(intent.setPackage(application.getPackageName()));

                // WAIT and PREPARE broadcasts carry the tag, URL and file path. PAUSE, COMPLETE
                // and fail carry only the tag. Receivers must read the file path from the earlier
                // WAIT or PREPARE broadcast.
                if (status == DownloadStatus.WAIT) {
                    Intent intent1 = new Intent("DOWNLOAD_ACTION_WAIT");
                    intent1.putExtra("DOWNLOAD_TAG", task.getTag());
                    intent1.putExtra("DOWNLOAD_URL", task.getUrl());
                    intent1.putExtra("DOWNLOAD_FILEPATH", task.getFilePath());
                    application.sendBroadcast(intent1.setPackage(application.getPackageName()));
                } else if (status == DownloadStatus.PREPARE) {
                    Intent intent1 = new Intent("DOWNLOAD_ACTION_PREPARE");
                    intent1.putExtra("DOWNLOAD_TAG", task.getTag());
                    intent1.putExtra("DOWNLOAD_URL", task.getUrl());
                    intent1.putExtra("DOWNLOAD_FILEPATH", task.getFilePath());
                    application.sendBroadcast(intent1.setPackage(application.getPackageName()));
                } else if (status == DownloadStatus.LOADING) {

                } else if (status == DownloadStatus.PAUSE) {
                    Intent intent2 = new Intent("DOWNLOAD_ACTION_PAUSE");
                    intent2.putExtra("DOWNLOAD_TAG", task.getTag());
                    application.sendBroadcast(intent2.setPackage(application.getPackageName()));
                } else if (status == DownloadStatus.COMPLETE) {
                    Intent intent3 = new Intent("DOWNLOAD_ACTION_COMPLETE");
                    intent3.putExtra("DOWNLOAD_TAG", task.getTag());
                    application.sendBroadcast(intent3.setPackage(application.getPackageName()));
                } else {
                    Intent intent4 = new Intent("DOWNLOAD_ACTION_FAIL");
                    intent4.putExtra("DOWNLOAD_TAG", task.getTag());
                    application.sendBroadcast(intent4.setPackage(application.getPackageName()));
                }
            }

            @Override
            public void onBlockChanged(BlockInfo block) {
                int status = block.getStatus();
                if (status != DownloadStatus.LOADING) {
                    LogUtils.debug("downloadTask block " + block.getId() + " status ==> "
                            + DownloadStatus.getName(block.getStatus())
                            + " blockSize==>" + block.getSize() + " blockLocation==>" + block.getLocation()
                            + " blockUseTime==>" + block.getUseTime()
                    );
                }
                // Block progress is broadcast for every status, LOADING included, even though
                // LOADING is not logged.
                Intent intent = new Intent("DOWNLOAD_ACTION_BLOCK_LOADING");
                intent.putExtra("DOWNLOAD_TASK_TAG", block.getTaskTag());
                intent.putExtra("DOWNLOAD_BLOCK_ID", block.getId());
                intent.putExtra("DOWNLOAD_BLOCK_SIZE", block.getSize());
                intent.putExtra("DOWNLOAD_BLOCK_LOCATION", block.getLocation());
                intent.putExtra("DOWNLOAD_BLOCK_USER_TIME", block.getUseTime());
                application.sendBroadcast(intent.setPackage(application.getPackageName()));

                // Block broadcasts identify the block by task tag and block id. The specific event
                // follows the progress broadcast sent just above.
                if (status == DownloadStatus.WAIT) {
                    Intent intent1 = new Intent("DOWNLOAD_ACTION_BLOCK_WAIT");
                    intent1.putExtra("DOWNLOAD_TASK_TAG", block.getTaskTag());
                    intent1.putExtra("DOWNLOAD_BLOCK_ID", block.getId());
                    application.sendBroadcast(intent1.setPackage(application.getPackageName()));
                } else if (status == DownloadStatus.PREPARE) {
                    Intent intent1 = new Intent("DOWNLOAD_ACTION_BLOCK_PREPARE");
                    intent1.putExtra("DOWNLOAD_TASK_TAG", block.getTaskTag());
                    intent1.putExtra("DOWNLOAD_BLOCK_ID", block.getId());
                    application.sendBroadcast(intent1.setPackage(application.getPackageName()));
                } else if (status == DownloadStatus.LOADING) {

                } else if (status == DownloadStatus.PAUSE) {
                    Intent intent2 = new Intent("DOWNLOAD_ACTION_BLOCK_PAUSE");
                    intent2.putExtra("DOWNLOAD_TASK_TAG", block.getTaskTag());
                    intent2.putExtra("DOWNLOAD_BLOCK_ID", block.getId());
                    application.sendBroadcast(intent2.setPackage(application.getPackageName()));
                } else if (status == DownloadStatus.COMPLETE) {
                    Intent intent3 = new Intent("DOWNLOAD_ACTION_BLOCK_COMPLETE");
                    intent3.putExtra("DOWNLOAD_TASK_TAG", block.getTaskTag());
                    intent3.putExtra("DOWNLOAD_BLOCK_ID", block.getId());
                    application.sendBroadcast(intent3.setPackage(application.getPackageName()));
                } else {
                    Intent intent4 = new Intent("DOWNLOAD_ACTION_BLOCK_FAIL");
                    intent4.putExtra("DOWNLOAD_TASK_TAG", block.getTaskTag());
                    intent4.putExtra("DOWNLOAD_BLOCK_ID", block.getId());
                    application.sendBroadcast(intent4.setPackage(application.getPackageName()));
                }
            }
        };
        // Items are queued exactly as in download, all sharing the broadcasting listener. The
        // manager is started with the Application as its Context.
        final DownloadManager downloadManager = DownloadManager.getInstance();
        for (int i = 0; i < httpRequest.getDownloadItems().size(); i++) {
            HttpRequest.DownloadItem item = httpRequest.getDownloadItems().get(i);
            String url = item.url;
            String tag = item.tag;
            int threadCount = item.threadCount;
            downloadManager.addTask(tag, url, new File(item.dir, item.fileName)
                    , (item.type == 0) ? DownloadManager.TYPE_NEW : DownloadManager.TYPE_KEEP
                    , threadCount, item.blockSize, taskListener);
        }
        downloadManager.start(application);
    }

}
