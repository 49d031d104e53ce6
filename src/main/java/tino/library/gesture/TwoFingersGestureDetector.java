/*
 * Keeps the ids of at most two tracked pointers and the last single-finger position, or the last
 * two-finger middle point, distance and angle, and on each move reports the change since those
 * values to the listener before storing the new ones. Every event of a gesture must pass through
 * onTouchEvent in order, because each delta is measured against state left by the previous event.
 * ACTION_UP and ACTION_CANCEL clear the ids and recycle the velocity tracker, so the next
 * ACTION_DOWN starts clean.
 */
package tino.library.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Turns touch events into drag, scale and rotate steps: one finger drags; two fingers drag by
 * their middle point, scale by the change of their distance and rotate by the change of the
 * angle of the line between them. Further fingers are ignored.
 */
public class TwoFingersGestureDetector {

    private TwoFingersGestureListener listener;
    private VelocityTracker velocityTracker;

    /**
     * -1 means no pointer; secondId of -1 means one-finger mode, which onMove checks before
     * choosing drag-only reporting.
     */
    private int firstId = -1;
    private int secondId = -1;
    // Last position of the single finger, or of the middle point of two
    private float lastX;
    private float lastY;
    /**
     * Only meaningful while two fingers are tracked; startTwoFingers sets them so the first
     * two-finger move does not report a jump.
     */
    private float lastDistance;
    private float lastAngle;

    public void setTwoFingersGestureListener(TwoFingersGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily because reset() recycles it at the end of every gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        long time = event.getEventTime();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = -1;
                lastX = event.getX(0);
                lastY = event.getY(0);
                if (listener != null) {
                    listener.onDown(lastX, lastY, time);
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // While two fingers are tracked, further fingers going down are ignored.
                if (secondId == -1) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startTwoFingers(event);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                onMove(event, time);
                return true;

            case MotionEvent.ACTION_POINTER_UP: {
                int upId = event.getPointerId(event.getActionIndex());
                if (upId == firstId || upId == secondId) {
                    // Go on with the other tracked finger, or another finger still down
                    int remaining = upId == firstId ? secondId : firstId;
                    if (remaining == -1) {
                        // The lifted finger was the only tracked one, so an untracked finger still
                        // down takes over.
                        remaining = otherPointer(event, upId);
                    }
                    firstId = remaining;
                    secondId = -1;
                    // Resetting the last position to the remaining finger keeps the next drag
                    // delta from jumping by the distance between the two fingers.
                    int index = firstId == -1 ? -1 : event.findPointerIndex(firstId);
                    if (index >= 0) {
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                    }
                    // A third finger still down becomes the second one
                    int other = otherPointer(event, upId);
                    if (other != -1 && other != firstId) {
                        secondId = other;
                        startTwoFingers(event);
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Units of 1000 give velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                // At ACTION_UP only the last lifting finger is in the event, at index 0.
                int id = event.getPointerId(0);
                float vx = velocityTracker.getXVelocity(id);
                float vy = velocityTracker.getYVelocity(id);
                if (listener != null) {
                    listener.onUp(event.getX(0), event.getY(0), time, vx, vy);
                }
                reset();
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onCancel();
                }
                reset();
                return true;
        }
        return false;
    }

    private void onMove(MotionEvent event, long time) {
        int first = event.findPointerIndex(firstId);
        if (first < 0) {
            return;
        }
        int second = secondId == -1 ? -1 : event.findPointerIndex(secondId);
        if (second < 0) {
            float x = event.getX(first);
            float y = event.getY(first);
            if (listener != null) {
                listener.onMoved(x - lastX, y - lastY, time);
            }
            lastX = x;
            lastY = y;
            return;
        }
        float x1 = event.getX(first);
        float y1 = event.getY(first);
        float x2 = event.getX(second);
        float y2 = event.getY(second);
        float cx = (x1 + x2) / 2;
        float cy = (y1 + y2) / 2;
        float distance = distance(x1, y1, x2, y2);
        float angle = angle(x1, y1, x2, y2);
        // atan2 gives angles in (-180, 180], so crossing that boundary is wrapped: from 170 to
        // -170 the raw delta is -340, corrected to +20.
        float deltaDeg = angle - lastAngle;
        if (deltaDeg > 180) {
            deltaDeg -= 360;
        } else if (deltaDeg < -180) {
            deltaDeg += 360;
        }
        if (listener != null) {
            listener.onMoved(cx - lastX, cy - lastY, time);
            // Scale is sent as the change in finger distance in pixels, not as a ratio, around the
            // current middle point.
            listener.onScaled(cx, cy, distance - lastDistance, time);
            listener.onRotated(deltaDeg, time);
        }
        lastX = cx;
        lastY = cy;
        lastDistance = distance;
        lastAngle = angle;
    }

    /**
     * Takes the starting middle point, distance and angle of the two tracked fingers.
     */
    private void startTwoFingers(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        // If either pointer is missing from this event, the detector stays in one-finger mode.
        if (first < 0 || second < 0) {
            secondId = -1;
            return;
        }
        float x1 = event.getX(first);
        float y1 = event.getY(first);
        float x2 = event.getX(second);
        float y2 = event.getY(second);
        lastX = (x1 + x2) / 2;
        lastY = (y1 + y2) / 2;
        lastDistance = distance(x1, y1, x2, y2);
        lastAngle = angle(x1, y1, x2, y2);
    }

    /**
     * A pointer still down other than the tracked ones and the one lifting, or -1.
     */
    private int otherPointer(MotionEvent event, int upId) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            // Excluding the tracked ids as well as the lifting one means only a third finger,
            // never one already followed, is returned.
            if (id != upId && id != firstId && id != secondId) {
                return id;
            }
        }
        return -1;
    }

    private void reset() {
        firstId = -1;
        secondId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Screen y grows downward, so a positive change in this angle is a clockwise turn on
        // screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
