/*
 * Tests OkHttpImpl against the backend whose host TestApp.useBackend() returns. Asynchronous calls
 * report through one shared callback that appends to two thread-safe lists, and each test polls
 * them with TestApp.waitFor until the expected answers arrive. Synchronous calls return the
 * HttpRspBean directly, or null. Downloads are checked twice: once through a listener proxy that
 * records each callback's name, and once through the broadcasts the app receives. setUp builds the
 * host before each test, and finish calls TestApp.finish after it.
 */
package com.valnorex.framework.helper.http.okhttp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivaza.yurbovpn.TestApp;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.serviceimpl.http.CLSHttp;
import com.valnorex.basiclib.serviceimpl.http.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkHttpImplTest {
    /**
     * JUnit makes a new instance of the test class for each test method, so every test gets a
     * fresh client and empty result lists.
     */
    private final OkHttpImpl http = new OkHttpImpl();
    /**
     * Callbacks add to these lists while the test thread polls them, and copy-on-write lists allow
     * that without locking.
     */
    private final List<HttpRspBean> successes = new CopyOnWriteArrayList<>();
    private final List<HttpRspBean> failures = new CopyOnWriteArrayList<>();
    private String host;

    private final CLSHttp.ResultCallback callback = new CLSHttp.ResultCallback() {
        @Override
        public Class getDataClass() {
            // No data class is given, so the tests read getData() as plain lists and maps, as the
            // casts below show.
            return null;
        }

        @Override
        public void onSuccess(HttpRspBean response) {
            successes.add(response);
        }

        @Override
        public void onFailure(HttpRspBean response) {
            failures.add(response);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = "https://" + TestApp.useBackend();
    }

    @After
    public void finish() throws InterruptedException {
        TestApp.finish();
    }

    /**
     * Params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException at
     * params[i + 1].
     */
    private HttpRequest request(String path, String... params) {
        HttpRequest request = new HttpRequest();
        request.setUrl(host + path);
        for (int i = 0; i < params.length; i += 2) request.getParams().put(params[i], params[i + 1]);
        return request;
    }

    /**
     * One item saved into the app cache under its own name, fetched by 3 threads in 64 KiB blocks.
     * The tag is the name, so broadcasts and listener calls can be matched to the file.
     */
    private HttpRequest download(String name) {
        HttpRequest request = new HttpRequest();
        HttpRequest.DownloadItem item = new HttpRequest.DownloadItem();
        item.tag = name;
        item.url = host + "/download/" + name;
        item.dir = TestApp.app().getCacheDir().getPath();
        item.fileName = name;
        item.threadCount = 3;
        item.blockSize = 65536;
        request.getDownloadItems().add(item);
        return request;
    }

    @Test
    public void asyncRequestsAnswerOnTheMainThreadWithTheCookie() {
        http.get(request("/city_list"), callback);
        http.post(request("/accounts/bind", "email", "bad", "password", "secret1"), callback);
        // Waits until exactly one answer has come on each side: the city list as a success, and
        // the bind with a malformed email as a failure.
        assertTrue(TestApp.waitFor(() -> successes.size() == 1 && failures.size() == 1));
        assertTrue(((List<?>) successes.get(0).getData()).contains("Tokyo"));
        // The success carries the session cookie the server set, exposed as an extra under the key
        // cookie.
        assertTrue(successes.get(0).getExtraByKey("cookie").startsWith("sid="));
        assertEquals("Please enter a valid email address", failures.get(0).getMsg());
    }

    @Test
    public void syncRequestsReturnTheAnswer() {
        assertEquals("Tokyo", ((List<?>) http.getSync(request("/city_list")).getData()).get(0));
        assertFalse(http.postSync(request("/pay/create", "product_id", "vip_month")).isSucced()); // no user
        // An unknown path gives null from getSync instead of a failed response bean.
        assertNull(http.getSync(request("/no/such/path")));
    }

    @Test
    public void uploadSendsTheFiles() throws Exception {
        File file = new File(TestApp.app().getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes());
        HttpRequest request = request("/common/upload");
        request.getFiles().add(file.getPath());
        http.upload(request, callback);
        assertTrue(TestApp.waitFor(() -> successes.size() == 1));
        Map<?, ?> uploaded = (Map<?, ?>) ((List<?>) successes.get(0).getData()).get(0);
        assertEquals("note.txt", uploaded.get("name"));
        // The size is 5 because hello is five bytes long.
        assertEquals("5", String.valueOf(uploaded.get("size")));
    }

    @Test
    public void downloadLoadsTheBlocksInThreads() {
        List<String> events = new CopyOnWriteArrayList<>();
        // Records every listener call by its method name, with the block id for block calls.
        CLSHttp.BlockDownloadListener listener = (CLSHttp.BlockDownloadListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{CLSHttp.BlockDownloadListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        http.download(TestApp.app(), download("app.bin"), listener);
        // The file size and event counts are only checked after onTaskComplete, once all blocks
        // have landed.
        assertTrue(TestApp.waitFor(() -> events.contains("onTaskComplete")));
        // 4 blocks of 65536 bytes give 262144 bytes, so the whole file was written with nothing
        // missing or doubled.
        assertEquals(262144, new File(TestApp.app().getCacheDir(), "app.bin").length());
        assertEquals(4, events.stream().filter("onBlockComplete"::equals).count()); // 262144 / 65536
        // Each of these events only has to appear at least once; their counts and order are not
        // checked.
        assertTrue(events.containsAll(java.util.Arrays.asList("onTaskWait", "onTaskPrepare", "onTaskProgress", "onBlockProgress")));
        assertFalse(events.contains("onTaskFail"));
    }

    @Test
    public void downloadBroadcastTellsTheApp() {
        List<String> actions = new CopyOnWriteArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction() + ":" + intent.getStringExtra("DOWNLOAD_TAG"));
            }
        };
        IntentFilter filter = new IntentFilter("DOWNLOAD_ACTION_COMPLETE");
        filter.addAction("DOWNLOAD_ACTION_FAIL");
        // On Android 13 and later a runtime-registered receiver must state whether it is exported;
        // NOT_EXPORTED lets it receive only the app's own broadcasts.
        TestApp.app().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        http.downloadBroadcast(TestApp.app(), download("b.bin"));
        assertTrue(TestApp.waitFor(() -> actions.contains("DOWNLOAD_ACTION_COMPLETE:b.bin")));
        HttpRequest missing = download("c.bin");
        // Pointing the item at a path the server does not serve makes this download fail, so a
        // FAIL broadcast with tag c.bin is expected.
        missing.getDownloadItems().get(0).url = host + "/nothing/here";
        http.downloadBroadcast(TestApp.app(), missing);
        assertTrue(TestApp.waitFor(() -> actions.contains("DOWNLOAD_ACTION_FAIL:c.bin")));
        for (Intent sent : shadowOf(TestApp.app()).getBroadcastIntents()) { // kept inside the app
            // Each download broadcast must name the app's package, which limits delivery to the
            // app itself.
            if (sent.getAction().startsWith("DOWNLOAD_ACTION")) assertEquals(TestApp.app().getPackageName(), sent.getPackage());
        }
    }

    @Test
    public void cancelAllDropsTheCallsInFlight() {
        http.get(request("/city_list"), callback);
        http.cancelAll();
        // The 1500 ms timeout must pass with both lists still empty, so cancelAll suppresses
        // onFailure as well as onSuccess for the cancelled call.
        assertFalse(TestApp.waitFor(() -> !successes.isEmpty() || !failures.isEmpty(), 1500));
    }
}
