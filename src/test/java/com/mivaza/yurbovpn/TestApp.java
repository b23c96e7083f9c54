/*
 * Shared helpers for Robolectric tests of the app. Robolectric records started activities and
 * services without running them, so waitFor keeps idling the main looper, starting recorded
 * services and checking a condition; awaitActivity and awaitPage build on it to bring up the next
 * activity or wait for a page to be on top and shown. The backend server runs as a separate JVM
 * launched once per test JVM, its output read on a daemon thread. finish should run after each
 * test so late answers stay in that test.
 */
package com.mivaza.yurbovpn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaza.yurbovpn.code.RootActivity;
import com.mivaza.yurbovpn.code.guide.GuideActivity;
import com.valnorex.basiclib.utilcode.util.FragmentUtils;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.helper.http.HttpManager;
import com.valnorex.framework.view.activity.base.AbsPageActivity;
import com.valnorex.framework.view.activity.base.PageBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ProfileManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The test host: the backend stand-in in its own process (one per JVM), the main looper, and the
 * activities and services the app starts, which Robolectric only records.
 */
public final class TestApp {

    /**
     * Null until the first useBackend; the process then lives for the rest of the JVM and the
     * shutdown hook destroys it.
     */
    private static Process backend;
    /**
     * Written by the reader thread from the LISTENING line and read only after the latch opens.
     */
    private static String host;
    /**
     * Filled from the backend's SMS lines, second word as key and third as value, a later line for
     * the same key replacing the earlier one. Concurrent because the reader thread writes while
     * tests read.
     */
    public static final Map<String, String> SMS = new ConcurrentHashMap<>();

    private TestApp() {
    }

    /**
     * The backend stand-in's host:port, started on first use; the app's host setting points at it.
     */
    public static synchronized String useBackend() throws Exception {
        // Together with synchronized, this check starts at most one process even when callers
        // race.
        if (backend == null) {
            // Runs the tests' own java binary and class path, so the server class is found there;
            // port 0 leaves the port to the server, learned from its LISTENING line, and both
            // keystore properties must be set.
            ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "backend.BackendServer", "--port", "0",
                    "--keystore", System.getProperty("backend.keystore"), "--storepass", System.getProperty("backend.storepass"));
            // Merging stderr into stdout lets the single reader drain both, so the process never
            // stalls on a full error pipe.
            builder.redirectErrorStream(true);
            backend = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            CountDownLatch ready = new CountDownLatch(1);
            BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        String[] words = line.split(" ");
                        if (words[0].equals("LISTENING")) {
                            host = "127.0.0.1:" + words[1];
                            ready.countDown();
                        } else if (words[0].equals("SMS")) {
                            SMS.put(words[1], words[2]);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread never keeps the JVM alive after the tests end.
            reader.setDaemon(true);
            reader.start();
            // Waits at most 20 seconds for the LISTENING line; if output ends first the latch
            // never opens and this throws.
            if (!ready.await(20, TimeUnit.SECONDS)) throw new IllegalStateException("backend stand-in did not start");
        }
        // Runs on every call, not just the first, so each test's application gets the host and the
        // VPN state reset.
        UserSession.setCurHostUrl(host);
        ProfileManager.setConntectedVpnProfileDisconnected(app()); // no VPN runs from an earlier test
        App.isStart = false;
        ShadowVpnService.setPrepareResult(null); // the device user has allowed the VPN
        return host;
    }

    /**
     * Launches the app from GuideActivity with storage granted; returns the RootActivity it opens.
     */
    public static RootActivity launch() throws Exception {
        useBackend();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the guide to resumed; the root activity it asks for is only recorded, so
        // awaitActivity builds it.
        Robolectric.buildActivity(GuideActivity.class).setup();
        return (RootActivity) awaitActivity();
    }

    /**
     * Opens the page in the root activity as the app's pages do, and waits until it shows.
     */
    public static <T extends Fragment> T open(Activity root, Class<T> page) {
        ((AbsPageActivity) root).startPage(page, PageBuilder.create());
        return awaitPage(root, page);
    }

