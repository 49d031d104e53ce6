/*
 * Helpers for files under the app's external files directory: copying a raw resource into a cache
 * folder and tracking the copies, deleting and renaming by path, and reading or writing whole
 * files as strings. saveRawFile adds each path it creates to the shared cacheRawFiles list, and
 * clearCacheRawFiles later deletes those files and empties the list. The readers return whatever
 * they managed to read, or an empty string, instead of throwing.
 */
package com.alsarix.doutu.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Paths of copies made by saveRawFile, shared by all callers; clearCacheRawFiles deletes each
     * listed file and then empties it.
     */
    public static List<String> cacheRawFiles = new ArrayList<>();

    public static void clearCacheRawFiles() {
        if (cacheRawFiles.size() > 0) {
            for (int i = 0; i < cacheRawFiles.size(); i++) {
                // Deletion failures are not checked; every entry is dropped by the clear below
                // anyway.
                deleteFile(cacheRawFiles.get(i));
            }
            cacheRawFiles.clear();
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths return false without touching anything; true comes only
        // from a successful delete.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static void renameFile(String from, String to) {
        // The boolean from renameTo is discarded, so callers get no signal when the rename does
        // not happen.
        new File(from).renameTo(new File(to));
    }

    /** Copies a raw resource into the cache directory once and returns its path. */
    public static String saveRawFile(Context context, int rawId) {
        String fileNameByRawId = getFileNameByRawId(rawId);
        // A null or empty name ends the method with null before any directory is created.
        if (TextUtils.isEmpty(fileNameByRawId)) {
            return null;
        }
        String cachePath = getCachePath(context);
        File file = new File(cachePath);
        // filePath is the string returned and recorded, and target names the same location as a
        // File.
        String filePath = cachePath + "/" + fileNameByRawId;
        File target = new File(file, fileNameByRawId);
        // An existing file is returned as it is: it is not copied again and not added to
        // cacheRawFiles a second time.
        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream input = context.getResources().openRawResource(rawId);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                while (true) {
                    // read returns how many bytes it filled, at most 1024, or -1 at the end; only
                    // that count is written, so a short last chunk adds no stale bytes.
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                input.close();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy is removed, so the next call copies again.
                target.delete();
            }
            // The path is recorded after the catch, so clearCacheRawFiles will try to delete it
            // later.
            cacheRawFiles.add(filePath);
        }
        return filePath;
    }

    public static String getFileNameByRawId(int rawId) {
        return null;
    }

    public static String getAssetsContent(Object obj, String name) {
        String content;
        // getResourceAsStream resolves name relative to obj's class package unless it starts with
        // '/'. A missing resource yields null, the read then throws, and the catch returns an
        // empty string; the bytes are decoded with the platform default charset.
        try (InputStream resourceAsStream = obj.getClass().getResourceAsStream(name)) {
            content = new String(InputStreamToByte(resourceAsStream));
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * Reads one byte per call until -1 and gathers them; the caller owns and closes inputStream.
     */
    private static byte[] InputStreamToByte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int read = inputStream.read();
            if (read == -1) {
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                return byteArray;
            }
            byteArrayOutputStream.write(read);
        }
    }

    public static String getCachePath(Context context, String subDir) {
        // The directory path from getDiskCacheDir has no trailing slash, so subDir must begin with
        // one, as the default '/signin/temp_pics/' does.
        String path = getDiskCacheDir(context) + subDir;
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parents; its result is not checked, and the path is
            // returned either way.
            file.mkdirs();
        }
        return path;
    }

    public static String getCachePath(Context context) {
        return getCachePath(context, "/signin/temp_pics/");
    }

    public static String getDiskCacheDir(Context context) {
        return context.getExternalFilesDir("").getAbsolutePath();
    }

    public static void writeSDFile(String content, String dir, String fileName) {
        // Overwrites any existing file, encodes content with the platform default charset and
        // ignores any failure.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(dir, fileName))) {
            fileOutputStream.write(content.getBytes());
        } catch (Exception e) {
        }
    }

    public static String readSDFile(String dir, String fileName) {
        return getFileContent(new File(dir, fileName));
    }

    public static String readSDFile(String path) {
        return getFileContent(new File(path));
    }

    public static String getFileContent(File file) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            while (true) {
                // Each byte is appended as one char, so bytes map to chars 0 to 255 without any
                // charset decoding.
                int read = fileInputStream.read();
                if (read == -1) {
                    fileInputStream.close();
                    return stringBuffer.toString();
                }
                stringBuffer.append((char) read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return stringBuffer.toString();
        }
    }
}
