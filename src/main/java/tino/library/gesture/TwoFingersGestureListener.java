package tino.library.gesture;

/**
 * Callbacks of TwoFingersGestureDetector. Positions are in the coordinates of the view that
 * receives the touches, distances in pixels, times are event times in milliseconds.
 */
public interface TwoFingersGestureListener {

    /**
     * The first finger touches down.
     */
    void onDown(float x, float y, long timestamp);

    /**
     * The last finger lifts; vx and vy are its speed in pixels per second.
     */
    void onUp(float x, float y, long timestamp, float vx, float vy);

    /**
     * The finger, or the point between two fingers, moved by dx, dy since the last call.
     */
    void onMoved(float dx, float dy, long timestamp);

    /**
     * The line between two fingers turned by deltaDeg degrees (clockwise positive) since the last
     * call.
     */
    void onRotated(float deltaDeg, long timestamp);

    /**
     * The distance between two fingers, centred at cx, cy, changed by cd pixels since the last
     * call (positive when they spread).
     */
    void onScaled(float cx, float cy, float cd, long timestamp);

    /**
     * The gesture was taken away (ACTION_CANCEL).
     */
    void onCancel();
}
