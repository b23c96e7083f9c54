/*
 * Robolectric tests for the app's framework helpers. Each test drives one helper in the simulated
 * Android environment from TestApp.app() and checks the effect the helper leaves behind: the
 * notifications the manager holds, files and databases on disk, folders under external storage,
 * channel values kept by UserStore, and UserSession's login and memory-cache state. The helpers
 * are called statically or as a singleton, so a test observes them only through the same static
 * accessors it writes through.
 */
package com.valnorex.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.mivaza.yurbovpn.TestApp;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.NetworkConfig;
import com.mivaza.yurbovpn.code.main.CacheUtils;
import com.valnorex.framework.app.NotificationHelper;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.cache.CacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Creates the folder with its parents first, so a nested path such as cache/sub works; mkdirs
     * returning false for an existing folder does no harm. The file holds `bytes` zero bytes, so
     * its length is exactly `bytes`.
     */
    private static File write(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void showNotificationPostsTheTexts() {
        Context app = TestApp.app();
        // Android 12 and later refuse a PendingIntent made without a mutability flag, so
        // FLAG_IMMUTABLE is passed.
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showNotification(app, open, NotificationHelper.getDefaultLoadingIcon(), "Connected", "Japan");
        NotificationHelper.showNotification(app, open, NotificationHelper.getDefaultLoadingIcon(), "Disconnected", "Japan");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size()); // the same id: the second replaces the first
        // Looking up id 1 ties the test to the id the helper posts under; another id would give
        // null here.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Disconnected", shadowOf(posted).getContentTitle());
        assertEquals("Japan", shadowOf(posted).getContentText());
        // The icon is compared by resource id, so it must be the same resource that
        // getDefaultLoadingIcon returns.
        assertEquals(NotificationHelper.getDefaultLoadingIcon(), posted.getSmallIcon().getResId());
    }

    @Test
    public void cacheUtilsSizesAndClearsTheAppData() throws Exception {
        Context app = TestApp.app();
        write(app.getCacheDir(), "a", 100);
        write(new File(app.getCacheDir(), "sub"), "b", 50);
        // 100 bytes in the top folder plus 50 in sub give 150, so getDirSize counts nested files
        // too; the float result is compared with zero tolerance.
        assertEquals(150f, CacheUtils.getDirSize(app.getCacheDir()), 0f);
        // A folder that does not exist sizes to 0 rather than throwing.
        assertEquals(0f, CacheUtils.getDirSize(new File(app.getCacheDir(), "missing")), 0f);

        // A file in the files folder, outside the cache, shows that clearAll reaches past the
        // cache.
        File kept = write(app.getFilesDir(), "f", 10);
        // Opening and closing the database creates it on disk, so the empty databaseList after
        // clearAll proves databases are removed.
        app.openOrCreateDatabase("d.db", Context.MODE_PRIVATE, null).close();
        CacheUtils.clearAll(app);
        assertFalse(new File(app.getCacheDir(), "a").exists());
        assertFalse(new File(app.getCacheDir(), "sub").exists()); // folders go with what they hold
        assertFalse(kept.exists());
        assertEquals(0, app.databaseList().length);
    }

    @Test
    public void cacheConfigMakesItsFoldersUnderThePackageName() {
        CacheConfig config = CacheConfig.getInstance();
        config.createDirs();
        String root = Environment.getExternalStorageDirectory() + "/com.mivaza.yurbovpn";
        assertEquals(root, config.getRootDir());
        for (String dir : new String[]{config.getCacheDir(), config.getWebCacheDir(), config.getDbCacheDir(), config.getPhotoDir(),
                config.getLogDir(), config.getHttpDir(), config.getCrashDir()}) {
            // Every getter must give a path under the root, ending in a slash, that exists as a
            // folder after createDirs; passing dir as the message names the one that fails.
            assertTrue(dir, dir.startsWith(root + "/") && dir.endsWith("/") && new File(dir).isDirectory());
        }
        // File.delete only removes an empty folder, which this one is here.
        new File(config.getHttpDir()).delete();
        assertTrue(new File(config.getHttpDir()).isDirectory()); // a missing folder is made again
    }

    @Test
    public void networkConfigSplitsTheChannel() throws Exception {
        NetworkConfig.init();
        assertEquals("2b04", UserStore.getChannel());
        assertEquals("dynamic", UserStore.getSubChannel());

        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "gp_v2");
        // Writes the channel meta-data into the package info through the shadow package manager,
        // so the next init reads it. gp_v2 is split at the underscore: channel gp, sub-channel v2,
        // and the install channel also takes gp.
        shadowOf(TestApp.app().getPackageManager()).getInternalMutablePackageInfo(TestApp.app().getPackageName()).applicationInfo.metaData = metaData;
        NetworkConfig.init();
        assertEquals("gp", UserStore.getChannel());
        assertEquals("v2", UserStore.getSubChannel());
        assertEquals("gp", UserStore.getInstallChannel());
    }

    @Test
    public void userSessionLogoutKeepsAccountAndHost() {
        UserSession.setAccount("pat@example.com");
        // Two different names under the same account must give different scope keys.
        assertFalse(UserSession.scopeKey("a").equals(UserSession.scopeKey("b")));
        UserSession.setCurHostUrl("127.0.0.1:1");
        UserSession.setLogin(true);
        UserSession.setFirstLogin(false);
        // Saving a user first makes the null check after logout show that logout removes it.
        UserStore.saveUser(new UserEnitity());
        UserSession.logout();
        assertEquals("pat@example.com", UserSession.getAccount());
        assertEquals("127.0.0.1:1", UserSession.getCurHostUrl());
        assertFalse(UserSession.isLogin());
        assertTrue(UserSession.isFirstLogin());
        assertNull(UserStore.getUser());
    }

    @Test
    public void userSessionMemoryCacheIsTakenOnce() {
        // A key that was never put returns the given default.
        assertEquals("none", UserSession.getCacheOrDefault("k", String.class, "none"));
        UserSession.putCache("k", "v");
        assertTrue(UserSession.hasCache("k"));
        assertEquals("v", UserSession.getCacheOrDefault("k", String.class, "none"));
        // takeCache returns the value and removes it, so the second take gives null and hasCache
        // turns false.
        assertEquals("v", UserSession.takeCache("k"));
        assertNull(UserSession.takeCache("k"));
        assertFalse(UserSession.hasCache("k"));
    }
}
