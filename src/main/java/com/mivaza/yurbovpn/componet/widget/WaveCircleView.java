/*
 * Draws a filled circle centred in the view and, while the animator runs, three fading rings that
 * grow from it. The animator loops a phase from 0 to 1 every 2.4 seconds. Each update stores the
 * phase and calls invalidate, and onDraw places the rings from that phase. Detaching the view
 * stops the loop.
 */
package com.mivaza.yurbovpn.componet.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centre circle with waves that spread from it while the animation runs.
 */
public class WaveCircleView extends View {
    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public WaveCircleView(Context context) {
        this(context, null);
    }

    public WaveCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF466AF6);
        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * The centre circle's bounds: a square of a third of the smaller side, centred.
     */
    public Rect getCenterBitmapArea() {
        // Example: a 300 x 600 view gives size 100 and the rect (100, 250, 200, 350).
        int size = Math.min(getWidth(), getHeight()) / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    public void startAnim() {
        // The check keeps a second call from restarting the loop at phase 0.
        if (!animator.isStarted()) animator.start();
    }

    public void stopAnim() {
        animator.cancel();
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect center = getCenterBitmapArea();
        float radius = center.width() / 2f;
        // Rings grow from the circle's edge out to half the smaller side. Example: phase 0.5 gives
        // progress 0.5, 0.83 and 0.17. With radius 50 and reach 100, the first ring has radius 100
        // and alpha 60.
        float reach = Math.min(getWidth(), getHeight()) / 2f - radius;
        if (animator.isRunning()) {
            for (int w = 0; w < WAVES; w++) {
                float progress = (phase + w / (float) WAVES) % 1f;
                paint.setAlpha((int) (120 * (1 - progress)));
                canvas.drawCircle(center.exactCenterX(), center.exactCenterY(), radius + reach * progress, paint);
            }
        }
        // The same paint draws the rings, so its alpha must go back to full for the centre circle.
        paint.setAlpha(255);
        canvas.drawCircle(center.exactCenterX(), center.exactCenterY(), radius, paint);
    }
}
