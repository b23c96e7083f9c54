/*
 * Keeps one lazily created CacheConfig, whose createDirs derives every storage path from the
 * external storage directory and the package name and then creates those directories. Path getters
 * call createDirs on demand, and setters only change fields, so a new directory name reaches its
 * path only on the next createDirs run. Colors, page flags, debug and enabled flags and the cache
 * limit are stored and returned without being used here.
 */
package com.valnorex.framework.cache;

import android.os.Environment;

import com.valnorex.basiclib.utilcode.util.AppUtils;
import com.valnorex.basiclib.utilcode.util.FileUtils;
import com.valnorex.basiclib.utilsub.StringUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Process-wide holder of storage directory names, the paths built from them, display colors and
 * the pages' default immersive, swipe-back and status bar settings.
 * Setters return this for chaining, except setHttpDir and setCrashDir.
 */
public class CacheConfig {
    private boolean enabled = true;
    private boolean debugMode = false;
    private String rootDirName = ""; // 根目录文件夹名称，通常取包名
    // cacheDirName                                    数据缓存目录
    // webCacheDirName                                 网页缓存目录
    // dbCacheDirName                                  数据库缓存目录
    // photoDirName                                    图片目录
    // logDirName                                      日志目录
    // crashDirName                                    崩溃日志目录
    private String cacheDirName = "cache";
    private String webCacheDirName = "webCache";
    private String dbCacheDirName = "dbCache";
    private String photoDirName = "photo";
    private String logDirName = "log";
    private String crashDirName = "crash";
    private String httpDirName = "http";

    private String externalRoot = ""; // 外部存储根目录
    private String rootDir = ""; // 项目在外部存储的根目录, == externalRoot + "/" + rootDirName

    // 内置缓存目录        rootDir + '/' + xxxDirName + '/'
    private String cacheDir = "";
    private String webCacheDir = "";
    private String dbCacheDir = "";
    private String photoDir = "";
    private String logDir = "";
    private String crashDir = "";
    private String httpDir = "";

    // 自定义目录名称
    private LinkedHashSet<String> extraDirNames =  new LinkedHashSet<>();
    // 扩展目录
    private String extraDir = "";

    private boolean swipeBackEnabled = true; // pages close on a swipe from the edge by default
    private boolean immersiveEnabled = true; // pages are immersive by default
    /**
     * Colors are ARGB ints: 0xFF000000 is opaque black, and the 0xFFFFFFFF used for the two colors
     * below is opaque white.
     */
    private int backgroundColor = 0xFF000000; // 背景颜色
    private int textColor = 0xFFFFFFFF; // 正文颜色
    private int accentColor = 0xFFFFFFFF; // 点缀颜色

    private boolean statusBarLight = true;

    private int cacheLimit = 3;

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created once, lazily, without explicit locking.
     */
    private static final class SingletonHolder {
        private static final CacheConfig INSTANCE = new CacheConfig();
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CacheConfig(){

    }

