/*
 * Glide bitmap transformation that centre-crops the image to the requested size and then repaints
 * it onto an ARGB bitmap through a shader. It draws either a rounded rectangle or the region below
 * a fixed 100 px top band, and leaves the rest unpainted. radius and type both feed the disk cache
 * key, so images with different settings are cached separately.
 */
package com.alsarix.doutu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {
    private float radius;
    private int type;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Class name, radius and type together form the key, so radius 12.0 with type 0 gives a
        // different key from the same radius with type 1.
        messageDigest.update((getClass().getName() + radius + "," + type).getBytes(CHARSET));
    }

    public GlideRoundTransform() {
        this(4);
    }

    public GlideRoundTransform(int radiusDp) {
        this.type = 0;
        // Stored in pixels as dp times the system density, so 4 dp at density 3.0 gives 12.0 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    /** type 0 draws rounded corners, type 1 draws the area below the top 100px. */
    public GlideRoundTransform(int radiusDp, int type) {
        this.type = type;
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        // Cropping first means the shape is drawn on a bitmap that is already outWidth by
        // outHeight.
        return roundCrop(bitmapPool, TransformationUtils.centerCrop(bitmapPool, bitmap, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool bitmapPool, Bitmap bitmap) {
        RectF rectF;
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel so unpainted areas can stay transparent; the pool may
        // return null, and then a fresh bitmap is created.
        Bitmap result = bitmapPool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // With CLAMP tiling the shader paints each source pixel at its own coordinates, so drawing
        // a shape copies exactly that region of the image.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        if (type == 0) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            rectF = new RectF(0.0f, 0.0f, width, height);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        // Any type other than 0 or 1 draws nothing on result.
        if (type == 1) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            rectF = new RectF(0.0f, 100.0f, width, height);
            canvas.drawRect(rectF, paint);
        }
        return result;
    }
}
