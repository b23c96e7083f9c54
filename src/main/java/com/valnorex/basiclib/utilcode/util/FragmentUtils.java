package com.valnorex.basiclib.utilcode.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentUtils {

    /**
     * A fragment that may take the back key; true means it did.
     */
    public interface BackPressListener {
        boolean onBackPressed();
    }

    /**
     * The manager's added fragments in the order they were added; never null.
     */
    public static List<Fragment> getFragments(FragmentManager manager) {
        List<Fragment> fragments = new ArrayList<>();
        if (manager == null) return fragments;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null) fragments.add(fragment);
        }
        return fragments;
    }

    public static Fragment newInstance(Class cls, Bundle args) {
        try {
            Fragment fragment = (Fragment) cls.getDeclaredConstructor().newInstance();
            if (args != null) fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
    }
}
