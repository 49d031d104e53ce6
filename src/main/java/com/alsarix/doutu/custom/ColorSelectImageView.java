/*
 * The swatches sit in COLORS.length equal cells across the width inside the padding. onMeasure
 * asks for 36dp per cell and a height of one cell, capped at 36dp. onDraw centres a circle in each
 * cell, and onTouchEvent maps the lift position back to a cell through getIndexAt. selectedIndex
 * is the only selection state. It is set only by a tap, which also redraws the view and notifies
 * the listener.
 */
package com.alsarix.doutu.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A row of colour swatches. A tap on a swatch marks it and reports its colour to the listener.
 */
public class ColorSelectImageView extends AppCompatImageView {
    /**
     * The swatches, left to right.
     */
    public static final int[] COLORS = new int[]{
            Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), Color.parseColor("#F44336"),
            Color.parseColor("#FF9800"), Color.parseColor("#FFEB3B"), Color.parseColor("#4CAF50"),
            Color.parseColor("#00BCD4"), Color.parseColor("#2196F3"), Color.parseColor("#9C27B0"),
            Color.parseColor("#E91E63"), Color.parseColor("#9E9E9E"), Color.parseColor("#795548")};

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 marks no swatch, so no ring is drawn until the first tap.
     */
    private int selectedIndex = -1;
    private OnColorSelectListener listener;

    public ColorSelectImageView(Context context) {
        this(context, null);
    }

    public ColorSelectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Example: density 2 and no padding ask for 12 × 36 × 2 = 864 px, which resolveSize keeps
        // unless the parent's spec is smaller.
        int width = resolveSize((int) (COLORS.length * 36 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        float cellWidth = (float) (width - getPaddingLeft() - getPaddingRight()) / COLORS.length;
        // Height follows the cell width, capped at 36dp, so a narrow row gets smaller circles
        // instead of tall cells. Example: 600 px wide at density 2 gives cells of 50 px, below the
        // 72 px cap, so 50 px plus padding.
        int wanted = (int) Math.min(cellWidth, 36 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cellWidth = getCellWidth();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when the padding leaves no room, nothing is drawn and the later
        // division and radius stay meaningful.
        if (cellWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // The circle takes 75% of half the smaller cell side, leaving space for the selection
        // ring.
        float radius = Math.min(cellWidth, contentHeight) / 2f * 0.75f;
        float cy = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = getPaddingLeft() + cellWidth * i + cellWidth / 2f;
            fillPaint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            // A thin grey edge keeps the white swatch visible on a white background.
            strokePaint.setStrokeWidth(density);
            strokePaint.setColor(Color.parseColor("#CCCCCC"));
            canvas.drawCircle(cx, cy, radius, strokePaint);
            if (i == selectedIndex) {
                strokePaint.setStrokeWidth(2 * density);
                strokePaint.setColor(Color.parseColor("#FF6A00"));
                // The ring sits 3dp outside the swatch but never past half the cell. Example: 50
                // px cells at density 2 give radius 18.75, and the ring uses min(24.75, 25) =
                // 24.75.
                canvas.drawCircle(cx, cy, Math.min(radius + 3 * density, Math.min(cellWidth, contentHeight) / 2f), strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // Returning true on down is what makes the view receive the matching up event.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Selection happens on lift. performClick runs even when the lift lands in the
                // padding and nothing is selected.
                int index = getIndexAt(event.getX());
                if (index >= 0) {
                    selectIndex(index);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectIndex(int index) {
        selectedIndex = index;
        invalidate();
        if (listener != null) {
            listener.onColorSelect(COLORS[index]);
        }
    }

    private int getIndexAt(float x) {
        float cellWidth = getCellWidth();
        if (cellWidth <= 0) {
            return -1;
        }
        // Example: left padding 10, cell 50, x = 135 gives 125 / 50 = 2, the third swatch. The x
        // check below is needed because the int cast truncates toward zero, turning a slightly
        // negative offset into 0.
        int index = (int) ((x - getPaddingLeft()) / cellWidth);
        if (x < getPaddingLeft() || index >= COLORS.length) {
            return -1;
        }
        return index;
    }

    private float getCellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / COLORS.length;
    }

    public interface OnColorSelectListener {
        void onColorSelect(int color);
    }
}
