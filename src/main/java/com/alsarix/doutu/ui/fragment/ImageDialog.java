/*
 * A full-screen dialog that shows one image in a zoomable PhotoView loaded by Glide, and closes on
 * any tap on or around the photo. setImageUrl must be called before the dialog is first shown,
 * because the image is loaded only once, in onCreate.
 */
package com.alsarix.doutu.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.alsarix.doutu.R;

import java.util.Objects;

public class ImageDialog extends Dialog {
    private PhotoView mScaleView;
    private String mImageUrl;

    /**
     * Returns this so the URL can be set in a chain before show().
     */
    public ImageDialog setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public ImageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScaleView = new PhotoView(getContext());
        mScaleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mScaleView.setBackgroundColor(Color.WHITE);
        mScaleView.setZoomable(true);
        setContentView(mScaleView);

        // Loads the URL set at creation time. Calling setImageUrl again on a dialog that is
        // already created does not reload the image.
        Glide.with(getContext())
                .load(mImageUrl)
                .into(mScaleView);

        // Taps outside the photo and taps on it both dismiss, so a single tap anywhere closes the
        // preview while pinch zoom still works.
        mScaleView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                dismiss();
            }
        });

        mScaleView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                dismiss();
            }
        });

        // The window is stretched to fill the screen with a transparent background, so only the
        // white PhotoView shows. The changed attributes are written back last, after gravity,
        // background and animation are set.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        Objects.requireNonNull(getWindow()).setGravity(Gravity.CENTER);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        Objects.requireNonNull(getWindow()).setAttributes(layoutParams);

    }
}
