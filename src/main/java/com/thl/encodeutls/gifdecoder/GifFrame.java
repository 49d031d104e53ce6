/*
 * Holds one decoded GIF frame, its bitmap and display delay, and nextFrame links frames into a
 * singly linked list.
 */
package com.thl.encodeutls.gifdecoder;

import android.graphics.Bitmap;

public class GifFrame {
    public GifFrame nextFrame = null;
    public Bitmap image = null;
    public int delay = 0;

    public GifFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
}// GifFrame class
