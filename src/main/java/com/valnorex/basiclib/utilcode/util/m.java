package com.valnorex.basiclib.utilcode.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Folder checks by path.
 */
public class m {

    /**
     * Makes the folder if it is missing; true when it exists afterwards.
     */
    public static boolean b(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) return false;
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * True when the path is set and exists.
     */
    public static boolean y(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
