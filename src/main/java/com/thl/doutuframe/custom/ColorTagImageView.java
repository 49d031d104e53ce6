/*
 * Draws a rounded horizontal gradient across the padded area and turns touch positions on it into
 * colours. onSizeChanged fits the strip and its shader to the view, onDraw paints the strip and a
 * marker at the last touch, and onTouchEvent clamps the finger to the strip, redraws, and asks
 * colorAt for the colour. colorAt blends linearly between the two neighbouring stops of COLORS,
 * which matches what the evenly spaced shader shows. Touches yield colours only after the view has
 * been laid out.
 */
package com.thl.doutuframe.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A colour strip: black, white and the hues from left to right. Touching or dragging over it
 * picks the colour under the finger, marks it and hands it to the listener.
 */
public class ColorTagImageView extends AppCompatImageView {

    public interface OnColorSelectListener {
        void onColorSelect(int color);
    }

    /**
     * The shader gets null positions, so these nine stops are evenly spaced and each of the eight
     * segments covers one eighth of the width; RED appears again at the end to close the hue
     * circle.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF stripRect = new RectF();
    private OnColorSelectListener listener;
    /**
     * -1 means nothing has been picked yet, so no marker is drawn; otherwise it is an x inside
     * stripRect.
     */
    private float markX = -1;

    public ColorTagImageView(Context context) {
        this(context, null);
    }

    public ColorTagImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, so the marker keeps its apparent thickness across
        // screen densities.
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.DKGRAY);
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stripRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // The shader works in pixel coordinates, so it is rebuilt on each size change; CLAMP
        // repeats the end colours outside the strip.
        stripPaint.setShader(new LinearGradient(stripRect.left, 0, stripRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Corner radius is a quarter of the strip height, e.g. 8 px for a strip 32 px high.
        float radius = stripRect.height() / 4;
        canvas.drawRoundRect(stripRect, radius, radius, stripPaint);
        if (markX >= 0) {
            canvas.drawRect(markX - 4, stripRect.top, markX + 4, stripRect.bottom, markPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Before layout the width is 0, and dividing by it below would give NaN; the touch
                // is still consumed.
                if (stripRect.width() <= 0) {
                    return true;
                }
                // Clamped, so dragging past either end keeps picking the end colour.
                markX = Math.max(stripRect.left, Math.min(stripRect.right, event.getX()));
                invalidate();
                if (listener != null) {
                    listener.onColorSelect(colorAt((markX - stripRect.left) / stripRect.width()));
                }
                // Keeps a scrolling parent from taking over the drag while the finger is down, and
                // lets it intercept again once the finger is lifted.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The colour of the strip at a fraction (0..1) of its width.
     */
    private static int colorAt(float fraction) {
        // Example: fraction 0.3 gives position 2.4, index 2 (RED to YELLOW) and t 0.4, so the
        // result is rgb(255, 102, 0).
        float position = fraction * (COLORS.length - 1);
        // At fraction 1 the position is 8, past the last pair; capping the index at 7 gives t = 1
        // and the final RED.
        int index = Math.min((int) position, COLORS.length - 2);
        float t = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
