/*
 * Keeps one SpannableStringBuilder as the source of the shown text: setInitText resets it, each
 * append adds a run with a span over just that run, and the builder is set on the view again after
 * every change. The LinkMovementMethod set in the constructor is what routes taps to the clickable
 * runs.
 */
package com.valnorex.framework.view.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text built from parts: a plain start, then coloured and clickable parts.
 */
public class ColorTextView extends TextView {

    private final SpannableStringBuilder content = new SpannableStringBuilder();

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Starts the text over with the given start.
     */
    public void setInitText(String text) {
        content.clear();
        // clearSpans makes sure no colour or click from the old text stays attached to the
        // builder.
        content.clearSpans();
        content.append(text);
        setText(content);
    }

    public void appendColorText(String text, int color) {
        append(text, new ForegroundColorSpan(color));
    }

    public void appendClickableText(String text, final int color, final OnClickListener listener) {
        append(text, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(true);
            }
        });
    }

    private void append(String text, Object span) {
        int start = content.length();
        content.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps the span on this run only: e.g. 'Read ' then 'terms' spans 5
        // to 10, and text appended later does not take it on.
        content.setSpan(span, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(content);
    }
}