    public static CacheConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called by the path getters whenever their own path is missing; calling it directly resets
     * every path to its derived value.
     */
    public void createDirs() {
        // This assignment and the next two replace any values given to setExternalRoot,
        // setRootDirName or setRootDir, so those setters hold only until createDirs runs.
        this.externalRoot = Environment.getExternalStorageDirectory().toString();

        this.rootDirName = StringUtils.null2Length0(AppUtils.getPackageName());
        this.rootDir = this.externalRoot + "/" + this.rootDirName;

        // Each path is rootDir, the directory name and a trailing slash. With external root R and
        // package P, cacheDir becomes R/P/cache/, while rootDir itself is R/P with no trailing
        // slash. Custom paths from setCacheDir, setLogDir and similar setters are overwritten
        // here.
        this.cacheDir = this.rootDir + "/" + this.cacheDirName + "/";
        this.webCacheDir = this.rootDir + "/" + this.webCacheDirName + "/";
        this.dbCacheDir = this.rootDir + "/" + this.dbCacheDirName + "/";
        this.photoDir = this.rootDir + "/" + this.photoDirName + "/";
        this.logDir = this.rootDir + "/" + this.logDirName + "/";
        this.httpDir = this.rootDir + "/" + this.httpDirName + "/";
        this.crashDir = this.rootDir + "/" + this.crashDirName + "/";

        // 创建文件夹
        FileUtils.createOrExistsDir(this.rootDir);
        // The results of createOrExistsDir are ignored, so a directory that cannot be created is
        // not reported here; its getter then finds it missing and runs createDirs again on every
        // call.
        FileUtils.createOrExistsDir(this.cacheDir);
        FileUtils.createOrExistsDir(this.webCacheDir);
        FileUtils.createOrExistsDir(this.dbCacheDir);
        FileUtils.createOrExistsDir(this.photoDir);
        FileUtils.createOrExistsDir(this.logDir);
        FileUtils.createOrExistsDir(this.httpDir);
        FileUtils.createOrExistsDir(this.crashDir);
    }

    public CacheConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public CacheConfig setImmersiveEnabled(boolean immersiveEnabled) {
        this.immersiveEnabled = immersiveEnabled;
        return this;
    }

    public CacheConfig setSwipeBackEnabled(boolean swipeBackEnabled) {
        this.swipeBackEnabled = swipeBackEnabled;
        return this;
    }

    public CacheConfig setStatusBarLight(boolean statusBarLight) {
        this.statusBarLight = statusBarLight;
        return this;
    }

    /**
     * When FileUtils.isFileExists rejects the stored path, createDirs runs and rebuilds all paths,
     * not just this one, so any custom path set earlier is replaced. Every path getter below
     * behaves the same way.
     */
    public String getHttpDir() {
        if (!FileUtils.isFileExists(this.httpDir)) this.createDirs();
        return this.httpDir;
    }

