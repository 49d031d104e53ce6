// A working replacement for com.thl.utils.BitmapUtil (outside library): reading, saving and converting pictures.
package com.thl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /** @return bitmap as PNG bytes (e.g. a share thumbnail). */
    public static byte[] getBiteByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** @return the picture at assetPath inside the app's assets, or null when it cannot be read. */
    public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** @return the picture in the file at path, or null when it cannot be read. */
    public static Bitmap getBitmapFromFile(String path) {
        if (path == null) {
            return null;
        }
        // read through a plain stream: BitmapFactory.decodeFile's own close fails under Robolectric's
        // native graphics on JDK 17 (it reaches into java.io.FileDescriptor)
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes bitmap to path (its folders are made): PNG when path ends with ".png", otherwise JPEG.
     *
     * @return whether the file was written
     */
    public static boolean saveBitmapAsFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Asks the media scanner to add the file at path to the gallery. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
