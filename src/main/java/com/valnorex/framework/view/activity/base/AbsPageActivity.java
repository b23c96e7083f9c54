/*
 * Stacks fragment pages in one container inside the root layout, and treats the last fragment
 * added as the visible top page. setPageContent must run first, because it creates the container
 * and the loading cover. startPage opens an activity through an intent or a fragment through
 * addPage; in single-task mode it reuses an existing page by closing those above it. finishPage,
 * onBackPressed and the listener variants close pages through closePagesAbove and finish the
 * activity when no page is left below.
 */
package com.valnorex.framework.view.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valnorex.basiclib.utilcode.util.FragmentUtils;
import com.valnorex.framework.R;

import java.util.List;

/**
 * An activity whose pages are fragments stacked in one container: the last added is on top and
 * shown, the others are hidden. Activities are opened the same way, with the builder's bundle as
 * the intent's extras.
 */
public abstract class AbsPageActivity extends FragmentActivity {

    /**
     * True while a page's enter or exit animation runs.
     */
    public boolean animating;
    /**
     * The full-screen cover built in setPageContent; it stays null until then, so
     * setLoadingVisible does nothing before the content is set.
     */
    private View loadingView;

    /**
     * Puts the activity's own content, the page container and the loading cover in place.
     */
    protected void setPageContent(View content) {
        FrameLayout root = new FrameLayout(this);
        if (content != null) root.addView(content);
        FrameLayout pages = new FrameLayout(this);
        pages.setId(R.id.frame_page_container);
        // -1 is MATCH_PARENT; the page container is added after the activity's own content, so
        // pages are drawn over it and are added by this id.
        root.addView(pages, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout cover = new FrameLayout(this);
        cover.addView(new ProgressBar(this), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Clickable, so touches made while the cover shows do not reach the views below.
        cover.setClickable(true);
        cover.setVisibility(View.GONE);
        root.addView(cover, new FrameLayout.LayoutParams(-1, -1));
        loadingView = cover;
        setContentView(root);
    }

    public void setLoadingVisible(boolean isVisible) {
        if (loadingView != null) loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected List<Fragment> getPages() {
        return FragmentUtils.getFragments(getSupportFragmentManager());
    }

    private Fragment getTopPage() {
        List<Fragment> pages = getPages();
        // The fragment manager's list order is taken as the stack order, with the last entry as
        // the top page.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public boolean isTopFragment(Fragment fragment) {
        return fragment != null && fragment == getTopPage();
    }

    /**
     * Opens an activity or a fragment page. A fragment page opens in the builder's launch mode, or
     * else its own, and gets the builder's arguments and listeners.
     */
    public void startPage(Class targetCls, PageBuilder builder) {
        if (builder == null) builder = PageBuilder.create();
        if (Activity.class.isAssignableFrom(targetCls)) {
            Intent intent = new Intent(this, targetCls);
            if (builder.getBundleArg() != null) intent.putExtras(builder.getBundleArg());
            if (builder.getLaunchMode() == LAUNCH_MODE.SINGLE_TASK) {
                // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the activity and
                // closes those above it, instead of starting a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
            if (hasAnimation(builder)) overridePendingTransition(builder.getEnterAnimaResId(), builder.getExitAnimaResId());
            return;
        }
        // The fragment is created before the single-task check because its own launch mode is read
        // from it; when an existing page is reused, this instance is simply not added.
        Fragment fragment = FragmentUtils.newInstance(targetCls, builder.getBundleArg());
        LAUNCH_MODE mode = builder.getLaunchMode();
        if (mode == null && fragment instanceof NavigableFragment) mode = ((NavigableFragment) fragment).getLaunchMode();
        if (mode == LAUNCH_MODE.SINGLE_TASK) {
            List<Fragment> pages = getPages();
            // The search runs from the top down and matches the exact class only, so the highest
            // such page is reused; with pages [A, B, A, C], opening A closes C and shows the
            // second A.
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (pages.get(i).getClass() == targetCls) {
                    closePagesAbove(pages.get(i));
                    return;
                }
            }
        }
        if (fragment instanceof TopBarFragment) {
            TopBarFragment page = (TopBarFragment) fragment;
            page.setResultListener(builder.getResultLisenter());
            page.setAnimaListener(builder.getAnimaLisenter());
        }
        addPage(getSupportFragmentManager(), R.id.frame_page_container, fragment, builder);
    }

    private static boolean hasAnimation(PageBuilder builder) {
        // An animation needs the builder's flag and at least one non-zero resource id.
        return builder.isAnima() && (builder.getEnterAnimaResId() != 0 || builder.getExitAnimaResId() != 0);
    }

    /**
     * Adds the fragment over the manager's current top, which is hidden. Without an animation (none
     * asked for, or the page is not animated) the page is marked visible at once; with one, when
     * its enter animation ends.
     */
    private void addPage(FragmentManager manager, int containerId, Fragment fragment, PageBuilder builder) {
        List<Fragment> pages = FragmentUtils.getFragments(manager);
        FragmentTransaction transaction = manager.beginTransaction();
        // A TopBarFragment can opt out through isAnimated(); it is then marked visible at once,
        // like any page without an animation.
        if (hasAnimation(builder) && (!(fragment instanceof TopBarFragment) || ((TopBarFragment) fragment).isAnimated())) {
            transaction.setCustomAnimations(builder.getEnterAnimaResId(), builder.getExitAnimaResId());
        } else {
            fragment.setUserVisibleHint(true);
        }
        // The current top is hidden rather than removed, so closing the new page can show it
        // again.
        if (!pages.isEmpty()) transaction.hide(pages.get(pages.size() - 1));
        transaction.add(containerId, fragment, fragment.getClass().getName());
        // Committed at once, even after state is saved, so the stack that getPages() reads is up
        // to date straight away.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Closes the pages above the given one and shows it.
     */
    private void closePagesAbove(Fragment page) {
        FragmentManager manager = page.getFragmentManager();
        List<Fragment> pages = FragmentUtils.getFragments(manager);
        FragmentTransaction transaction = manager.beginTransaction();
        // Removes every page after the given one in manager order; with [A, B, C, D] and B, it
        // removes C and D and then shows B.
        for (int i = pages.indexOf(page) + 1; i < pages.size(); i++) transaction.remove(pages.get(i));
        transaction.show(page);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Closes the top page; closing the last one finishes the activity.
     */
    public void finishPage(boolean viewAnim) {
        List<Fragment> pages = getPages();
        // With one page or none there is nothing below to show, so the activity finishes instead.
        if (pages.size() <= 1) {
            finish();
        } else {
            // Closing the top means keeping the page below it: with [A, B, C], C is removed and B
            // is shown.
            closePagesAbove(pages.get(pages.size() - 2));
        }
    }

    /**
     * Opens the class, or with a null class closes the top page; the listener runs once the
     * page's animation ends.
     */
    public void startPageWithListener(Class targetCls, PageBuilder.AnimaListener animaListener) {
        if (targetCls != null) {
            startPage(targetCls, PageBuilder.create().animaLisenter(animaListener));
            return;
        }
        finishPage(true);
        if (animaListener != null) animaListener.onAnimationEnd(null);
    }

    /**
     * Closes the fragment when it is open (in its parent or as a page), otherwise opens it as a
     * page.
     */
    public void startFragmentWithListener(Fragment fragment, PageBuilder.AnimaListener animaListener) {
        // A fragment that is not yet added is opened as a top-level page with a fresh builder, in
        // the activity's page container.
        if (!fragment.isAdded()) {
            if (fragment instanceof TopBarFragment) ((TopBarFragment) fragment).setAnimaListener(animaListener);
            addPage(getSupportFragmentManager(), R.id.frame_page_container, fragment, PageBuilder.create());
            return;
        }
        List<Fragment> siblings = FragmentUtils.getFragments(fragment.getFragmentManager());
        int index = siblings.indexOf(fragment);
        // If the fragment is on top of its manager with a page below, that page is shown again. If
        // it is the only fragment of the top-level manager, the activity finishes. Otherwise it is
        // just removed, and no other page is shown in its place.
        if (index == siblings.size() - 1 && index > 0) {
            closePagesAbove(siblings.get(index - 1));
        } else if (fragment.getParentFragment() == null && siblings.size() == 1) {
            finish();
        } else {
            fragment.getFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        if (animaListener != null) animaListener.onAnimationEnd(null);
    }

    public void startChildFragment(FragmentManager manager, Class<? extends Fragment> targetFragment, PageBuilder.AnimaListener animaListener) {
        Fragment child = FragmentUtils.newInstance(targetFragment, null);
        startChildFragmentForResult(manager, child, -1, PageBuilder.create().animaLisenter(animaListener));
    }

    /**
     * Opens a fragment inside the page that owns the manager, over the page's own views.
     */
    public Fragment startChildFragmentForResult(FragmentManager manager, Fragment fragment, int requestCode, PageBuilder builder) {
        if (builder == null) builder = PageBuilder.create();
        Fragment parent = null;
        // The parent is the page whose child manager is the given one; only top-level pages are
        // searched, and the last match wins.
        for (Fragment page : getPages()) {
            if (page.getChildFragmentManager() == manager) parent = page;
        }
        // Returns null and adds nothing when no page owns the manager or that page has no view
        // yet.
        if (parent == null || parent.getView() == null) return null;
        View container = parent.getView();
        // The page's root view serves as the container, and a transaction adds by container id, so
        // the view gets a generated id when it has none.
        if (container.getId() == View.NO_ID) container.setId(View.generateViewId());
        if (fragment instanceof TopBarFragment) {
            TopBarFragment child = (TopBarFragment) fragment;
            child.setRequestResultListener(requestCode, builder.getResultLisenter());
            child.setAnimaListener(builder.getAnimaLisenter());
        }
        addPage(manager, container.getId(), fragment, builder);
        return fragment;
    }

    /**
     * A page finished its exit animation; with no page left the activity ends.
     */
    public void onPageExited(boolean animated) {
        if (getPages().isEmpty()) finish();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopPage();
        // The top page may consume back by implementing BackPressListener and returning true;
        // otherwise the top page is closed, or the activity finishes when it is the last page.
        if (top instanceof FragmentUtils.BackPressListener && ((FragmentUtils.BackPressListener) top).onBackPressed()) {
            return;
        }
        finishPage(true);
    }
}