    /**
     * Takes effect only on the next createDirs run, and a getter starts that run only when its
     * current path is missing. For example, after createDirs, calling setLogDirName with logs
     * still leaves getLogDir returning the existing log path.
     */
    public CacheConfig setLogDirName(String logDirName) {
        this.logDirName = logDirName;
        return this;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public CacheConfig setPhotoDirName(String photoDirName) {
        this.photoDirName = photoDirName;
        return this;
    }

    public String getPhotoDir() {
        if (!FileUtils.isFileExists(this.photoDir)) this.createDirs();
        return photoDir;
    }

    public CacheConfig setRootDirName(String rootDirName) {
        this.rootDirName = rootDirName;
        return this;
    }

    /**
     * Changes only what getRootDir returns; the subdirectory paths are not rebuilt from it, and
     * createDirs replaces it with the external root and package name.
     */
    public CacheConfig setRootDir(String rootDir) {
        this.rootDir = rootDir;
        return this;
    }
    public String getRootDirName() {
        return rootDirName;
    }

    public CacheConfig setWebCacheDirName(String webCacheDirName) {
        this.webCacheDirName = webCacheDirName;
        return this;
    }

    public String getExternalRoot() {
        if (!FileUtils.isFileExists(this.externalRoot)) this.createDirs();
        return this.externalRoot;
    }

    public int getAccentColor() {
        return this.accentColor;
    }

    public String getWebCacheDir() {
        if (!FileUtils.isFileExists(this.webCacheDir)) this.createDirs();
        return webCacheDir;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public boolean isImmersiveEnabled() {
        return this.immersiveEnabled;
    }

    public boolean isSwipeBackEnabled() {
        return this.swipeBackEnabled;
    }

    public boolean isStatusBarLight() {
        return this.statusBarLight;
    }

    public CacheConfig setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public CacheConfig setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public CacheConfig setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    /**
     * Takes a full path, not a directory name as setDbCacheDirName does, and unlike the name
     * setters it changes the getter's result at once, as long as that path exists.
     */
    public CacheConfig setDbCacheDir(String dbCacheDir) {
        this.dbCacheDir = dbCacheDir;
        return this;
    }

    public String getLogDir() {
        if (!FileUtils.isFileExists(this.logDir)) this.createDirs();
        return this.logDir;
    }

    public CacheConfig setLogDir(String logDir) {
        this.logDir = logDir;
        return this;
    }

    /**
     * 设置额外的目录
     */
    public CacheConfig setExtraDir(String extraDir) {
        this.extraDir = extraDir;
        return this;
    }

    public String getExtraDir() {
        return this.extraDir;
    }

    /**
     * 获取自定义目录名称
     */
    public LinkedHashSet<String> getExtraDirNames() {
        // Returns the live set, so changes made through it change this configuration. Insertion
        // order is kept, a repeated name is stored once, and createDirs does not create these
        // directories.
        return this.extraDirNames;
    }

    /**
     * 获取所有自定义目录,
     */
    public Set<String> getAllExtraDirs() {
        // extraDir goes in first, even while it is still the default empty string, followed by the
        // names in insertion order; a name equal to extraDir appears only once, in first place.
        LinkedHashSet<String> dirs = new LinkedHashSet<>();
        dirs.add(this.extraDir);
        dirs.addAll(this.extraDirNames);
        return dirs;
    }

    /**
     * 设置目录在的路径,默认为存储卡根目录
     */
    public CacheConfig setExternalRoot(String externalRoot) {
        this.externalRoot = externalRoot;
        return this;
    }

    /**
     * 获取项目外部存储根目录
     * @return 外部存储根目录绝对路径字符串
     */
    public String getRootDir() {
        if (!FileUtils.isFileExists(this.rootDir)) this.createDirs();
        return this.rootDir;
    }

    public String getCacheDir() {
        if (!FileUtils.isFileExists(this.cacheDir)) this.createDirs();
        return this.cacheDir;
    }

    public String getCrashDir() {
        if (!FileUtils.isFileExists(this.crashDir)) this.createDirs();
        return this.crashDir;
    }

    public CacheConfig setDbCacheDirName(String dbCacheDirName) {
        this.dbCacheDirName = dbCacheDirName;
        return this;
    }

    public int getCacheLimit() {
        return this.cacheLimit;
    }

    public String getDbCacheDir() {
        if (!FileUtils.isFileExists(this.dbCacheDir)) this.createDirs();
        return this.dbCacheDir;
    }

    public void setHttpDir(String httpDir) {
        this.httpDir = httpDir;
    }

    public CacheConfig setPhotoDir(String photoDir) {
        this.photoDir = photoDir;
        return this;
    }

    public CacheConfig setWebCacheDir(String webCacheDir) {
        this.webCacheDir = webCacheDir;
        return this;
    }

    public CacheConfig setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public void setCrashDir(String crashDir) {
        this.crashDir = crashDir;
    }

    /**
     * 移除自定义目录名称
     */
    public CacheConfig removeExtraDirNames(String... dirNames) {
        // Removes every listed name; names that are not in the set are ignored.
        this.extraDirNames.removeAll(Arrays.asList(dirNames));
        return this;
    }

    public CacheConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public CacheConfig setCacheDirName(String cacheDirName) {
        this.cacheDirName = cacheDirName;
        return this;
    }

    /**
     * 添加自定义目录名称
     */
    public CacheConfig addExtraDirNames(String... dirNames) {
        // Names already in the set keep their original position.
        this.extraDirNames.addAll(Arrays.asList(dirNames));
        return this;
    }

    /**
     * 设置缓存限制值
     * @param cacheLimit 限制值,默认为3
     */
    public CacheConfig setCacheLimit(int cacheLimit) {
        this.cacheLimit = cacheLimit;
        return this;
    }
}
