/*
 * Chooses the directories for cache, download, camera and base storage from the API level and the
 * external storage state. The camera and base fallbacks use the Context saved by init, so init
 * must run before them. Folders are created on demand, and a failed mkdirs returns null, which
 * callers must handle.
 */
package com.thl.doutuframe.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/***
 * 存放路径管理类，需要在自定义Application中初始化
 */
public class AppFileConfig {

    /**
     * init replaces this with the package name; getBaseDir is its only reader.
     */
    public static String rootName = "示例应用";
    private static Context appContext;

    private AppFileConfig() {

    }

    public static void init(Context context) {
        //保存应用上下文
        appContext = context;
        rootName = context.getPackageName();
    }

    /**
     * 获取缓存文件夹
     */
    public static File getCacheFile() {
        // From API 29 on, both this and getDownloadFile return the public Downloads directory
        // itself, without a subfolder and without creating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            // Below API 29 this is "cache" under getSDPath, or null if it cannot be created.
            return getDir("cache");
        }
    }

    /**
     * 获取下载文件夹
     */
    public static File getDownloadFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return getDir("download");
        }

    }


    /**
     * 返回相机拍摄照片文件夹,如果不存在则创建
     *
     * @return 如果获取失败则返回NULL
     */
    public static File getCameraFolder() {
        File camera = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            camera = new File(path);
        } else {
            if (existsSdcard()) {
                camera = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
            } else {
                // Without mounted external storage, photos go to the app's internal files
                // directory.
                camera = appContext.getFilesDir();
            }
        }
        if (!camera.exists()) {
            if (!camera.mkdirs()) {
                return null;
            }
        }
        return camera;

    }


    /**
     * 在SD卡上创建文件夹目录
     *
     * @param dirName 目录名字 如果不存在则创建
     */
    public static File getDir(String dirName) {
        File dir = null;
        File file = getSDPath();
        if (file == null) {
            return null;
        }
        // For example, "cache" with storage mounted becomes <external>/cache. When storage is
        // unmounted it goes under the system root directory, where creation can fail and return
        // null.
        dir = new File(file.getPath() + File.separator + dirName);
        // 目录不存在
        if (!dir.exists()) {
            // 目录创建失败
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }

    /**
     * 获取配置的的跟目录
     */
    public static File getBaseDir() {
        File base;
        if (existsSdcard()) {
            base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootName);
        } else {
            // Uses a private app directory named after rootName instead of a folder on external
            // storage.
            base = appContext.getDir(rootName, Context.MODE_PRIVATE);
        }
        if (!base.exists()) {
            if (!base.mkdirs()) {
                return null;
            }
        }
        return base;
    }

    /**
     * 获取SD卡路径
     *
     * @return SDCard File 未挂载时返回系统根目录
     */
    public static File getSDPath() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : Environment.getRootDirectory();
    }

    /***
     * 判断是否存在SDCard
     *
     * @return Boolean
     */
    private static Boolean existsSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
