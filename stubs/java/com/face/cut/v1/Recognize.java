// A stand-in for the face-cartoon SDK's Recognize (a native picture-effects engine that no registry
// serves): the same calls, computed in Java from the given pictures. "1" means done.
package com.face.cut.v1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Recognize {

    /** The picture over the style's background: light parts of the picture let the style through. */
    public String doStyleTransfer(Bitmap image, Bitmap style, Bitmap output) {
        if (image == null || style == null) return "0";
        int[] src = pixels(image, output);
        int[] bg = pixels(style, output);
        for (int i = 0; i < src.length; i++) {
            float keep = 1f - luminance(src[i]) / 255f * 0.6f;
            src[i] = mix(src[i], bg[i], keep);
        }
        output.setPixels(src, 0, output.getWidth(), 0, 0, output.getWidth(), output.getHeight());
        return "1";
    }

    /** A colour table: each pixel's brightness is carried by the table's colour. */
    public String doTable(Bitmap image, Bitmap table, Bitmap output) {
        if (image == null || table == null) return "0";
        int[] src = pixels(image, output);
        int[] tab = pixels(table, output);
        for (int i = 0; i < src.length; i++) {
            float l = luminance(src[i]) / 255f;
            int t = tab[i];
            src[i] = mix(Color.rgb((int) (Color.red(t) * l), (int) (Color.green(t) * l),
                    (int) (Color.blue(t) * l)), src[i], 0.7f);
        }
        output.setPixels(src, 0, output.getWidth(), 0, 0, output.getWidth(), output.getHeight());
        return "1";
    }

    /** 1 sketch (dark edges on white), 2 carving (grey relief), 3 relief (coloured emboss). */
    public String doSketch(Bitmap image, Bitmap output, int code) {
        if (image == null || code < 1 || code > 3) return "0";
        int w = output.getWidth(), h = output.getHeight();
        int[] src = pixels(image, output);
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src[y * w + x];
                int q = src[Math.min(h - 1, y + 1) * w + Math.min(w - 1, x + 1)];
                int diff = luminance(p) - luminance(q);
                int v;
                if (code == 1) {
                    v = 255 - Math.min(255, Math.abs(diff) * 4);
                    out[y * w + x] = Color.rgb(v, v, v);
                } else if (code == 2) {
                    v = clamp(128 + diff * 2);
                    out[y * w + x] = Color.rgb(v, v, v);
                } else {
                    out[y * w + x] = Color.rgb(clamp(Color.red(p) + diff * 2),
                            clamp(Color.green(p) + diff * 2), clamp(Color.blue(p) + diff * 2));
                }
            }
        }
        output.setPixels(out, 0, w, 0, 0, w, h);
        return "1";
    }

    /** The picture scaled to the output's size, as ARGB pixels. */
    private static int[] pixels(Bitmap image, Bitmap output) {
        int w = output.getWidth(), h = output.getHeight();
        Bitmap scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(image, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] px = new int[w * h];
        scaled.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static int luminance(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static int mix(int a, int b, float wa) {
        return Color.rgb((int) (Color.red(a) * wa + Color.red(b) * (1 - wa)),
                (int) (Color.green(a) * wa + Color.green(b) * (1 - wa)),
                (int) (Color.blue(a) * wa + Color.blue(b) * (1 - wa)));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
