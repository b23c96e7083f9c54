/*
 * Drives one full run of the app and prints each page it reaches with its visible texts, asserting
 * only that each expected page is reached. TestApp supplies the backend process, builds the
 * activities the app asks for and idles the main looper; each step waits for its page or text
 * before tapping the next.
 */
package com.mivaza.yurbovpn;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.mivaza.yurbovpn.code.account.LoginGuideFragment;
import com.mivaza.yurbovpn.code.account.ProtocolFragment;
import com.mivaza.yurbovpn.code.guide.GuideActivity;
import com.mivaza.yurbovpn.code.main.MainFragment;
import com.mivaza.yurbovpn.code.main.PayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app from its launcher under Robolectric against the
 * backend stand-in, as a user with storage granted who agrees, starts the free trial, connects,
 * disconnects and opens the account menu, and prints each page reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Has to come first: it points the app's host setting at the backend and clears VPN state
        // before any activity starts.
        System.out.println("backend stand-in at " + TestApp.useBackend());
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        print(guide.getClass().getSimpleName(), TestApp.visibleTexts(guide.getWindow().getDecorView()));
        // The guide only asks for the root activity; awaitActivity builds it once that request is
        // recorded.
        Activity root = TestApp.awaitActivity();

        Fragment page = TestApp.awaitPage(root, ProtocolFragment.class);
        print(page);
        TestApp.clickText(page.getView(), "Agree and enter");

        page = TestApp.awaitPage(root, PayFragment.class);
        // The pay page can show before its plans arrive; waiting for a plan text makes the print
        // and the tap use the loaded list.
        TestApp.waitFor(() -> TestApp.visibleTexts(TestApp.topPage(root).getView()).contains("1 Month VIP"));
        print(page);
        TestApp.clickText(page.getView(), "Free trial");

        page = TestApp.awaitPage(root, MainFragment.class);
        print(page);
        TestApp.clickText(page.getView(), "Connection");
        // A final copy for the lambdas below, since page is reassigned.
        Fragment main = page;
        TestApp.awaitActivity(); // the VPN launcher, which starts the VPN service
        TestApp.waitFor(() -> TestApp.visibleTexts(main.getView()).contains("Disconnect"));
        print(page);
        TestApp.clickText(page.getView(), "Disconnect");
        TestApp.waitFor(() -> TestApp.visibleTexts(main.getView()).contains("Connection"));
        print(page);

        TestApp.tapTopBarIcon(page); // the menu icon
        page = TestApp.awaitPage(root, LoginGuideFragment.class);
        print(page);
    }

    private static void print(Fragment page) {
        print(page.getClass().getSimpleName(), TestApp.visibleTexts(page.getView()));
    }

    private static void print(String name, Object texts) {
        System.out.println("PAGE " + name + " " + texts);
    }
}
