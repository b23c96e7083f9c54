package com.mivaza.yurbovpn.code.main;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用的数据
 *
 * 关于缓存：
 * 1.内部缓存
 * 缓存路径：/data/data/com.xxx.xxx/cache
 * 应用中可以通过 `getCacheDir()` 得到这个路径。
 * 内部缓存也可通过 `getFilesDir()` 得到路径：/data/data/com.xxx.xxx/files，不过这个目录除了存放缓存之外，还会存放一些其它文件。
 *
 * 2.外部缓存
 * 缓存路径：/storage/emulated/0/Android/data/com.xxx.xxx/cache
 * 通过 `getExternalCacheDir()` 得到。
 *
 *
 * 关于sharedPreference：
 * 路径：/data/data/com.xxx.xxx/shared_prefs
 *
 * 管理文件和目录的方法都来自 {@link File}
 */
public class CacheUtils {
    /**
     * 清除应用的所有数据
     */
    public static void clearAll(Context context){
        // Every step except clearDatabases goes through deleteFilesIn, which also removes
        // subdirectories with everything in them.
        CacheUtils.clearCache(context);
        CacheUtils.clearDatabases(context);
        CacheUtils.clearSharedPrefs(context);
        CacheUtils.clearFilesDir(context);
    }
    /**
     * 清除应用缓存
     */
    public static void clearCache(Context context) {
        //内部缓存
        CacheUtils.deleteFilesIn(context.getCacheDir());

        //外部缓存
        CacheUtils.clearExternalCache(context);

    }

    /**
     * 删除外部缓存
     */
    private static void clearExternalCache(Context context) {
        //判断 SDCard 是否存在并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // External cache is touched only when storage reports MEDIA_MOUNTED.
            CacheUtils.deleteFilesIn(context.getExternalCacheDir());
        }
    }

    /**
     * 删除应用内部存储的数据
     */
    private static void clearFilesDir(Context context) {
        CacheUtils.deleteFilesIn(context.getFilesDir());

    }

    /**
     * 删除所有 sharedPreference 数据
     */
    private static void clearSharedPrefs(Context context) {
        // The path is built as a sibling of the files directory: if getFilesDir() is
        // "/data/data/pkg/files", its parent "/data/data/pkg" gives "/data/data/pkg/shared_prefs".
        CacheUtils.deleteFilesIn(new File(context.getFilesDir().getParent() + "/shared_prefs"));
    }

    /**
     * 删除所有数据库文件
     */
    private static void clearDatabases(Context context) {
        for (String databaseName : context.databaseList()) {
            context.deleteDatabase(databaseName);
        }
    }

    /**
     * 计算目录大小，出错时返回 0
     */
    public static float getDirSize(File dir) {
        // Sizes are summed in bytes as a float. A failing subdirectory adds 0 on its own because
        // the recursive call catches its own error; only a failure at this level makes the whole
        // result 0.
        float dirSize = 0;
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    dirSize += getDirSize(file);
                } else {
                    dirSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return dirSize;
    }

    /**
     * 删除目录下的所有子项（子目录连同其内容一起删除），目录本身保留。
     */
    private static void deleteFilesIn(File filePath) {
        // A null, missing or non-directory path is ignored. A subdirectory is emptied first, so
        // its own delete succeeds.
        if (filePath != null && filePath.exists() && filePath.isDirectory()) {
            for (File file : filePath.listFiles()) {
                deleteFilesIn(file);
                file.delete();
            }
        }
    }

}
