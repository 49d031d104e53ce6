/*
 * Lets touches on a container view drag, rotate and scale a separate target view. The constructor
 * sends every container touch into a TwoFingersGestureDetector, whose listener callbacks write
 * translation, rotation and scale straight onto the target. Rotation and scale are summed in
 * fields rather than read back from the view, so values set on the view elsewhere are replaced on
 * the next gesture. The target's width is captured on the first down event and turns
 * finger-distance changes into scale steps.
 */
package tino.library.gesture;

import android.view.MotionEvent;
import android.view.View;

public class GestureViewBinder {
    /**
     * -1 means not yet measured; the size is set once on the first onDown and never refreshed, so
     * later size changes leave pinch sensitivity unchanged.
     */
    private float tvWidth = -1;
    private float tvHeight = -1;
    private View targetView;
    private View viewGroup;

    private float rotateDeg = 0f;
    private float scaleFactor = 1;

    private TwoFingersGestureDetector twoFingersGestureDetector;

    public GestureViewBinder(View viewGroup, View targetView) {
        this.targetView = targetView;
        this.viewGroup = viewGroup;
        twoFingersGestureDetector =  new TwoFingersGestureDetector();
        doGesture(targetView);
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's return value decides whether the container consumes the touch.
                return twoFingersGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void doGesture(final View targetView) {
        twoFingersGestureDetector.setTwoFingersGestureListener(new TwoFingersGestureListener() {
            @Override
            public void onDown(float x, float y, long timestamp) {
                if (tvWidth == -1) {
                    tvWidth = targetView.getWidth();
                    tvHeight = targetView.getHeight();

                }
            }

            @Override
            public void onUp(float x, float y, long timestamp, float vx, float vy) {
            }

            @Override
            public void onMoved(float dx, float dy, long timestamp) {
                // Moves are relative: each delta is added to the current translation, so moves of
                // 5 and then 3 pixels shift the view 8 pixels.
                float tlx = targetView.getTranslationX();
                float tly = targetView.getTranslationY();
                targetView.setTranslationX(tlx + dx);
                targetView.setTranslationY(tly + dy);
            }

            @Override
            public void onRotated(float deltaDeg, long timestamp) {
                rotateDeg += deltaDeg;
                targetView.setRotation(rotateDeg);
            }

            @Override
            public void onScaled(float cx, float cy, float cd, long timestamp) {
                if (tvWidth != 0){
                    // Scale grows by the change in finger distance divided by the width: with
                    // width 200 and cd 50, the factor goes from 1 to 1.25. A width of 0 means the
                    // view had no layout at first touch, so scaling is skipped instead of dividing
                    // by zero.
                    scaleFactor += cd/tvWidth;
                    targetView.setScaleX(scaleFactor);
                    targetView.setScaleY(scaleFactor);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The returned binder need not be stored, because the container's touch listener keeps a
     * reference to it.
     */
    public static GestureViewBinder bind(View view,View targetView){
        return new GestureViewBinder(view,targetView);
    }
}
