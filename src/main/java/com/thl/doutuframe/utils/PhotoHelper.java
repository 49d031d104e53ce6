package com.thl.doutuframe.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the camera, the album, video capture/pick and the system crop screen through the
 * Fragment or Activity it was made for, so that their onActivityResult receives the request codes
 * below. The file a capture writes to is kept as the "photo" Uri (restored by the base classes
 * after a process restart); the crop result is kept as the crop Uri (a file Uri).
 */
public class PhotoHelper {
    public static final int REQUEST_CODE_PHOTO = 4369;//拍照
    public static final int REQUEST_CODE_DICM = 4370;//相册
    public static final int REQUEST_CODE_CROP = 4371;//裁剪
    public static final int REQUEST_CODE_VIDEO = 4373;//录像
    public static final int REQUEST_CODE_VIDEO_DICM = 4374;//相册视频

    private Fragment mFragment;
    private Activity mActivity;
    private Uri mPhoto;
    private File mCropFile;

    public PhotoHelper(Fragment fragment) {
        this.mFragment = fragment;
    }

    public PhotoHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 拍照的文件 (或录像的文件), as a content Uri of the app's FileProvider.
     */
    public Uri getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Uri photo) {
        this.mPhoto = photo;
    }

    /**
     * 裁剪后的图片文件, null before the first crop.
     */
    public Uri getCropUri() {
        return mCropFile == null ? null : Uri.fromFile(mCropFile);
    }

    /**
     * 拍照, answered with {@link #REQUEST_CODE_PHOTO}; the picture is written to getPhoto().
     */
    public void takePhoto() {
        File file = new File(getDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        mPhoto = getProviderUri(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        putOutput(intent, mPhoto);
        start(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * 从相册选择图片, answered with {@link #REQUEST_CODE_DICM} and the picture in data.getData().
     */
    public void showDICM() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_CODE_DICM);
    }

    /**
     * 录像 (at most 15 seconds, the longest video a GIF is made from), answered with
     * {@link #REQUEST_CODE_VIDEO}; the video is written to getPhoto().
     */
    public void takeVideo() {
        File file = new File(getDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        mPhoto = getProviderUri(file);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        putOutput(intent, mPhoto);
        start(intent, REQUEST_CODE_VIDEO);
    }

    /**
     * 从相册选择视频, answered with {@link #REQUEST_CODE_VIDEO_DICM} and the video in data.getData().
     */
    public void showVideoDICM() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        start(intent, REQUEST_CODE_VIDEO_DICM);
    }

    /**
     * 裁剪图片, answered with {@link #REQUEST_CODE_CROP}; the result is written to getCropUri().
     *
     * @param uri      the picture to crop
     * @param isSquare crop a 1:1 area, otherwise a free one
     * @param isOwn    uri is this app's own file (a camera shot); any other Uri (an album pick) is
     *                 first copied into the app's cache, because only the app's own files can be
     *                 granted to the crop screen for reading while its output is granted for
     *                 writing
     */
    public void startPhotoZoom(Uri uri, boolean isSquare, boolean isOwn) {
        Context context = getContext();
        if (!isOwn) {
            File copy = new File(getCropDir(), "SRC_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            uri = getProviderUri(copy);
        }
        mCropFile = new File(getCropDir(), "CROP_" + System.currentTimeMillis() + ".jpg");
        Uri output = getProviderUri(mCropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (isSquare) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        putOutput(intent, output);
        start(intent, REQUEST_CODE_CROP);
    }

    /**
     * Sets the file the started screen writes to. Grants reach only the data and the ClipData of
     * an intent, so the output goes into the ClipData too; all of them are this app's own files.
     */
    private void putOutput(Intent intent, Uri output) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        ClipData clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output);
        if (intent.getData() != null) {
            clipData.addItem(new ClipData.Item(intent.getData()));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "没有可以打开的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private Context getContext() {
        return mFragment != null ? mFragment.getContext() : mActivity;
    }

    private Uri getProviderUri(File file) {
        Context context = getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The app's own external folder (private internal storage when none is mounted), which the
     * camera can write through the FileProvider.
     */
    private File getDir(String type) {
        Context context = getContext();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private File getCropDir() {
        Context context = getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
