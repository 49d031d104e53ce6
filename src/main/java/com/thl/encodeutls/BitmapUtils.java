/*
 * Android image helpers that fetch a picture from a URL or local path, paint a snapshot of a View
 * over a still image or over every frame of a GIF, and turn video frames or image lists into
 * square JPEG files or an animated GIF. Most entry points start a worker thread and report through
 * one of three listener interfaces, usually posting the callback with Activity.runOnUiThread.
 * mergeBitmap relies on scaleBitmap to fit the overlay onto the background size, and every GIF
 * result goes through encodeGif, which recycles the frames handed to it. The static decoder field
 * is reassigned by each GIF encode, and its completion callback reads frames through that field
 * rather than through a local.
 */
package com.thl.encodeutls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.thl.encodeutls.gifdecoder.GifDecoder;
import com.thl.encodeutls.gifencoder.AnimatedGifEncoder;
import com.thl.encodeutls.gifencoder.StoragePermissionHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Assigned by encodeGIf and encodeGIf2 just before the decode thread starts; their completion
     * lambdas read the frame count, the frames and the delays through this field.
     */
    static GifDecoder decoder = null;

    /**
     * 复制单个文件
     *
     * @param oldFile 原文件
     * @param newFile 复制后的文件
     */
    public static void copy(File oldFile, File newFile) {
        // Copies byte for byte in 1 KB chunks, creating or truncating newFile; any exception is
        // only printed, so the caller gets no signal that the copy failed.
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(oldFile); //读入原文件
            fs = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop; a full or partial chunk is
            // written exactly as long as it was read.
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads fileUrl with a fresh OkHttpClient into diskDir and reports the saved path.
     * Callbacks run on the OkHttp worker thread, not the UI thread; only the Toast is posted to
     * the UI thread.
     */
    public static void getLocalFile2(Activity activity, String fileUrl, String diskDir, OnFileListener listener) {
        // 创建目标文件夹
        File dirFile = new File(diskDir);
        // If the folder is missing and cannot be made, onFailed is called at once on the caller's
        // thread and no request is sent.
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                listener.onFailed(new Exception("文件夹创建失败"));
                return;
            }
        }

        // The name always ends in .jpg and carries the current time in milliseconds; the isGif
        // flag given to the listener comes from decoding the content, so a GIF saved under this
        // name is still reported as a GIF.
        File file = new File(diskDir + File.separator + "emoji_" + System.currentTimeMillis() + ".jpg");

        Request request = new Request.Builder().url(fileUrl).build();
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i(TAG, "download failed");
                listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply closes the response to free the connection, reports the HTTP
                // code and writes no file.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onFailed(new Exception("请求失败，code：" + response.code()));
                    return;
                }
                // 下载图片
                BufferedSink sink = null;
                try {
                    sink = Okio.buffer(Okio.sink(file));
                    // writeAll drains the whole body into the file; the close that follows flushes
                    // it before the existence check, and the later close in finally has no further
                    // effect on the already closed sink.
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i(TAG, "download success：：" + diskDir);
                    String filePath = file.getAbsolutePath();
                    // isExist decodes only the bounds, so a body that is not an image (for example
                    // an error page) ends here with a Toast and onFailed even though the file was
                    // written.
                    if (!isExist(filePath)) {
                        // The Toast is shown on the UI thread; this worker thread has no Looper.
                        activity.runOnUiThread(() -> Toast.makeText(activity, "原图文件已丢失！", Toast.LENGTH_LONG).show());
                        listener.onFailed(new Exception("原图文件已丢失！"));
                        return;
                    }
                    listener.onSuccess(filePath, isGif(filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "download failed");
                    listener.onFailed(e);
                } finally {
                    if (sink != null) {
                        try {
                            sink.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a client with default settings on every call, so downloads share no connection pool
     * or configuration.
     */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    /**
     * 根据url获取本地文件
     */
    public static void getLocalFile(Activity activity, String fileUrl, OnFileListener listener) {
        // An existing regular file is answered synchronously on the caller's thread with no
        // download.
        if (new File(fileUrl).isFile()) {
            listener.onSuccess(fileUrl, isGif(fileUrl));
            return;
        }
        // Otherwise the file is downloaded into the external storage root under a name made of the
        // current milliseconds with no extension; both outcomes are posted to the UI thread.
        OkHttpUtils.get()//
                .url(fileUrl)//
                .build()//
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), System.currentTimeMillis() + "") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        activity.runOnUiThread(() -> listener.onFailed(e));
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        activity.runOnUiThread(() -> {
                            String filePath = response.getAbsolutePath();
                            // When the download leaves no decodable image, only a Toast is shown
                            // and the listener receives neither callback.
                            if (!isExist(filePath)) {
                                Toast.makeText(activity, "原图文件已丢失！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            listener.onSuccess(filePath, isGif(filePath));
                        });

                    }
                });
    }

    /**
     * filePath is the source image. outputPath is the full path of the output file, and both
     * branches write to it directly. The branch is chosen from the decoded MIME type, not the
     * file name.
     */
    public static void saveEncodeFile(Activity activity, String filePath, String outputPath, View drawArea, OnFileListener listener) {
        // isGif returns false for a path that does not exist, so such a path takes the still-image
        // branch and fails there when the image cannot be loaded.
        if (isGif(filePath)) {
            encodeGIf(activity, filePath, outputPath, drawArea, listener);
        } else {
            encodeBitmap(activity, filePath, outputPath, drawArea, listener);
        }
    }

    /**
     * Same routing as saveEncodeFile, but first checks storage permissions and then uses the
     * encodeGIf2 and encodeBitmap2 variants.
     */
    public static void saveEncodeFile2(Activity activity, String filePath, String outputPath, View drawArea, OnFileListener listener) {
        // 确保有存储权限
        if (!StoragePermissionHelper.hasAllStoragePermissions(activity)) {
            // The request is asynchronous: encoding goes on at once whether or not the user grants
            // the permission.
            StoragePermissionHelper.requestStoragePermissions(activity);
        }

        if (isGif(filePath)) {
            encodeGIf2(activity, filePath, outputPath, drawArea, listener);
        } else {
            encodeBitmap2(activity, filePath, outputPath, drawArea, listener);
        }
    }

    /**
     * Merges a snapshot of drawArea over the image at filePath and writes the result to outputPath.
     * That path's extension picks PNG or JPEG in saveBitmapAsFile.
     */
    public static void encodeBitmap(Activity activity, String filePath, String outputPath, View drawArea, OnFileListener listener) {

        // The new thread only issues the Glide request; the snapshot, merge and file write happen
        // inside the target callback, on the thread Glide delivers to.
        new Thread(() -> {
            Glide.with(activity)
                    .asBitmap()
                    .load(filePath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> glideAnimation) {

                            Bitmap canvasResource = null;
                            Bitmap mergeResource = null;

                            try {
                                // The drawing cache is copied into an independent ARGB_8888 bitmap
                                // because disabling the cache right after releases the cached
                                // bitmap; a view with no size can return a null cache, and the
                                // resulting exception reaches the catch below as onFailed.
                                drawArea.setDrawingCacheEnabled(true);
                                canvasResource = drawArea.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                                drawArea.setDrawingCacheEnabled(false);
                                // mergeBitmap returns a new bitmap, or the Glide resource itself
                                // when the snapshot is null or recycled, so mergeResource may be
                                // the loaded bitmap.
                                mergeResource = mergeBitmap(resource, canvasResource);

                                if (mergeResource != null) {
                                    // Success is judged by a file existing at outputPath afterwards.
                                    // The File returned by saveBitmapAsFile is not used.
                                    saveBitmapAsFile(mergeResource, outputPath);
                                    File file = new File(outputPath);
                                    if (file.exists()) {
                                        activity.runOnUiThread(() -> listener.onSuccess(outputPath, false));
                                    } else {
                                        activity.runOnUiThread(() -> listener.onFailed(new Exception("保存失败")));
                                    }
                                } else {
                                    // This branch calls the listener directly on the current
                                    // thread instead of posting it.
                                    listener.onFailed(new Exception("图片合并失败"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                activity.runOnUiThread(() -> listener.onFailed(e));
                            } finally {
                                // Both the snapshot and the merged bitmap are recycled after the
                                // file is written; the Glide-loaded resource is not recycled here.
                                if (canvasResource != null && !canvasResource.isRecycled()) {
                                    canvasResource.recycle();
                                }
                                if (mergeResource != null && !mergeResource.isRecycled()) {
                                    mergeResource.recycle();
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            activity.runOnUiThread(() -> listener.onFailed(new Exception("图片处理失败，请稍后重试")));
                        }
                    });
        }).start();
    }

    /**
     * Same merge-and-save flow as encodeBitmap, but the image is decoded on the new thread with
     * decodeSampledBitmapFromFile, so the drawing-cache read, merge and save all run on that
     * worker thread. The decoded resource is not recycled in finally.
     */
    public static void encodeBitmap2(Activity activity, String filePath, String outputPath, View drawArea, OnFileListener listener) {
        new Thread(() -> {
            Bitmap canvasResource = null;
            Bitmap mergeResource = null;
            Bitmap resource = null;

            try {
                // 在子线程中解码图片
                resource = decodeSampledBitmapFromFile(filePath, 1080, 1920);

                // A null decode (missing file, unreadable data or out of memory) reports failure
                // on the worker thread and skips the snapshot.
                if (resource == null) {
                    listener.onFailed(new Exception("图片解码失败"));
                    return;
                }

                drawArea.setDrawingCacheEnabled(true);
                canvasResource = drawArea.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                drawArea.setDrawingCacheEnabled(false);

                mergeResource = mergeBitmap(resource, canvasResource);

                if (mergeResource != null) {
                    saveBitmapAsFile(mergeResource, outputPath);
                    File file = new File(outputPath);
                    if (file.exists()) {
                        activity.runOnUiThread(() -> listener.onSuccess(outputPath, false));
                    } else {
                        activity.runOnUiThread(() -> listener.onFailed(new Exception("保存失败")));
                    }
                } else {
                    listener.onFailed(new Exception("图片合并失败"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> listener.onFailed(e));
            } finally {
                if (canvasResource != null && !canvasResource.isRecycled()) {
                    canvasResource.recycle();
                }
                if (mergeResource != null && !mergeResource.isRecycled()) {
                    mergeResource.recycle();
                }
            }
        }).start();
    }

    /**
     * Returns the merged Bitmap through OnBitmapListener instead of writing a file; the receiver
     * owns the result, which may be the Glide resource itself when the snapshot is unusable. Only
     * the snapshot is recycled.
     */
    public static void encodeBitmap(Activity activity, String filePath, View drawArea, OnBitmapListener listener) {
        new Thread(() -> {
            Glide.with(activity)
                    .asBitmap()
                    .load(filePath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> glideAnimation) {
                            Bitmap canvasResource = null;
                            try {
                                drawArea.setDrawingCacheEnabled(true);
                                canvasResource = drawArea.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                                drawArea.setDrawingCacheEnabled(false);
                                Bitmap resultBitmap = mergeBitmap(resource, canvasResource);

                                if (resultBitmap != null) {
                                    activity.runOnUiThread(() -> listener.onSuccess(resultBitmap));
                                } else {
                                    listener.onFailed(new Exception("图片合并失败"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                activity.runOnUiThread(() -> listener.onFailed(e));
                            } finally {
                                if (canvasResource != null && !canvasResource.isRecycled()) {
                                    canvasResource.recycle();
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A load failure reaches the listener on the thread Glide calls this
                            // target on, without runOnUiThread.
                            listener.onFailed(new Exception("图片处理失败，请稍后重试"));
                        }
                    });
        }).start();
    }

    /**
     * Decodes every GIF frame, merges the same drawArea snapshot onto each one and encodes them to
     * outputPath, keeping the decoder's per-frame delays.
     */
    @SuppressLint("StaticFieldLeak")
    public static void encodeGIf(Activity activity, String filePath, String outputPath, View drawArea, OnFileListener listener) {
        try {
            drawArea.setDrawingCacheEnabled(true);
            FileInputStream fileInputStream = new FileInputStream(filePath);
            decoder = new GifDecoder(fileInputStream, (done, frameIndex) -> {
                // Only the callback reporting done with frameIndex -1 does any work; every other
                // callback from the decoder is ignored.
                if (frameIndex == -1 && done) {
                    Bitmap canvasResource = drawArea.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                    drawArea.setDrawingCacheEnabled(false);
                    Bitmap resourceF = null;
                    List<Bitmap> mergeList = new ArrayList<>();

                    // Frames are pulled in order with decoder.next(); a frame whose image is null
                    // or whose merge fails is skipped, and encodeGif pairs delays with frames by
                    // list position.
                    for (int i = 0; i < decoder.getFrameCount(); i++) {
                        resourceF = decoder.next().image;
                        if (resourceF != null) {
                            Bitmap mergeResource = mergeBitmap(resourceF, canvasResource);
                            if (mergeResource != null) {
                                mergeList.add(mergeResource);
                            }
                        }
                    }

                    // 回收循环中最后一个resourceF
                    if (resourceF != null && !resourceF.isRecycled()) {
                        resourceF.recycle();
                    }
                    if (canvasResource != null && !canvasResource.isRecycled()) {
                        canvasResource.recycle();
                    }


                    if (!mergeList.isEmpty()) {
                        // encodeGif takes over the merged frames and recycles all of them once
                        // encoding ends, whatever the outcome.
                        encodeGif(activity, mergeList, outputPath, decoder.getDelays(), listener);
                    } else {
                        listener.onFailed(new Exception("GIF帧处理失败"));
                    }
                }
            });
            // GifDecoder is run as a Runnable on its own thread, so this method returns before any
            // frame is decoded.
            new Thread(decoder).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures before the decode thread starts land here, such as a missing file;
            // they are reported synchronously on the caller's thread.
            listener.onFailed(e);
        }
    }

    /**
     * Same decode, merge and encode sequence as encodeGIf, used by saveEncodeFile2; it assigns the
     * same static decoder field.
     */
    public static void encodeGIf2(Activity activity, String filePath, String outputPath, View drawArea, OnFileListener listener) {
        try {
            drawArea.setDrawingCacheEnabled(true);
            FileInputStream fileInputStream = new FileInputStream(filePath);
            decoder = new GifDecoder(fileInputStream, (done, frameIndex) -> {
                if (frameIndex == -1 && done) {
                    Bitmap canvasResource = drawArea.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                    drawArea.setDrawingCacheEnabled(false);
                    Bitmap resourceF = null;
                    List<Bitmap> mergeList = new ArrayList<>();

                    for (int i = 0; i < decoder.getFrameCount(); i++) {
                        resourceF = decoder.next().image;
                        if (resourceF != null) {
                            Bitmap mergeResource = mergeBitmap(resourceF, canvasResource);
                            if (mergeResource != null) {
                                mergeList.add(mergeResource);
                            }
                        }
                    }

                    // 回收循环中最后一个resourceF
                    if (resourceF != null && !resourceF.isRecycled()) {
                        resourceF.recycle();
                    }
                    if (canvasResource != null && !canvasResource.isRecycled()) {
                        canvasResource.recycle();
                    }


                    if (!mergeList.isEmpty()) {
                        encodeGif(activity, mergeList, outputPath, decoder.getDelays(), listener);
                    } else {
                        listener.onFailed(new Exception("GIF帧处理失败"));
                    }
                }
            });
            new Thread(decoder).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e);
        }
    }

    /**
     * Grabs one frame per whole second of video, fits each into a square sized from the first
     * frame, writes each as a JPEG temp file in the cache folder and posts the list of paths.
     */
    public static void parseVideoToImage(Activity activity, Uri videoUri, OnVideoParseListener listener) {
        try {
            new Thread(() -> {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(activity, videoUri);

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration == null) {
                        // A missing duration is reported directly from the worker thread, and the
                        // finally block still releases the retriever.
                        listener.onFailed(new Exception("无法获取视频时长"));
                        return;
                    }
                    long durationMs = Long.parseLong(duration);
                    // Integer division drops the fraction: a 3700 ms clip gives 3 frames at 0, 1
                    // and 2 seconds, and a clip shorter than one second gives an empty list
                    // reported as success.
                    int durationSeconds = (int) (durationMs / 1000);
                    List<String> imageList = new ArrayList<>();

                    // 以第一帧确定目标正方形尺寸
                    int maxSize = 0;

                    for (int i = 0; i < durationSeconds; i++) {
                        // getFrameAtTime takes microseconds, so second i becomes i * 1,000,000.
                        Bitmap srcBitmap = retriever.getFrameAtTime(i * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                        if (srcBitmap != null) {

                            // 确定第一帧的目标正方形尺寸（取短边）
                            if (maxSize == 0) {
                                // The square side is the first frame's shorter edge: a 1920x1080
                                // video gives 1080, and every later frame is fitted into
                                // 1080x1080.
                                maxSize = srcBitmap.getWidth() > srcBitmap.getHeight() ? srcBitmap.getHeight() : srcBitmap.getWidth();
                            }

                            // 将帧缩放到目标正方形
                            Bitmap squareBitmap = scaleBitmap(srcBitmap, maxSize, maxSize);

                            // 保存这一帧
                            if (squareBitmap != null) {
                                try {
                                    // createTempFile adds its own unique part to the prefix, so
                                    // two frames saved in the same millisecond still get distinct
                                    // files.
                                    File file = File.createTempFile("cropped" + System.currentTimeMillis(), ".jpg", activity.getCacheDir());
                                    // The returned File is not checked, so the path is listed even
                                    // if writing the JPEG failed.
                                    saveBitmapAsFile(squareBitmap, file.getAbsolutePath());
                                    imageList.add(file.getAbsolutePath());
                                    squareBitmap.recycle(); // 立即回收
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // 回收原始帧
                                srcBitmap.recycle();
                            }
                        }
                    }

                    activity.runOnUiThread(() -> listener.onSuccess(imageList));
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(() -> listener.onFailed(e));
                } finally {
                    // release is declared to throw IOException, which is ignored so cleanup cannot
                    // replace the reported result.
                    try { retriever.release(); } catch (java.io.IOException ignored) { }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e);
        }
    }

    /**
     * Same square-JPEG output as parseVideoToImage, but from image files: each path is decoded
     * near 1080x1920, paths that fail to decode are skipped, and the square side comes from the
     * first decodable image. Output order follows pathList; the only onFailed path is a failure to
     * start the thread.
     */
    public static void scaleImageToImage(Activity activity, List<String> pathList, OnVideoParseListener listener) {
        try {
            new Thread(() -> {

                List<String> imageList = new ArrayList<>();

                // 以第一张图片确定目标正方形尺寸
                int maxSize = 0;

                for (String path : pathList) {
                    Bitmap srcBitmap = decodeSampledBitmapFromFile(path, 1080, 1920);
                    if (srcBitmap == null) continue;

                    // 确定第一帧的目标正方形尺寸（取短边）
                    if (maxSize == 0) {
                        maxSize = srcBitmap.getWidth() > srcBitmap.getHeight() ? srcBitmap.getHeight() : srcBitmap.getWidth();
                    }

                    // 将帧缩放到目标正方形
                    Bitmap squareBitmap = scaleBitmap(srcBitmap, maxSize, maxSize);

                    // 保存这一帧
                    if (squareBitmap == null) {
                        srcBitmap.recycle();
                        continue;
                    }
                    try {
                        File file = File.createTempFile("cropped" + System.currentTimeMillis(), ".jpg", activity.getCacheDir());
                        saveBitmapAsFile(squareBitmap, file.getAbsolutePath());
                        imageList.add(file.getAbsolutePath());
                        squareBitmap.recycle(); // 立即回收
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 回收原始帧
                    srcBitmap.recycle();
                }

                activity.runOnUiThread(() -> listener.onSuccess(imageList));
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e);
        }
    }

    /**
     * Turns a video into a GIF by taking one frame per whole second, fitting each into a square
     * set by the first frame's shorter edge and encoding them with a fixed delay of 200 each. All
     * frames stay in memory until encodeGif recycles them.
     */
    public static void parseVideoToGif(Activity activity, Uri videoUri, String outputPath, OnFileListener listener) {
        try {
            new Thread(() -> {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(activity, videoUri);

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration == null) {
                        listener.onFailed(new Exception("无法获取视频时长"));
                        return;
                    }

                    long durationMs = Long.parseLong(duration);
                    int durationSeconds = (int) (durationMs / 1000);
                    List<Bitmap> frameList = new ArrayList<>();
                    // Indexed like frameList, which holds only the frames that were read.
                    int[] fixedDelays = new int[durationSeconds];
                    int maxSize = 0;

                    for (int i = 0; i < durationSeconds; i++) {
                        Bitmap srcBitmap = retriever.getFrameAtTime(
                                i * 1000L * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST
                        );
                        if (srcBitmap != null) {

                            if (maxSize == 0) {
                                maxSize = Math.min(
                                        srcBitmap.getWidth(),
                                        srcBitmap.getHeight()
                                );
                            }

                            Bitmap squareBitmap = scaleBitmap(srcBitmap, maxSize, maxSize);
                            if (squareBitmap == null) {
                                srcBitmap.recycle();
                                continue;
                            }

                            frameList.add(squareBitmap);
                            // The delay is written at the frame's position in frameList, so
                            // skipped seconds leave unused zero entries at the end of the array,
                            // past the last frame.
                            fixedDelays[frameList.size() - 1] = 200;
                            srcBitmap.recycle();
                        }
                    }
                    if (!frameList.isEmpty()) {
                        // encodeGif starts its own thread; the frames are already extracted, so
                        // releasing the retriever in finally does not affect them.
                        encodeGif(activity, frameList, outputPath, fixedDelays, listener);
                    } else {
                        activity.runOnUiThread(() -> listener.onFailed(new Exception("无有效视频帧")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(() -> listener.onFailed(e));
                } finally {
                    try { retriever.release(); } catch (java.io.IOException ignored) { }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e);
        }
    }

    /**
     * Uses a delay of 200 for every frame.
     */
    public static void parseImageToGif(Activity activity, List<String> pathList, String outputPath, OnFileListener listener) {
        parseImageToGif(activity, pathList, outputPath, 200, listener);
    }

    /**
     * Two passes: a bounds-only read finds the smallest shorter edge across all files, then each
     * image is decoded and fitted into a square of that side. For 800x600 and 1200x1600 inputs the
     * side is 600.
     */
    public static void parseImageToGif(Activity activity, List<String> pathList, String outputPath, int delay, OnFileListener listener) {
        try {
            new Thread(() -> {

                List<Bitmap> frameList = new ArrayList<>();
                int[] fixedDelays = new int[pathList.size()];
                int maxSize = 0;

                // 第一步：找到最小的图片尺寸作为统一基准
                for (String path : pathList) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                        int size = Math.min(opts.outWidth, opts.outHeight);
                        if (maxSize == 0 || size < maxSize) {
                            maxSize = size;
                        }
                    }
                }

                // Zero means no path had readable bounds, so nothing is decoded.
                if (maxSize == 0) {
                    activity.runOnUiThread(() -> listener.onFailed(new Exception("无有效图片文件")));
                    return;
                }

                // 第二步：缩放所有图片到统一尺寸
                for (int i = 0; i < pathList.size(); i++) {
                    // With side 600, a 1200x1600 file decodes at sample size 2 as 600x800, then
                    // scaleBitmap fits it into 600x600 as a 450x600 image placed 75 pixels from
                    // the left.
                    Bitmap srcBitmap = decodeSampledBitmapFromFile(pathList.get(i), maxSize, maxSize);
                    if (srcBitmap != null) {
                        Bitmap squareBitmap = scaleBitmap(srcBitmap, maxSize, maxSize);
                        if (squareBitmap == null) {
                            srcBitmap.recycle();
                            continue;
                        }

                        frameList.add(squareBitmap);
                        // Indexed by the frame's position in frameList, not by path position.
                        fixedDelays[frameList.size() - 1] = delay; // 帧间隔
                        srcBitmap.recycle();
                    }
                }

                if (!frameList.isEmpty()) {
                    encodeGif(activity, frameList, outputPath, fixedDelays, listener);
                } else {
                    activity.runOnUiThread(() -> listener.onFailed(new Exception("无有效GIF帧")));
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(e);
        }
    }

    /**
     * 编码GIF并写入文件，完成后回收所有帧
     */
    public static void encodeGif(Activity activity, final List<Bitmap> pixelList, final String outputPath, final int[] delays, final OnFileListener listener) {
        // Encodes on its own thread and reports the output path with isGif true. Frames that are
        // null or recycled are skipped, and every bitmap in pixelList is recycled in finally, on
        // success or failure, so callers must not use them afterwards.
        new Thread(() -> {

            // The whole GIF is built in memory and written to outputPath only if finish() succeeds,
            // so a failed encode leaves no output file.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();

            try {
                encoder.start(bos);
                encoder.setRepeat(0);
                encoder.setQuality(10);

                // Frames past the end of delays get 200: with 3 delays and 5 frames, frames 3 and
                // 4 use 200.
                int delayLen = Math.min(delays.length, pixelList.size());

                for (int i = 0; i < pixelList.size(); i++) {
                    Bitmap bitmap = pixelList.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        encoder.addFrame(bitmap);
                        if (i < delayLen) {
                            encoder.setDelay(delays[i]);
                        } else {
                            encoder.setDelay(200);
                        }
                    }
                }

                // The file at outputPath is created only after finish() succeeds; an existing file
                // there is overwritten.
                if (encoder.finish()) {
                    try (FileOutputStream fos = new FileOutputStream(outputPath)) {
                        bos.writeTo(fos);
                        fos.flush();
                    }
                    bos.close();
                    activity.runOnUiThread(() -> listener.onSuccess(outputPath, true));
                } else {
                    activity.runOnUiThread(() -> listener.onFailed(new Exception("GIF合成失败")));
                }
            } catch (IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> listener.onFailed(e));
            } finally {
                for (Bitmap b : pixelList) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
            }
        }).start();
    }

    /**
     * 将Bitmap保存为文件
     *
     * @param bitmap 要保存的Bitmap
     * @return 保存成功返回文件，失败返回null
     */
    public static File saveBitmapAsFile(Bitmap bitmap, String outputPath) {
        // Returns null for a null or recycled bitmap, when the parent folder cannot be created, or
        // on any exception.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "saveBitmapAsFile: 无效Bitmap");
            return null;
        }

        File file = new File(outputPath);
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                Log.e(TAG, "saveBitmapAsFile: 父文件夹创建失败");
                return null;
            }
        }

        FileOutputStream fos = null;
        try {
            // false opens the file for overwrite rather than append.
            fos = new FileOutputStream(file, false);
            // The extension check ignores case, so .PNG also gives PNG; every other name,
            // including .gif or no extension, is written as JPEG at quality 90. PNG is lossless
            // and ignores the quality value.
            if (outputPath.toLowerCase().endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            fos.flush();
            // The compress result is not checked; the file exists once the stream has been opened,
            // so this returns the file even when compression wrote nothing.
            return file.exists() ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cuts a centered targetWidth by targetHeight region out of source and returns it as a new
     * bitmap, or null for bad input, a target larger than the source in either dimension, or a
     * creation failure.
     */
    public static Bitmap cropBitmap(Bitmap source, int targetWidth, int targetHeight) {
        if (source == null || source.isRecycled() || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        // 目标尺寸比源图大：这属于逻辑不匹配，直接返回null
        if (targetWidth > srcWidth || targetHeight > srcHeight) {
            Log.w(TAG, "cropBitmap: 目标尺寸大于原图尺寸");
            return null;
        }

        // 计算裁剪起始点（居中）
        int x = (srcWidth - targetWidth) / 2;
        int y = (srcHeight - targetHeight) / 2;

        try {
            return Bitmap.createBitmap(source, x, y, targetWidth, targetHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 按比例缩放Bitmap，居中绘制到目标尺寸的画布上
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        // Fits source inside a width by height canvas keeping its aspect ratio, upscaling or
        // downscaling as needed; the new ARGB_8888 bitmap starts transparent, so margins stay
        // transparent. The source is not recycled.
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) return null;

        int srcW = source.getWidth();
        int srcH = source.getHeight();
        // The smaller ratio makes the whole image fit: 1920x1080 into 1080x1080 gives scale
        // 0.5625, a 1080x608 image, and y offset (1080 - 608) / 2 = 236.
        float scale = Math.min((float) width / srcW, (float) height / srcH);

        int newW = Math.round(srcW * scale);
        int newH = Math.round(srcH * scale);

        int x = (width - newW) / 2;
        int y = (height - newH) / 2;

        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, new Rect(0, 0, srcW, srcH), new Rect(x, y, x + newW, y + newH), paint);
        return target;
    }

    /**
     * 合并背景图和前景图（前景图可以比背景图小）
     *
     * @param backgroundBitmap 背景图（必须）
     * @param foregroundBitmap 前景图（可小于背景图）
     * @return 合并后的图片，失败返回null
     */
    public static Bitmap mergeBitmap(Bitmap backgroundBitmap, Bitmap foregroundBitmap) {
        // Returns a new bitmap the size of the background with the foreground fitted and centered
        // on top, or null when the background is unusable. Neither input is recycled.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return null;
        }

        if (foregroundBitmap == null || foregroundBitmap.isRecycled()) {
            // With no usable foreground the background instance itself is returned, so callers may
            // receive their own input back rather than a copy.
            return backgroundBitmap;
        }

        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();

        // scaleBitmap already centers the overlay inside a full-size canvas, which is why it is
        // drawn at 0,0: a 1080x1080 snapshot over a 1080x1920 background lands 420 pixels from the
        // top.
        Bitmap scaledForeground = scaleBitmap(foregroundBitmap, width, height);
        if (scaledForeground == null) {
            return backgroundBitmap;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        canvas.drawBitmap(scaledForeground, 0, 0, null);
        // Only the intermediate scaled overlay is freed here; it is never handed back to the
        // caller.
        scaledForeground.recycle();

        return result;
    }

    /**
     * 从文件解码图片，避免OOM
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // The first decode reads only the bounds to choose a power-of-two sample size; the second
        // decodes pixels at that size. For a path that cannot be decoded, the bounds leave the
        // sample size at 1 and the second decode returns null.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 计算采样率，避免OOM
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns the largest power of two that keeps both decoded dimensions at or above the
        // request. For 4320x7680 against 1080x1920, half sizes are 2160 and 3840; the loop doubles
        // to 2, then to 4 (1080 and 1920 still match), then stops at 4 because 540 falls below
        // 1080. A request of zero or less gives 1.
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 判断本地文件是否为GIF动图
     *
     * @param filePath 本地图片路径
     * @return true表示是GIF动图，false表示不是
     */
    public static boolean isGif(String filePath) {
        // A missing path returns false without decoding; otherwise the answer comes from the MIME
        // type the decoder reads from the header, not from the file name.
        if (!new File(filePath).exists()) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        String mimeType = options.outMimeType;
        return "image/gif".equals(mimeType);
    }

    /**
     * True only for a non-empty file whose header decodes to positive width and height; a missing,
     * empty or non-image file gives false.
     */
    public static boolean isExist(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Receives a finished file path; isGif is true from encodeGif, false from the still-image
     * paths, and sniffed from content for downloads.
     */
    public interface OnFileListener {
        void onSuccess(String filePath, boolean isGif);

        void onFailed(Exception e);
    }

    /**
     * Used by the encodeBitmap overload that hands back the merged bitmap instead of saving it.
     */
    public interface OnBitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFailed(Exception e);
    }

    /**
     * Used by parseVideoToImage and scaleImageToImage to return the paths of the square JPEG files
     * in the cache folder.
     */
    public interface OnVideoParseListener {
        void onSuccess(List<String> imageList);

        void onFailed(Exception exception);
    }
}
