// Stand-in (small replacement) of the Slidr library for this project: the view can be dragged
// from the left edge; a release past a quarter of the width closes the page as the back key does,
// a shorter drag snaps back.
package com.r0adkll.slidr;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;

public final class Slidr {
    private Slidr() {
    }

    /** Puts a drag panel in the view's place in its parent, with the view inside it. */
    public static SlidrInterface replace(View view, SlidrConfig config) {
        Panel panel = new Panel(view.getContext(), view, config);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(panel, index, params);
        }
        panel.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return panel;
    }

    private static final class Panel extends FrameLayout implements SlidrInterface {
        /** A release dragged past this fraction of the width closes the page. */
        private static final float CLOSE_FRACTION = 0.25f;

        private final View view;
        private final SlidrConfig config;
        private final int touchSlop;
        private boolean tracking;
        private boolean dragging;
        private float downX;
        private float downY;

        Panel(Context context, View view, SlidrConfig config) {
            super(context);
            this.view = view;
            this.config = config;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return handle(ev) && dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return handle(ev) || super.onTouchEvent(ev);
        }

        private boolean handle(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    tracking = !config.isEdgeOnly() || downX <= getWidth() * config.getEdgeSize();
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) return false;
                    float along = ev.getX() - downX;
                    if (!dragging && along > touchSlop && along > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) view.setTranslationX(Math.max(0f, Math.min(getWidth(), along)));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean wasDragging = dragging;
                    tracking = false;
                    dragging = false;
                    if (!wasDragging) return false;
                    // Only the drag distance decides here; real Slidr also closes on a fast fling
                    // past its velocity threshold.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && view.getTranslationX() >= getWidth() * CLOSE_FRACTION) {
                        view.setTranslationX(0f);
                        close();
                    } else {
                        view.animate().translationX(0f).setDuration(200).start();
                    }
                    return true;
                default:
                    return tracking;
            }
        }

        /** Closes the page as the back key does. */
        private void close() {
            Context context = getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) ((Activity) context).onBackPressed();
        }
    }
}
