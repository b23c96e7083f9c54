package com.mivaza.yurbovpn.code;

import android.Manifest;
import android.app.Activity;

import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.code.account.ProtocolFragment;
import com.mivaza.yurbovpn.code.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchReachesTheAgreement() throws Exception {
        TestApp.useBackend();
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Activity root = TestApp.awaitActivity();
        assertTrue(root instanceof RootActivity);
        ProtocolFragment page = TestApp.awaitPage(root, ProtocolFragment.class);
        System.out.println(TestApp.visibleTexts(page.getView()));
        TestApp.waitFor(guide::isFinishing);
        assertTrue(guide.isFinishing());
    }
}
