// A working replacement for com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection (outside library):
// the edges of a SwipeRefreshLayout that may be pulled.
package com.thl.recycleviewutils.swipeRefresh;

public enum SwipeRefreshLayoutDirection {
    /** Pull down at the top (refresh). */
    TOP,
    /** Pull up at the bottom (load more). */
    BOTTOM,
    /** Both. */
    BOTH
}
