/*
 * Robolectric tests of the app's start-up: from the guide activity through the device login to the
 * first page of the root activity, plus back and edge-swipe navigation between pages. Tests drive
 * the activities through TestApp and, where the order or failure of a request matters, hand
 * answers to the guide directly. The After hook clears pending network work so no answer reaches
 * the next test.
 */
package com.mivaza.yurbovpn.code;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.account.ProtocolFragment;
import com.mivaza.yurbovpn.code.guide.GuideActivity;
import com.mivaza.yurbovpn.code.main.MainFragment;
import com.mivaza.yurbovpn.code.main.PayFragment;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.FileUtils;
import com.valnorex.framework.app.ConfigEnitity;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.cache.CacheConfig;
import com.valnorex.framework.view.activity.base.PageBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Runs after every test, passing or failing, so requests still in flight are cancelled before
     * the next test's application.
     */
    @After
    public void finish() throws InterruptedException {
        TestApp.finish();
    }

    @Test
    public void firstLaunchShowsTheAgreementAndClosesTheGuide() throws Exception {
        TestApp.useBackend();
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Activity root = TestApp.awaitActivity();
        ProtocolFragment page = TestApp.awaitPage(root, ProtocolFragment.class);

        WebView web = page.getView().findViewById(R.id.webProtocol);
        // The agreement page loads the URL from the config the backend returned, so the config was
        // stored before the page opened.
        assertEquals(UserSession.getConfig().getAgreement(), shadowOf(web).getLastLoadedUrl());
        // The node list also comes from that config and starts with an Auto entry.
        assertEquals("Auto", UserSession.getConfig().getNode_list().get(0).getRegion());
        // A stored user and cookie show the device login completed.
        assertNotNull(UserStore.getUser());
        assertNotNull(UserStore.getCookie());
        assertTrue(TestApp.waitFor(guide::isFinishing)); // RootActivity's EVENT_CLOASE_GUIDE
    }

    @Test
    public void enterOpensPayUnlessVipAndLaterLaunchesSkipTheAgreement() throws Exception {
        Activity root = TestApp.launch();
        ProtocolFragment protocol = TestApp.awaitPage(root, ProtocolFragment.class);
        TestApp.clickText(protocol.getView(), "Agree and enter");
        TestApp.awaitPage(root, PayFragment.class);

        UserEnitity user = UserStore.getUser();
        // Marks the stored user VIP locally, so entering now leads to the main page instead of
        // pay.
        user.setIs_vip(1);
        UserStore.saveUser(user);
        protocol = TestApp.open(root, ProtocolFragment.class); // single task: closes the pay page
        TestApp.clickText(protocol.getView(), "Agree and enter");
        TestApp.awaitPage(root, MainFragment.class);

        // A later launch reads the cached channel code and, the agreement entered, opens the pay
        // page for the user whom the device login brings back (not VIP on the server, no trial).
        String file = CacheConfig.getInstance().getRootDir() + "/qy_system_activate_yurbovpn";
        // The channel code is cached in a file under the cache root for later launches to read.
        assertEquals(UserStore.getChannelCode(), FileUtils.readText(file));
        Robolectric.buildActivity(GuideActivity.class).setup();
        TestApp.awaitPage(TestApp.awaitActivity(), PayFragment.class);
    }

    @Test
    public void eitherOrderOfActivateAndConfigLogsIn() throws Exception {
        // Runs twice, feeding the two answers in each order, so login must start once both have
        // arrived whichever came first.
        for (String first : new String[]{"activate", "getAppConfig"}) {
            TestApp.useBackend();
            // Config and cookie are cleared so the guide cannot use values stored by an earlier
            // round or test.
            UserSession.setConfig(null);
            UserStore.saveCookie(null);
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get(); // storage not granted: no requests
            assertNotNull(shadowOf(guide).getLastRequestedPermission());
            // Drops the activity requests recorded so far, so awaitActivity below only sees the
            // one that follows the answers.
            shadowOf(TestApp.app()).clearNextStartedActivities();
            for (String tag : first.equals("activate") ? new String[]{"activate", "getAppConfig"} : new String[]{"getAppConfig", "activate"}) {
                if (tag.equals("getAppConfig")) UserSession.setConfig(new ConfigEnitity()); // stored before the view hears of it
                // A success answer with null data is enough; the guide tells the answers apart by
                // their request tag.
                HttpRspBean answer = HttpRspBean.getSudBean(null);
                answer.setReqTag(tag);
                guide.onRequestSuccess(answer);
            }
            Activity root = TestApp.awaitActivity(); // the device login answered
            assertTrue(root instanceof RootActivity);
            TestApp.awaitPage(root, ProtocolFragment.class);
        }
    }

    @Test
    public void deniedStorageExplainsAndClosesTheGuide() throws Exception {
        TestApp.useBackend();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Answers the guide's own permission request with its code and permissions, and -1, the
        // denied result.
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        guide.onRequestPermissionsResult(shadowOf(guide).getLastRequestedPermission().requestCode, asked, new int[]{-1});
        Dialog rationale = ShadowDialog.getLatestDialog();
        // Tapping the rationale text, or its nearest clickable ancestor, closes the dialog, and
        // the guide then finishes.
        TestApp.clickText(rationale.getWindow().getDecorView(), "App needs storage permissions");
        assertTrue(guide.isFinishing());
    }

    @Test
    public void failedDeviceLoginStillOpensAPage() throws Exception {
        TestApp.useBackend();
        // Not a first login, so a failed device login goes straight to the main page.
        UserSession.setFirstLogin(false);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(TestApp.app()).clearNextStartedActivities(); // the storage request
        // An answer with no loginDevice tag.
        guide.onRequestFailed(HttpRspBean.getFailBean("down"));
        assertNull(shadowOf(guide).getNextStartedActivity()); // another request's failure only tells the user
        HttpRspBean failed = HttpRspBean.getFailBean("down");
        failed.setReqTag("loginDevice");
        guide.onRequestFailed(failed);
        Intent intent = shadowOf(guide).getNextStartedActivity();
        // The root activity's target page travels as a PageBuilder under PAGE_BUILDER inside the
        // ARGS bundle.
        Bundle args = intent.getExtras().getBundle("ARGS");
        assertEquals(MainFragment.class, ((PageBuilder) args.getSerializable("PAGE_BUILDER")).getTargetCls());
    }

    @Test
    public void backClosesTheTopPageThenTheActivity() throws Exception {
        Activity root = TestApp.launch();
        ProtocolFragment protocol = TestApp.awaitPage(root, ProtocolFragment.class);
        TestApp.open(root, PayFragment.class);
        // The first back pops the pay page and shows the agreement again while the activity stays.
        root.onBackPressed();
        TestApp.settle();
        assertTrue(TestApp.topPage(root) == protocol && protocol.isVisible());
        assertFalse(root.isFinishing());
        // With one page left, back finishes the activity.
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void aLeftEdgeSwipeClosesAPageThatIsNotTheOnlyOne() throws Exception {
        Activity root = TestApp.launch();
        ProtocolFragment protocol = TestApp.awaitPage(root, ProtocolFragment.class);
        MainFragment main = TestApp.open(root, MainFragment.class);
        swipe(main.getView(), 0.1f); // too short: it snaps back
        assertTrue(TestApp.topPage(root) == main);
        // Half the width is enough for the main page to close.
        swipe(main.getView(), 0.5f);
        assertTrue(TestApp.topPage(root) == protocol && protocol.isVisible());
    }

    /** Drags from the left edge across that fraction of the page's width and lets go. */
    private static void swipe(View page, float fraction) {
        long start = SystemClock.uptimeMillis();
        // Moves in four equal steps 10 ms apart: e.g. fraction 0.5 on a 400 px page goes to 50,
        // 100, 150 and 200 px, then lifts at 200 px at 50 ms.
        float y = page.getHeight() / 2f, to = page.getWidth() * fraction;
        // Starts at x 0, the left edge, halfway down.
        page.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int i = 1; i <= 4; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, to * i / 4, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the page's close or snap-back run before the caller checks the top page.
        TestApp.settle();
    }
}
