/*
 * Draws three dots, enlarging and making opaque the one at activeDot, and cycles activeDot with a
 * self-reposting Runnable. The loop is started and stopped only through updateAnimation, which
 * runs on attach, detach and visibility changes. The animating flag makes sure at most one step is
 * queued. Measuring sizes the view from a dot size in dp, and drawing fits the dots into whatever
 * size the view gets.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A loading indicator of three dots in a row: one dot at a time is drawn larger and fully opaque,
 * and the highlight moves to the next dot every STEP_MS while the view is shown.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 300;
    /**
     * Dot size in dp; onMeasure converts it to pixels and gives each dot a cell twice as wide and
     * a height twice as tall.
     */
    private static final int DOT_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted dot, always between 0 and DOT_COUNT - 1.
     */
    private int activeDot;
    /**
     * True while a step is queued; updateAnimation relies on it so that repeated attach or
     * visibility calls never queue a second step.
     */
    private boolean animating;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps around: 0, 1, 2, then back to 0.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            // Reposting itself keeps the loop going until updateAnimation removes it.
            postDelayed(this, STEP_MS);
        }
    };

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dots take the theme's accent colour.
        TypedValue value = new TypedValue();
        // Themes without the accent attribute get a fixed grey instead.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            paint.setColor(value.data);
        } else {
            paint.setColor(0xFF888888);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2, dot is 16 px, so the wanted size is 96 px wide and 32 px tall plus
        // padding, which resolveSize then fits to the parent's limits.
        int dot = Math.round(DOT_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(dot * DOT_COUNT * 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dot * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / DOT_COUNT;
        // A quarter of the smaller of cell width and height: a 32 px cell and 32 px height give
        // radius 8 and an active radius of 11.2.
        float radius = Math.min(cell, height) / 4f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            boolean active = i == activeDot;
            // Alpha is changed per dot on the shared paint, so each circle must set it before
            // drawing.
            paint.setAlpha(active ? 255 : 90);
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2f, cy, active ? radius * 1.4f : radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    // Runs the highlight only while the view is attached and visible.
    private void updateAnimation() {
        // isShown is false when this view or any ancestor is hidden, so the loop also stops under
        // a hidden parent.
        boolean shouldRun = isAttachedToWindow() && isShown();
        if (shouldRun && !animating) {
            animating = true;
            // The first step comes STEP_MS after starting, so the first dot stays highlighted that
            // long.
            postDelayed(step, STEP_MS);
        } else if (!shouldRun && animating) {
            animating = false;
            // Removing the queued step ends the loop, since it only continues by reposting itself.
            removeCallbacks(step);
        }
    }
}
