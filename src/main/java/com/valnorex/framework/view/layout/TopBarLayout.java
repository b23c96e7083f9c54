/*
 * Builds a page's top bar in code from three children: a square back icon pinned left, a title
 * centred in the bar, and a text pinned right, the side ones vertically centred. Callers style the
 * children through setters after construction, and init sets the icon's visibility and the
 * status-bar padding for one page.
 */
package com.valnorex.framework.view.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorex.basiclib.utilcode.util.SizeUtils;

/**
 * A page's top bar: a back icon on the left, a centred title and a text on the right.
 */
public class TopBarLayout extends RelativeLayout {

    private final ImageView backView;
    private final TextView titleView;
    private final TextView rightView;

    public TopBarLayout(Context context) {
        this(context, null);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp converted to pixels for the screen's density, e.g. 144 px at density 3, used as
        // both sides of the icon's touch area.
        int size = SizeUtils.dp2px(48);
        backView = new ImageView(context);
        // The generated id lets getBackId and findViewById locate the icon, which gets no id from
        // a layout file.
        backView.setId(View.generateViewId());
        backView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams backParams = new LayoutParams(size, size);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightView = new TextView(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightView, rightParams);
    }

    /**
     * Shows or hides the back icon and, for an immersive page, leaves room for the status bar.
     */
    public void init(Activity activity, boolean showBack, boolean immersive) {
        setBackVisible(showBack ? VISIBLE : GONE);
        if (immersive) {
            // Looks up the platform's status_bar_height by name; when it is missing the id is 0
            // and the top padding falls back to 0.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int top = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            // Only the top padding is replaced, so calling init again sets the same height rather
            // than adding to it.
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
    }

    public void setBackImg(int resId) {
        backView.setImageResource(resId);
    }

    public void setBackVisible(int visibility) {
        backView.setVisibility(visibility);
    }

    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public int getBackId() {
        return backView.getId();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(int sizeSp) {
        // The size is in sp, so it follows the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setRightTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void setTitlebarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden bar gives its height back to the page.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }
}
