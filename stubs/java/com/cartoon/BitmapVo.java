// A stand-in for the face-cartoon SDK's BitmapVo: the result of one picture operation.
package com.cartoon;

import android.graphics.Bitmap;

public class BitmapVo {
    public int statusCode;
    public String message;
    public Bitmap result;
}
