// A working replacement for PhotoView's OnPhotoTapListener (com.github.chrisbanes.photoview).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * A tap on the picture; x and y are the tap's place within the shown picture, 0..1.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
