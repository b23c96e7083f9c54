// Stand-in (small replacement) of the Slidr library for this project: the view can be dragged
// along the configured direction and snaps back on release; nothing is closed.
package com.r0adkll.slidr;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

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
        private final View view;
        private final SlidrConfig config;
        private final boolean horizontal;
        private final boolean fromStart;
        private final boolean fromEnd;
        private final int touchSlop;
        private boolean locked;
        private boolean tracking;
        private boolean dragging;
        private float downX;
        private float downY;

        Panel(Context context, View view, SlidrConfig config) {
            super(context);
            this.view = view;
            this.config = config;
            SlidrPosition p = config.getPosition();
            horizontal = p == SlidrPosition.LEFT || p == SlidrPosition.RIGHT || p == SlidrPosition.HORIZONTAL;
            fromStart = p != SlidrPosition.RIGHT && p != SlidrPosition.BOTTOM;
            fromEnd = p != SlidrPosition.LEFT && p != SlidrPosition.TOP;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public void lock() {
            locked = true;
        }

        @Override
        public void unlock() {
            locked = false;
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
                    tracking = !locked && inEdgeBand(horizontal ? downX : downY);
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking || locked) return false;
                    float along = horizontal ? ev.getX() - downX : ev.getY() - downY;
                    float across = horizontal ? ev.getY() - downY : ev.getX() - downX;
                    if (!dragging && Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across)) {
                        dragging = true;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) {
                        float size = horizontal ? getWidth() : getHeight();
                        float t = Math.max(fromEnd ? -size : 0f, Math.min(fromStart ? size : 0f, along));
                        if (horizontal) view.setTranslationX(t); else view.setTranslationY(t);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean wasDragging = dragging;
                    tracking = false;
                    dragging = false;
                    if (wasDragging) view.animate().translationX(0f).translationY(0f).setDuration(200).start();
                    return wasDragging;
                default:
                    return tracking;
            }
        }

        private boolean inEdgeBand(float pos) {
            if (!config.isEdgeOnly()) return true;
            float size = horizontal ? getWidth() : getHeight();
            float band = size * config.getEdgeSize();
            return (fromStart && pos <= band) || (fromEnd && pos >= size - band);
        }
    }
}
