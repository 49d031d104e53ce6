/*
 * Turns a Bitmap into a processed image, either by posting it as a PNG to a remote URL or by
 * running a local effect through one shared Recognize instance. Each path reports its outcome in a
 * BitmapVo that carries a status code, a message and a result bitmap. changeAvatar1 uploads on a
 * new thread and reports through an OnDealListener called on that thread. changeAvatar does the
 * same upload but makes the caller wait for the thread and returns the filled BitmapVo. The local
 * effects render into a new 256x256 bitmap and map the string "1" to status 200 and anything else
 * to 400.
 */
package com.thl.thl_cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cartoon.BitmapVo;
import com.face.cut.v1.Recognize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AvatarUtil {
    /**
     * A single static instance serves every local-effect method, so concurrent calls share it.
     */
    private static Recognize recognize = new Recognize();

    /**
     * Both callbacks run on the worker thread started by changeAvatar1, so a caller that touches
     * views must switch to the main thread itself.
     */
    public static interface OnDealListener {
        void onSuccess(BitmapVo bitmapVo);

        void onFailed(String message, int statusCode);
    }

    public static void changeAvatar1(final Bitmap mbitmap,final String URL,final OnDealListener change_listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes;


                final ByteArrayOutputStream toByteStream = new ByteArrayOutputStream();
                // The whole bitmap is PNG-encoded in memory before any request is built; the
                // quality argument has no effect for lossless PNG.
                mbitmap.compress(Bitmap.CompressFormat.PNG,100,toByteStream);
                bytes = toByteStream.toByteArray();
                try {
                    toByteStream.close();
                } catch (IOException e) {
                }
                BitmapVo bitmapVo = new BitmapVo();
                System.out.println("THread Running...");
                // A new client is built for each call, with a 15-second read timeout; connect and
                // write timeouts keep OkHttp's defaults.
                OkHttpClient client = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();
                MediaType png = MediaType.parse("image/png");
                RequestBody bitmapBody = RequestBody.create(png, bytes);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "demo.png", bitmapBody)
                        .build();
                Request request = new Request.Builder()
                        .url(URL)
                        .post(requestBody)
                        .build();
                byte[] resp;
                try {
                    // Any exception here, from a network error, a timeout or a missing body,
                    // becomes status 507 with the exception's message and is reported through
                    // onFailed.
                    Response response = client.newCall(request).execute();
                    resp = response.body().bytes();
                    bitmapVo.statusCode = response.code();
                    bitmapVo.message = response.message();
                } catch (Exception e) {
                    bitmapVo.statusCode = 507;
                    bitmapVo.message = e.getMessage();
                    resp = null;
                }
                // Only exactly 200 counts as success; a 201 or 404 reply goes to onFailed with the
                // server's code and reason phrase. If the bytes are not a decodable image,
                // onSuccess still fires with a null result.
                if (bitmapVo.statusCode == 200) {
                    bitmapVo.result = BitmapFactory.decodeByteArray(resp, 0, resp.length);
                    change_listener.onSuccess(bitmapVo);
                } else {
                    change_listener.onFailed(bitmapVo.message, bitmapVo.statusCode);
                }
            }
        });
        try {
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Blocking variant: the calling thread waits in join until the request finishes or the read
     * timeout trips, so the result is complete when it is returned.
     */
    public static BitmapVo changeAvatar(final Bitmap mbitmap,final String URL) {
        final byte[] bytes;

        final ByteArrayOutputStream toByteStream = new ByteArrayOutputStream();
        mbitmap.compress(Bitmap.CompressFormat.PNG,100,toByteStream);
        bytes = toByteStream.toByteArray();
        try {
            toByteStream.close();
        } catch (IOException e) {
        }

        // Final so the worker thread can fill it in; join below makes the worker's writes visible
        // to the caller before the return.
        final BitmapVo bitmapVo = new BitmapVo();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("THread Running...");
                OkHttpClient client = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS).build();
                MediaType png = MediaType.parse("image/png");
                RequestBody bitmapBody = RequestBody.create(png, bytes);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "demo.png", bitmapBody)
                        .build();
                Request request = new Request.Builder()
                        .url(URL)
                        .post(requestBody)
                        .build();
                Response response;
                byte[] resp;
                try {
                    response = client.newCall(request).execute();
                    resp = response.body().bytes();
                } catch (Exception e) {
                    // Only the status is set on failure; unlike changeAvatar1, no message is
                    // recorded.
                    bitmapVo.statusCode = 507;
                    return;
                }
                // The reply code is copied in both branches, but the body is decoded only for 200.
                if (response.code() != 200) {
                    bitmapVo.statusCode = response.code();
                } else {
                    bitmapVo.result = BitmapFactory.decodeByteArray(resp, 0, resp.length);
                    bitmapVo.statusCode = response.code();
                }
            }
        });
        // Runs the request on a worker thread and waits for it to finish
        try {
            thread.start();
            thread.join();
        } catch (Exception e) {
        }
        return bitmapVo;
    }

    public static BitmapVo styleTransfer(Bitmap mbitmap,Bitmap tabBitmap) {
        // The output size is fixed at 256x256 whatever the input size; Recognize writes its pixels
        // into this bitmap.
        final Bitmap outputImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        BitmapVo bitmapVo = new BitmapVo();
        String result = recognize.doStyleTransfer(mbitmap, tabBitmap,outputImage);
        // Recognize reports success with the string "1"; any other string becomes 400 and leaves
        // result unset.
        if (result.equals("1")) {
            bitmapVo.statusCode = 200;
            bitmapVo.result = outputImage;
        } else {
            bitmapVo.statusCode = 400;
        }
        return bitmapVo;
    }
    /**
     * Same flow as styleTransfer, with doTable doing the work.
     */
    public static BitmapVo table(Bitmap mbitmap,Bitmap tabBitmap) {
        final Bitmap outputImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        BitmapVo bitmapVo = new BitmapVo();
        String result = recognize.doTable(mbitmap, tabBitmap,outputImage);
        if (result.equals("1")) {
            bitmapVo.statusCode = 200;
            bitmapVo.result = outputImage;
        } else {
            bitmapVo.statusCode = 400;
        }
        return bitmapVo;
    }
    /**
     * template_code selects the effect passed to doSketch; the three wrappers below pass 1, 2 and
     * 3.
     */
    public static BitmapVo template(Bitmap mbitmap,int template_code){
        final Bitmap outputImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        BitmapVo bitmapVo = new BitmapVo();
        String result = recognize.doSketch(mbitmap,outputImage,template_code);
        if (result.equals("1")) {
            bitmapVo.statusCode = 200;
            bitmapVo.result = outputImage;
        } else {
            bitmapVo.statusCode = 400;
        }
        return bitmapVo;
    }
    public static BitmapVo Sketch(Bitmap mbitmap){
        return template(mbitmap,1);
    }
    public static BitmapVo carving(Bitmap mbitmap){
        return template(mbitmap,2);
    }
    public static BitmapVo relief(Bitmap mbitmap){
        return template(mbitmap,3);
    }
}
