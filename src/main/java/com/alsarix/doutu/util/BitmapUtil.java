package com.alsarix.doutu.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshots of views and smaller copies of images, written to the app's cache folder
 * ("share" under the external cache, or the internal cache when there is none).
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    /**
     * compressFile scales the longer side down to this and lowers the JPEG quality until the file
     * is at most MAX_BYTES (or the quality reaches MIN_QUALITY).
     */
    private static final int MAX_SIDE = 1080;
    private static final int MAX_BYTES = 512 * 1024;
    private static final int MIN_QUALITY = 30;

    /**
     * Draws the view as it is shown now into a PNG file.
     *
     * @return the file's path, or null when the view has no size yet or the file can't be written
     */
    public static String saveViewToFile(Activity activity, View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            Log.e(TAG, "saveViewToFile: view has no size");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(getShareDir(activity), "view_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Writes a smaller JPEG copy of the image beside it ("name_compress.jpg"); transparent parts
     * become white.
     *
     * @return the copy, or null when the path is empty or the image can't be read or written
     */
    public static File compressFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.scale((float) width / source.getWidth(), (float) height / source.getHeight());
        canvas.drawBitmap(source, 0, 0, null);
        canvas.restore();
        source.recycle();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        target.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > MAX_BYTES && quality > MIN_QUALITY) {
            quality -= 10;
            bytes.reset();
            target.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        target.recycle();

        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File file = new File(new File(path).getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File getShareDir(Activity activity) {
        File base = activity.getExternalCacheDir();
        if (base == null) {
            base = activity.getCacheDir();
        }
        File dir = new File(base, "share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
