/*
 * Robolectric tests that call presenter methods directly against the backend chosen by
 * TestApp.useBackend, and collect what comes back in a recording BaseView. Results are matched by
 * request tag: await polls until a result with that tag arrives and removes it, so a repeated tag
 * waits for the next result. succeeded also requires that result to be successful. Each test first
 * runs a device login in signInDevice, and presenters are obtained through Presenter.obtain with
 * the test's map and view.
 */
package com.mivaza.yurbovpn.code.service;

import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.account.AccountPresenter;
import com.mivaza.yurbovpn.code.common.enitity.AppUpdateEnitity;
import com.mivaza.yurbovpn.code.guide.GuidePresenter;
import com.mivaza.yurbovpn.code.register.RegisterPresenter;
import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.mvp.Presenter;
import com.valnorex.framework.app.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The presenters' calls reach the backend stand-in and their results reach the view by tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {

    /**
     * A view that keeps every result that reaches it.
     */
    static class RecordingView implements BaseView {
        /**
         * A copy-on-write list, so await can remove a matched entry while looping over a snapshot,
         * and additions from another thread do not break that loop.
         */
        final List<HttpRspBean> results = new CopyOnWriteArrayList<>();

        /**
         * Loading callbacks are ignored; only results are recorded.
         */
        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void disableLoading() {
        }

        @Override
        public void onRequestSuccess(HttpRspBean response) {
            results.add(response);
        }

        @Override
        public void onRequestFailed(HttpRspBean response) {
            results.add(response);
        }

        @Override
        public void onRequestError(HttpRspBean response) {
            results.add(response);
        }

        HttpRspBean await(String tag) {
            // A one-element array lets the polling lambda hand back the bean it removed.
            HttpRspBean[] found = new HttpRspBean[1];
            TestApp.waitFor(() -> {
                for (HttpRspBean bean : results) {
                    if (bean.equalsTag(tag)) {
                        // Removing the match means that two calls with the same tag each wait for
                        // their own result.
                        results.remove(bean);
                        found[0] = bean;
                        return true;
                    }
                }
                return false;
            });
            // If polling timed out, found stays null and the assertion names the missing tag.
            assertNotNull("no result for " + tag, found[0]);
            return found[0];
        }

        HttpRspBean succeeded(String tag) {
            HttpRspBean bean = await(tag);
            // The failure message includes the server's message, to show why the call failed.
            assertTrue(tag + ": " + bean.getMsg(), bean.isSucced());
            return bean;
        }
    }

    private final RecordingView view = new RecordingView();
    private final Map<Class<?>, Presenter> presenters = new HashMap<>();

    private <T extends Presenter> T presenter(Class<T> cls) {
        return Presenter.obtain(presenters, cls, view);
    }

    @Before
    public void signInDevice() throws Exception {
        // The backend is chosen before any presenter call, and the device login must succeed
        // before a test body runs.
        TestApp.useBackend();
        presenter(GuidePresenter.class).loginDevice();
        view.succeeded("loginDevice");
    }

    @After
    public void finish() throws InterruptedException {
        TestApp.finish();
    }

    @Test
    public void commonCalls() throws Exception {
        CommonPresenter common = presenter(CommonPresenter.class);
        common.getCityByIp(); // no city known yet: the result ends in the callback
        // With no city stored yet, nothing reaches the view, so waitFor must run out its 1500 ms
        // and return false.
        assertFalse(TestApp.waitFor(() -> !view.results.isEmpty(), 1500));
        common.updateLocation("Tokyo", "139.69", "35.68");
        view.succeeded("updateLocation");
        // After the location update, the same call returns Tokyo and also caches it in the session
        // under KEY_USER_CUR_CITY.
        common.getCityByIp();
        assertEquals("Tokyo", view.succeeded("getCityByIp").getData());
        assertEquals("Tokyo", UserSession.takeCache("KEY_USER_CUR_CITY"));

        common.sendHeartbeat("Tokyo", "139.69", "35.68");
        // Tags differ from method names: sendHeartbeat reports startHeartbeat, fetchByUrl reports
        // get, sendSmsCode reports getSmsCode and loadCityList reports getCitys.
        view.succeeded("startHeartbeat");
        // useBackend returns the host, so fetchByUrl can reach the backend by a full URL.
        common.fetchByUrl("https://" + TestApp.useBackend() + "/city_list");
        view.succeeded("get");
        common.sendSmsCode("5550100", "login");
        view.succeeded("getSmsCode");
        common.loadCityList();
        assertTrue(((List<?>) view.succeeded("getCitys").getData()).contains("Tokyo"));
        common.checkAppUpdate();
        // The backend offers an update, so can_update is 1.
        assertEquals(1, ((AppUpdateEnitity) view.succeeded("getAppUpdate").getData()).getCan_update());

        // Logout replaces the stored user with a new one, which shows up as a changed uid.
        int uid = UserStore.getUser().getUid();
        common.logout();
        view.succeeded("logout");
        assertFalse(uid == UserStore.getUser().getUid()); // a fresh guest user for the device
    }

    @Test
    public void accountCalls() throws Exception {
        AccountPresenter account = presenter(AccountPresenter.class);
        account.sendVerifyCode("5550101", "login");
        view.succeeded("getVerifyCode");
        // A wrong code fails with the server's message. The valid code is read from TestApp.SMS,
        // keyed by the number or email it was sent to.
        account.loginByCode("5550101", "000000x");
        assertEquals("Invalid or expired verification code", view.await("loginByCode").getMsg());
        account.loginByCode("5550101", TestApp.SMS.get("5550101"));
        view.succeeded("loginByCode");
        assertEquals("5550101", UserSession.getAccount());

        account.sendVerifyCode("5550101", "reset");
        view.succeeded("getVerifyCode");
        account.resetPassword("5550101", TestApp.SMS.get("5550101"), "newpass1");
        view.succeeded("resetPwd");

        account.loginByThirdParty("google", "token-1");
        // Third-party login reports under the tag loginByThrid.
        view.succeeded("loginByThrid");
        account.login("pat@example.com", "secret1");
        assertEquals("pat@example.com", view.succeeded("login").<com.valnorex.framework.app.UserEnitity>getData().getEmail());
        // Clearing the config first shows that getConfig loads it again from the backend, which
        // lists three nodes.
        UserSession.setConfig(null);
        account.getConfig();
        view.succeeded("getConfig");
        assertEquals(3, UserSession.getConfig().getNode_list().size());
    }

    @Test
    public void registerCalls() throws Exception {
        RegisterPresenter register = presenter(RegisterPresenter.class);
        register.bindEmail("reg@example.com", "secret1");
        // bindEmail reports under the tag register and saves the email and password locally.
        view.succeeded("register");
        assertEquals("reg@example.com", UserStore.getUser().getEmail());
        assertEquals("secret1", UserSession.getPassword());

        presenter(CommonPresenter.class).sendSmsCode("reg@example.com", "reset");
        view.succeeded("getSmsCode");
        // The register presenter's password reset also reports under register, using the code sent
        // to that email by sendSmsCode.
        register.resetPassword("reg@example.com", TestApp.SMS.get("reg@example.com"), "secret2");
        view.succeeded("register");
    }

    @Test
    public void failuresReachTheViewAsFailed() throws Exception {
        CommonPresenter common = presenter(CommonPresenter.class);
        String host = TestApp.useBackend();
        common.fetchByUrl("https://" + host + "/pages/home"); // a page, not a result
        // A page body is not a result envelope, so the call fails with a message that differs from
        // the one for a 404.
        assertEquals("http请求数据格式不正确", view.await("get").getMsg());
        common.fetchByUrl("https://" + host + "/no/such/path"); // 404
        assertEquals("网络请求失败", view.await("get").getMsg());
        // Port 1 on localhost refuses the connection, so the result is unsuccessful and carries no
        // data.
        common.fetchByUrl("https://127.0.0.1:1/"); // nothing listens
        HttpRspBean refused = view.await("get");
        assertFalse(refused.isSucced());
        assertNull(refused.getData());
    }
}
