/*
 * Robolectric tests for PayFragment: the plan list, purchases through the billing client, the
 * single free trial per device, the note shown under a Chinese locale, and the error paths.
 * openPay launches the app, opens the pay page and polls until the plans are listed, so each test
 * starts with a loaded list. BillingClient is switched into its test modes through static flags,
 * and one test changes the default Locale. restore resets all of these after every test so none of
 * them carries into the next.
 */
package com.mivaza.yurbovpn.code.main;

import android.app.Dialog;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.app.AppSettings;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.RootActivity;
import com.mivaza.yurbovpn.code.account.LoginGuideFragment;
import com.mivaza.yurbovpn.code.account.ProtocolFragment;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.data.storage.KeyValueStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Captured once when the class loads, so restore can bring back the default locale after a
     * test changes it.
     */
    private static final Locale LOCALE = Locale.getDefault();
    private RootActivity root;

    private PayFragment openPay() throws Exception {
        root = TestApp.launch();
        TestApp.awaitPage(root, ProtocolFragment.class);
        PayFragment pay = TestApp.open(root, PayFragment.class);
        // Plans load asynchronously, and waiting for one plan label ensures that later clicks find
        // their rows.
        assertTrue(TestApp.waitFor(() -> TestApp.visibleTexts(pay.getView()).contains("1 Month VIP")));
        return pay;
    }

    @After
    public void restore() throws InterruptedException {
        TestApp.finish();
        Locale.setDefault(LOCALE);
        BillingClient.setTestPurchase(false);
        BillingClient.setTestUnavailable(false);
    }

    @Test
    public void listsThePlansAndTheTrialWhileUnused() throws Exception {
        PayFragment pay = openPay();
        // For a user who has never used the trial, the trial row and both plans with the monthly
        // price are listed.
        assertTrue(TestApp.visibleTexts(pay.getView()).containsAll(java.util.Arrays.asList("Free trial", "1 Month VIP", "$9.99 per month", "1 Year VIP")));

        UserEnitity user = UserStore.getUser();
        // After the trial is marked used, a newly opened pay page hides the trial row.
        user.setFree_used(1);
        UserStore.saveUser(user);
        PayFragment again = TestApp.open(root, PayFragment.class);
        assertEquals(View.GONE, again.getView().findViewById(R.id.rlFreeUse).getVisibility());
    }

    @Test
    public void aPlanTapEndsUnpaid() throws Exception {
        PayFragment pay = openPay();
        // Without the test-purchase flag, the billing flow ends as canceled by the user and is_vip
        // stays 0.
        TestApp.clickText(pay.getView(), "1 Month VIP");
        assertTrue(TestApp.waitFor(() -> "Pay user canceled".equals(TestApp.toast())));
        assertEquals(0, UserStore.getUser().getIs_vip());
    }

    @Test
    public void aPurchaseIsVerifiedAndMakesTheUserVip() throws Exception {
        openPay();
        MainFragment main = TestApp.open(root, MainFragment.class);
        // Reaching the pay page from main's Upgrade VIP means that, after paying, the page returns
        // to this same main instance.
        TestApp.clickText(main.getView(), "Upgrade VIP");
        PayFragment pay = TestApp.awaitPage(root, PayFragment.class);
        assertTrue(TestApp.waitFor(() -> TestApp.visibleTexts(pay.getView()).contains("1 Year VIP")));

        // With test purchase on, the purchase is verified, the user becomes VIP and the pay page
        // closes back to main, which then hides its upgrade row.
        BillingClient.setTestPurchase(true);
        TestApp.clickText(pay.getView(), "1 Year VIP");
        assertTrue(TestApp.waitFor(() -> TestApp.topPage(root) == main));
        assertEquals(1, UserStore.getUser().getIs_vip());
        assertTrue(TestApp.waitFor(() -> main.getView().findViewById(R.id.rlVip).getVisibility() == View.GONE)); // EVENT_UPDATE_VIP
    }

    @Test
    public void theTrialRowStartsTheDevicesOneTrial() throws Exception {
        PayFragment pay = openPay();
        // Taken before the click, so the stored trial start can be checked as no earlier than
        // this.
        long before = System.currentTimeMillis();
        TestApp.clickText(pay.getView(), "Free trial");
        TestApp.awaitPage(root, MainFragment.class);
        assertEquals(1, UserStore.getUser().getFree_used());
        assertTrue(KeyValueStore.getStore().getLong("try_start_time") >= before);
        assertTrue(AppSettings.isVipActive());
        // A trial start in the future makes isVipActive return false.
        KeyValueStore.getStore().put("try_start_time", System.currentTimeMillis() + 60000); // a clock set back
        assertFalse(AppSettings.isVipActive());

        // Signed up, then logged out on the same device: the new guest gets no second trial.
        TestApp.enter(TestApp.open(root, com.mivaza.yurbovpn.code.register.RegisterFragment.class).getView(), "trial@example.com", "secret1");
        TestApp.tapTopBarIcon(TestApp.awaitPage(root, MainFragment.class));
        LoginGuideFragment menu = TestApp.awaitPage(root, LoginGuideFragment.class);
        // The guest created by logout still sees no trial row on a freshly opened pay page.
        TestApp.clickText(menu.getView(), "Logout");
        TestApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertTrue(TestApp.waitFor(() -> TestApp.visibleTexts(menu.getView()).contains("Sign up for free")));
        PayFragment again = TestApp.open(root, PayFragment.class);
        assertEquals(View.GONE, again.getView().findViewById(R.id.rlFreeUse).getVisibility());
    }

    @Test
    public void aChineseLocaleShowsThePolicyNoteInstead() throws Exception {
        PayFragment pay = openPay();
        // The locale is switched after the page is open. The trial click then shows a Note dialog
        // instead of starting the trial, and a plan tap leaves the pay page on top with free_used
        // still 0.
        Locale.setDefault(Locale.CHINA);
        TestApp.clickText(pay.getView(), "Free trial");
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.visibleTexts(note.getWindow().getDecorView()).contains("Note"));
        TestApp.clickText(pay.getView(), "1 Month VIP");
        assertTrue(TestApp.topPage(root) == pay);
        assertEquals(0, UserStore.getUser().getFree_used());
    }

    @Test
    public void anOrderWithoutNumberOrABillingFailureStops() throws Exception {
        PayFragment pay = openPay();
        // An order result with empty data, tagged createOrder and delivered through
        // onRequestError, ends with the create-order failure toast.
        HttpRspBean order = HttpRspBean.getSudBean(new HashMap<String, Object>());
        order.setReqTag("createOrder");
        pay.onRequestError(order);
        assertEquals("Create order fail", TestApp.toast());

        // When billing is unavailable, a plan tap reports that Google Play can't be reached.
        // startsWith allows extra detail after the message, and String.valueOf keeps a null toast
        // from throwing.
        BillingClient.setTestUnavailable(true);
        TestApp.clickText(pay.getView(), "1 Month VIP");
        assertTrue(TestApp.waitFor(() -> String.valueOf(TestApp.toast()).startsWith("Pay error,can't connect to Google Play")));
    }
}
