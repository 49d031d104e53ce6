// A working replacement for the ad library's RequestPermissionListener: the answer to a permission request.
package com.thl.thl_advertlibrary.permissions;

import java.util.List;

/**
 * Callers override onSuccess, and onFailed when they act on a refusal.
 */
public abstract class RequestPermissionListener {
    /**
     * Every permission asked for is granted.
     */
    public abstract void onSuccess();

    /**
     * These permissions were refused.
     */
    public void onFailed(List<String> permissions) {
    }
}