    /**
     * Taps the icon on the left of the page's top bar (back, or the main page's menu).
     */
    public static void tapTopBarIcon(Fragment page) {
        ((ViewGroup) page.getView().findViewById(com.mivaza.yurbovpn.R.id.rlTopBar)).getChildAt(0).performClick();
        // Lets the click's handlers and page changes run before the caller looks at the result.
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; false after the timeout.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Moves the looper's clock forward 50 ms each round, so delayed posts such as
            // animations and timers run too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Started inside the loop so a condition that needs a service, such as the VPN coming
            // up, can become true.
            startServices();
            if (condition.getAsBoolean()) return true;
            try {
                // The real sleep gives background threads, such as network calls, time to post
                // their answers; an interrupt ends the wait as false.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Ends a test: cancels the requests still in flight and delivers the answers already on their
     * way, so that none reaches the next test's application.
     */
    public static void finish() throws InterruptedException {
        // Six rounds of a 50 ms sleep then an idle let answers already queued from other threads
        // run on this test's looper.
        HttpManager.http().cancelAll();
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets time pass on the main looper, as when a user waits.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /**
     * Starts the services the app asked for.
     */
    public static void startServices() {
        Intent service;
        // Each recorded intent is taken off the queue once, so each request starts one service.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            startService(service);
        }
    }

    /**
     * Starts the next activity the app asked for; null when there is none.
     */
    public static Activity launchNext() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // An intent without a component is still taken off the queue and null returned, so
        // awaitActivity keeps waiting for the next one.
        if (intent == null || intent.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // Built with the recorded intent so its extras reach the activity.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            // Runs onCreate, then onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the app starts an activity, then starts it.
     */
    public static Activity awaitActivity() {
        Activity[] started = new Activity[1];
        // The array lets the lambda hand out the activity it built; null comes back when none is
        // requested before the timeout.
        waitFor(() -> (started[0] = launchNext()) != null);
        return started[0];
    }

    public static Fragment topPage(Activity activity) {
        List<Fragment> pages = FragmentUtils.getFragments(((AbsPageActivity) activity).getSupportFragmentManager());
        // The last fragment the manager lists is taken as the page on top.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /**
     * Waits until the page of that class is on top and shown.
     */
    public static <T extends Fragment> T awaitPage(Activity activity, Class<T> cls) {
        boolean shown = waitFor(() -> {
            Fragment top = topPage(activity);
            // Besides a shown view, the page's own pageShown field, read by reflection, must be
            // true, so the page has finished showing itself.
            return cls.isInstance(top) && top.getView() != null && top.getView().isShown()
                    && Boolean.TRUE.equals(readField(top, "pageShown"));
        });
        if (!shown) {
            Fragment top = topPage(activity);
            // Lists the top page's state so the failure shows which step did not happen.
            throw new AssertionError("page not reached: " + cls.getSimpleName() + ", top is " + top + " view " + top.getView()
                    + " shown " + (top.getView() == null ? null : top.getView().isShown()) + " pageShown " + readField(top, "pageShown")
                    + " visibleToUser " + readField(top, "visibleToUser") + " ready " + readField(top, "readyToShow") + " hidden " + top.isHidden());
        }
        // One more settle lets the page's first work after showing run; the top page is then read
        // again.
        settle();
        return cls.cast(topPage(activity));
    }

    private static Object readField(Object target, String name) {
        // Walks up from the runtime class so fields declared in base page classes are found; the
        // first class declaring the name wins, and null means none does.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * The texts of the shown views under root, in layout order.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so INVISIBLE or GONE parents add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are left out; order is depth-first in child order, e.g. a bar with title
            // 'Pay' and right text 'Help' gives [Pay, Help].
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Types into a login or register page's email and password fields and taps enter; returns the
     * toast.
     */
    public static String enter(View page, String email, String password) {
        ((EditText) page.findViewById(com.mivaza.yurbovpn.R.id.edtEmail)).setText(email);
        ((EditText) page.findViewById(com.mivaza.yurbovpn.R.id.edtPwd)).setText(password);
        page.findViewById(com.mivaza.yurbovpn.R.id.tvEnter).performClick();
        // The settle lets the tap's check or request run before the latest toast is read.
        settle();
        return toast();
    }

    /**
     * Clicks the view with that text under root.
     */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view with text " + text + " in " + visibleTexts(root));
        view.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters exactly, with no trimming or case folding.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order wins.
                if (found != null) return found;
            }
        }
        return null;
    }
}
