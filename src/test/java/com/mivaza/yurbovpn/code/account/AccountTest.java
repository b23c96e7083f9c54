/*
 * Robolectric tests that drive the account menu (LoginGuideFragment) and the pages it leads to:
 * email login, registration, logout, the update check and the web pages. Every test starts through
 * openMenu, which sets root, waits for the protocol page, opens MainFragment and taps its top-bar
 * icon. Pages are reached either with TestApp.open or by clicking visible text. Each step waits
 * for the expected page with TestApp.awaitPage before it asserts anything. Values written by a
 * page to UserStore or UserSession are read back after the navigation, and finish tears the app
 * down after each test.
 */
package com.mivaza.yurbovpn.code.account;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.app.ApiHelper;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.RootActivity;
import com.mivaza.yurbovpn.code.main.MainFragment;
import com.mivaza.yurbovpn.code.register.LoginByCodeFragment;
import com.mivaza.yurbovpn.code.web.WebFragment;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.view.activity.base.PageBuilder;
import com.valnorex.framework.view.widget.LoadingWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private RootActivity root;

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test starts from its
     * own TestApp.launch.
     */
    @After
    public void finish() throws InterruptedException {
        TestApp.finish();
    }

    /**
     * Must be the first call in each test because it assigns root, which every later step uses.
     * The protocol page is awaited before MainFragment is opened, and the returned fragment is the
     * menu instance that the tests click on.
     */
    private LoginGuideFragment openMenu() throws Exception {
        root = TestApp.launch();
        TestApp.awaitPage(root, ProtocolFragment.class);
        MainFragment main = TestApp.open(root, MainFragment.class);
        TestApp.tapTopBarIcon(main); // the menu icon
        return TestApp.awaitPage(root, LoginGuideFragment.class);
    }

    @Test
    public void theMenuWithoutAccountOffersSignUpAndLogin() throws Exception {
        LoginGuideFragment menu = openMenu();
        List<String> texts = TestApp.visibleTexts(menu.getView());
        // With no account logged in, the menu must show both the sign-up entry and the version
        // label.
        assertTrue(texts.contains("Sign up for free") && texts.contains("Version v1.0"));

        // The tips text carries at least one ClickableSpan, and calling onClick on the first one
        // acts as a tap on the linked part of the text.
        TextView tips = menu.getView().findViewById(R.id.tvTips);
        Spanned text = (Spanned) tips.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tips);
        // The span opens this package's RegisterFragment, while the sign-up text below opens the
        // register package's RegisterFragment, a different class with the same simple name.
        TestApp.awaitPage(root, RegisterFragment.class);
        // Back must return to the menu, because the same menu instance is clicked again
        // afterwards.
        root.onBackPressed();
        TestApp.awaitPage(root, LoginGuideFragment.class);
        TestApp.clickText(menu.getView(), "Sign up for free");
        TestApp.awaitPage(root, com.mivaza.yurbovpn.code.register.RegisterFragment.class);
    }

    @Test
    public void emailLoginChecksItsInputThenLogsIn() throws Exception {
        openMenu();
        View page = TestApp.open(root, RegisterFragment.class).getView();
        // TestApp.enter fills email and password, submits, and returns the resulting message. The
        // checks come in the order empty email, email format, empty password, so each case fills
        // only enough to reach its check.
        assertEquals("Please enter the email", TestApp.enter(page, "", ""));
        // A malformed email is rejected even when the password is valid, so the format check runs
        // before the password check.
        assertEquals("Email format incorrect", TestApp.enter(page, "someone", "secret1"));
        assertEquals("Please enter the password", TestApp.enter(page, "login@example.com", ""));
        TestApp.enter(page, "login@example.com", "secret1");
        TestApp.awaitPage(root, MainFragment.class);
        // A successful login stores the account in three places: the user entity, the session
        // credentials, and a cookie that begins with sid=.
        assertEquals("login@example.com", UserStore.getUser().getEmail());
        assertEquals("login@example.com", UserSession.getAccount());
        assertEquals("secret1", UserSession.getPassword());
        assertTrue(UserStore.getCookie().startsWith("sid="));
    }

    @Test
    public void registerThenLogoutAfterConfirming() throws Exception {
        LoginGuideFragment menu = openMenu();
        // The register page adds a length rule on top of the login checks: a five-character
        // password fails and a six-character one passes.
        View page = TestApp.open(root, com.mivaza.yurbovpn.code.register.RegisterFragment.class).getView();
        assertTrue(TestApp.visibleTexts(page).contains("Register"));
        assertEquals("Please enter the email", TestApp.enter(page, "", ""));
        assertEquals("Email format incorrect", TestApp.enter(page, "new@", "secret1"));
        assertEquals("Please enter the password", TestApp.enter(page, "new@example.com", ""));
        assertEquals("Password must be at least 6 characters", TestApp.enter(page, "new@example.com", "12345"));
        TestApp.enter(page, "new@example.com", "123456");
        TestApp.awaitPage(root, MainFragment.class);
        assertEquals("new@example.com", UserStore.getUser().getEmail());

        // After registration, the top-bar icon of whichever page is on top reopens the menu, now
        // in its logged-in form.
        TestApp.tapTopBarIcon(TestApp.topPage(root));
        menu = TestApp.awaitPage(root, LoginGuideFragment.class);
        List<String> texts = TestApp.visibleTexts(menu.getView());
        assertTrue(texts.contains("Logout") && texts.contains("Account：new@example.com"));
        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards, since a captured local must be effectively final.
        boolean[] loggedOut = new boolean[1];
        // Listening for EVENT_LOGOUT shows that logout is broadcast, not only that the menu text
        // changed.
        root.registerReceiver("EVENT_LOGOUT", new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                loggedOut[0] = true;
            }
        });
        TestApp.clickText(menu.getView(), "Logout");
        // Logout asks for confirmation first, and the latest dialog is that confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.visibleTexts(confirm.getWindow().getDecorView()).contains("Are you sure you want to logout?"));
        TestApp.clickText(confirm.getWindow().getDecorView(), "OK");
        // A local that is never reassigned lets the lambda capture it, because menu itself was
        // reassigned above.
        LoginGuideFragment shown = menu;
        // Logout completes asynchronously, so the test polls until the menu shows its logged-out
        // form and the event has arrived.
        assertTrue(TestApp.waitFor(() -> TestApp.visibleTexts(shown.getView()).contains("Sign up for free") && loggedOut[0]));
        // The stored user is still returned after logout, but it has no email.
        assertNull(UserStore.getUser().getEmail());
    }

    @Test
    public void updateCheckOffersTheUpdateAndHandsItToTheInstaller() throws Exception {
        LoginGuideFragment menu = openMenu();
        TestApp.clickText(menu.getView(), "Check update");
        // The update check runs asynchronously, so the test polls until a showing dialog offers an
        // Update button.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update")));
        TestApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update");
        // An array holder lets the polled lambda both fetch the started intent and keep it for the
        // assertions.
        Intent[] install = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (install[0] = shadowOf(TestApp.app()).getNextStartedActivity()) != null));
        // Accepting the update must start a VIEW intent typed as an Android package archive, which
        // hands the file to the system installer.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // Raising the installed versionCode to 2 is enough for the same check to find nothing
        // newer, so it ends in a toast instead of the dialog.
        shadowOf(root.getPackageManager()).getInternalMutablePackageInfo(root.getPackageName()).versionCode = 2;
        TestApp.clickText(menu.getView(), "Check update");
        assertTrue(TestApp.waitFor(() -> "Currently the latest version".equals(TestApp.toast())));
    }

    @Test
    public void theWebRowsOpenTheConfiguredPages() throws Exception {
        LoginGuideFragment menu = openMenu();
        TestApp.clickText(menu.getView(), "Home page");
        WebFragment web = TestApp.awaitPage(root, WebFragment.class);
        LoadingWebView home = web.getView().findViewById(R.id.webContent);
        // Each web row loads the URL taken from the session config rather than a fixed address.
        assertEquals(UserSession.getConfig().getHome_page(), shadowOf(home).getLastLoadedUrl());
        assertEquals(16, home.getSettings().getDefaultFontSize()); // no textSize given
        root.onBackPressed();
        TestApp.awaitPage(root, LoginGuideFragment.class);
        TestApp.clickText(menu.getView(), "Problems");
        web = TestApp.awaitPage(root, WebFragment.class);
        assertEquals(UserSession.getConfig().getProblem_page(), shadowOf((LoadingWebView) web.getView().findViewById(R.id.webContent)).getLastLoadedUrl());
    }

    @Test
    public void webPageLoadsItsArgumentsAndGoesBackInItsHistoryFirst() throws Exception {
        openMenu();
        // Parameters travel through PageBuilder: url is a relative path that the page expands with
        // ApiHelper.getFullUrl, and title becomes visible text.
        root.startPage(WebFragment.class, PageBuilder.create().addParam("url", "/pages/home").addParam("title", "Help"));
        WebFragment web = TestApp.awaitPage(root, WebFragment.class);
        LoadingWebView view = web.getView().findViewById(R.id.webContent);
        assertEquals(ApiHelper.getFullUrl("/pages/home"), shadowOf(view).getLastLoadedUrl());
        assertTrue(TestApp.visibleTexts(web.getView()).contains("Help"));

        // Two history entries give the view a page to go back to. Back must then call goBack on
        // the WebView exactly once and leave WebFragment on top instead of closing it.
        shadowOf(view).pushEntryToHistory(ApiHelper.getFullUrl("/pages/home"));
        shadowOf(view).pushEntryToHistory("https://example.org/next"); // a link followed
        root.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(TestApp.topPage(root) == web);

        // With content in place of url, the page loads the HTML string itself through
        // loadDataWithBaseURL as text/html.
        root.startPage(WebFragment.class, PageBuilder.create().addParam("content", "<p>Hello</p>"));
        WebFragment content = TestApp.awaitPage(root, WebFragment.class);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((LoadingWebView) content.getView().findViewById(R.id.webContent)).getLastLoadDataWithBaseURL();
        assertEquals("<p>Hello</p>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
    }

    @Test
    public void loginByCodeChecksBothFields() throws Exception {
        openMenu();
        View page = TestApp.open(root, LoginByCodeFragment.class).getView();
        // Login by code applies the same two checks. The password is filled here so that only the
        // email check can fail.
        assertEquals("Please enter the email", TestApp.enter(page, "", "secret1"));
        assertEquals("Please enter the password", TestApp.enter(page, "a@example.com", ""));
    }
}
