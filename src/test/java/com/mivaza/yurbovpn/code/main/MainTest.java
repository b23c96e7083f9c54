/*
 * Robolectric tests for the main VPN page: connecting and disconnecting, the VIP, trial and expiry
 * gates that decide whether Connection starts the VPN or leads to PayFragment, the node chooser,
 * and event handling. openMain launches the app, saves the user's VIP flag before MainFragment is
 * opened, and stores root for the test. connect clicks Connection, waits for the VPN launch
 * activity, then polls until the button reads Disconnect. The outcome is read from visible texts,
 * the status picture's resource id and App.isStart.
 */
package com.mivaza.yurbovpn.code.main;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.RootActivity;
import com.mivaza.yurbovpn.code.account.LoginGuideFragment;
import com.mivaza.yurbovpn.code.account.ProtocolFragment;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.data.storage.KeyValueStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.blinkt.openvpn.core.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private RootActivity root;

    @After
    public void finish() throws InterruptedException {
        TestApp.finish();
    }

    /**
     * Saving the user before opening the page means MainFragment starts out in the chosen VIP
     * state. is_vip is stored as 1 or 0.
     */
    private MainFragment openMain(boolean vip) throws Exception {
        root = TestApp.launch();
        TestApp.awaitPage(root, ProtocolFragment.class);
        UserEnitity user = UserStore.getUser();
        user.setIs_vip(vip ? 1 : 0);
        UserStore.saveUser(user);
        return TestApp.open(root, MainFragment.class);
    }

    private static boolean shows(MainFragment main, String text) {
        return TestApp.visibleTexts(main.getView()).contains(text);
    }

    /**
     * Use this only where connecting must succeed: the test fails if the button never turns into
     * Disconnect within the wait.
     */
    private static void connect(MainFragment main) {
        TestApp.clickText(main.getView(), "Connection");
        TestApp.awaitActivity(); // the VPN launcher; the host then runs the VPN service
        assertTrue(TestApp.waitFor(() -> shows(main, "Disconnect")));
    }

    /**
     * Returns the drawable resource id the status picture was created from, so tests can compare
     * it with R.drawable constants.
     */
    private static int picture(MainFragment main) {
        ImageView photo = main.getView().findViewById(R.id.imvPhoto);
        return shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void vipConnectsAndDisconnects() throws Exception {
        MainFragment main = openMain(true);
        // VIP users never see the upgrade row.
        assertEquals(View.GONE, main.getView().findViewById(R.id.rlVip).getVisibility());
        connect(main);
        assertTrue(shows(main, "Network node：Auto"));
        // In the connected state the page shows the connected picture and App.isStart is true.
        assertEquals(R.drawable.sy_ljie, picture(main));
        assertTrue(App.isStart);

        TestApp.clickText(main.getView(), "Disconnect");
        assertTrue(TestApp.waitFor(() -> shows(main, "Connection")));
        // After disconnecting, the picture switches to the disconnected one and App.isStart is
        // false.
        assertEquals(R.drawable.sy_dlian, picture(main));
        assertFalse(App.isStart);
    }

    @Test
    public void trialUserConnectsUntilTheTrialRunsOut() throws Exception {
        MainFragment main = openMain(false);
        // A non-VIP user with an unused trial is sent to the pay page. Taking the free trial
        // returns to main, where connecting now works.
        TestApp.clickText(main.getView(), "Connection");
        PayFragment pay = TestApp.awaitPage(root, PayFragment.class);
        TestApp.clickText(pay.getView(), "Free trial");
        main = TestApp.awaitPage(root, MainFragment.class);
        connect(main);
        TestApp.clickText(main.getView(), "Disconnect");

        // Remaining trial time is stored in seconds and converted to milliseconds. Putting the
        // start one millisecond further back than that makes the trial just expired: with 3600
        // seconds left, the start becomes now minus 3600001 ms.
        long trial = UserStore.getUser().getRemain_free_seconds() * 1000L;
        KeyValueStore.getStore().put("try_start_time", System.currentTimeMillis() - trial - 1);
        // Once the trial has run out, Connection leads to the pay page again.
        TestApp.clickText(main.getView(), "Connection");
        TestApp.awaitPage(root, PayFragment.class);
    }

    @Test
    public void userWithoutVipOrTrialIsSentToPay() throws Exception {
        MainFragment main = openMain(false);
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.rlVip).getVisibility());
        // Changing node is also gated behind payment for non-VIP users.
        TestApp.clickText(main.getView(), "Change node");
        TestApp.awaitPage(root, PayFragment.class);

        root.onBackPressed();
        TestApp.awaitPage(root, MainFragment.class);
        UserEnitity user = UserStore.getUser();
        // With free_expired set to 1, Connection shows an expiry dialog instead of going straight
        // to payment, and the dialog's Upgrade VIP button opens the pay page.
        user.setFree_expired(1);
        UserStore.saveUser(user);
        TestApp.clickText(main.getView(), "Connection");
        Dialog expiry = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.visibleTexts(expiry.getWindow().getDecorView()).contains("Free expiry"));
        TestApp.clickText(expiry.getWindow().getDecorView(), "Upgrade VIP");
        TestApp.awaitPage(root, PayFragment.class);
    }

    @Test
    public void connectWithoutUserOpensTheLoginGuide() throws Exception {
        MainFragment main = openMain(true);
        // With the stored user cleared, Connection opens the login guide even though the user had
        // been VIP.
        UserStore.clearUser();
        TestApp.clickText(main.getView(), "Connection");
        TestApp.awaitPage(root, LoginGuideFragment.class);
    }

    @Test
    public void brokenNodeConfigShowsTheError() throws Exception {
        MainFragment main = openMain(true);
        // An ovpn text with no remote line fails to parse. The toast joins config_error_found with
        // the parser's message, and no dialog may be left showing.
        UserSession.getConfig().getNode_list().get(0).setOvpn("client\ndev tun\n");
        TestApp.clickText(main.getView(), "Connection");
        String expected = root.getString(R.string.config_error_found) + "no remote in config";
        assertTrue(TestApp.waitFor(() -> expected.equals(TestApp.toast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }

    @Test
    public void changeNodeReconnectsWithTheChosenNode() throws Exception {
        MainFragment main = openMain(true);
        TestApp.clickText(main.getView(), "Change node");
        ChangeNodeFragment nodes = TestApp.awaitPage(root, ChangeNodeFragment.class);
        // The chooser shows four rows, and the first one is selected before any choice is made.
        assertEquals(4, ((ViewGroup) nodes.getView().findViewById(R.id.rcvData)).getChildCount());
        assertTrue(((ViewGroup) nodes.getView().findViewById(R.id.rcvData)).getChildAt(0).isSelected()); // Auto, the current node

        // Picking a node returns to main, updates the node label and reconnects through the VPN
        // launch activity again.
        TestApp.clickText(nodes.getView(), "Japan");
        TestApp.awaitPage(root, MainFragment.class);
        assertTrue(shows(main, "Network node：Japan"));
        TestApp.awaitActivity();
        assertTrue(TestApp.waitFor(() -> shows(main, "Disconnect")));
    }

    @Test
    public void eventsAndTheMenuIcon() throws Exception {
        MainFragment main = openMain(false);
        // The user is made VIP after the page opened, and the page reacts to EVENT_UPDATE_VIP by
        // hiding the upgrade row.
        UserEnitity user = UserStore.getUser();
        user.setIs_vip(1);
        UserStore.saveUser(user);
        root.sendEvent("EVENT_UPDATE_VIP");
        assertTrue(TestApp.waitFor(() -> main.getView().findViewById(R.id.rlVip).getVisibility() == View.GONE));

        connect(main);
        // A logout event while connected must stop the VPN.
        root.sendEvent("EVENT_LOGOUT");
        assertTrue(TestApp.waitFor(() -> shows(main, "Connection")));
        assertFalse(App.isStart);

        // The top-bar icon opens the account menu.
        TestApp.tapTopBarIcon(main);
        TestApp.awaitPage(root, LoginGuideFragment.class);
    }
}
