/*
 * Builds and launches ACTION_SEND intents that hand an image or any file to another app, either
 * through a system chooser or directly to a fixed target component. The File overloads check the
 * file, turn it into a Uri with file2Uri and delegate to the matching Uri overload. The Uri
 * overload checks that any target package is installed, picks a MIME type through a chain of
 * fallbacks and starts the activity. Launch failures inside the Uri overloads are caught, logged
 * and reported through a short toast rather than thrown. The object holds no mutable state, so its
 * methods can be called in any order.
 */
package com.alsarix.doutu.holder

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

object SystemShareHelper {

    private const val TAG = "SystemShareHelper"

    /**
     * Preset share targets, each pairing a display label with an explicit activity ComponentName
     * that can be passed to shareImage or shareFile to skip the chooser.
     */
    enum class Client(val client: String, val componentName: ComponentName) {
        WeChat("微信", ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")),
        PYQ("微信朋友圈", ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")),
        QQ("QQ", ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"))
    }

    /**
     * 分享图片文件
     * @param context 调用分享的上下文
     * @param imageFile 图片文件
     * @param authority FileProvider的authority，用于权限控制
     * @param component 可选：指定分享组件，为null则显示选择对话框
     */
    @JvmStatic
    fun shareImage(
        context: Context,
        imageFile: File,
        authority: String,
        component: ComponentName? = null
    ) {
        // Stops early on a missing file, so no intent is sent for a path the receiver could not
        // open.
        if (!imageFile.exists()) {
            showToast(context, "分享失败：图片不存在")
            Log.e(TAG, "Image not exists: ${imageFile.absolutePath}")
            return
        }

        // The extension is taken from the absolute path, e.g. /data/x/a.PNG gives PNG, which
        // getMimeTypeFromExtension lowercases to png and maps to image/png; an empty or unknown
        // extension yields null and is rejected below.
        val extension = MimeTypeMap.getFileExtensionFromUrl(imageFile.absolutePath)
        val mimeType = getMimeTypeFromExtension(extension)
        
        if (mimeType == null || !mimeType.startsWith("image/")) {
            showToast(context, "分享失败：不是有效的图片文件")
            Log.e(TAG, "Not a valid image file: ${imageFile.absolutePath}, MIME type: ${mimeType}")
            return
        }

        // file2Uri runs outside any try block, so an exception from FileProvider, such as an
        // authority or path not configured in the provider, reaches the caller.
        val imageUri = file2Uri(context, imageFile, authority)
        shareImage(context, imageUri, component)
    }

    /**
     * 分享图片Uri
     * @param context 调用分享的上下文
     * @param imageUri 图片Uri
     * @param component 可选：指定分享组件，为null则显示选择对话框
     */
    @JvmStatic
    fun shareImage(
        context: Context,
        imageUri: Uri,
        component: ComponentName? = null
    ) {
        // 检查指定的组件是否已安装
        if (component != null && !isAppInstalled(context, component.packageName)) {
            // The toast names the app by its label, or by its package name when the label cannot
            // be read.
            showToast(context, "未安装应用：${getAppNameByPackage(context, component.packageName)}")
            return
        }

        try {
            val imageMimeType = getImageMimeType(context, imageUri)
            
            val intent = Intent(Intent.ACTION_SEND).apply {
                // 设置组件（如果指定）
                component?.let { this.component = it }
                
                addCategory(Intent.CATEGORY_DEFAULT)
                
                // 授予临时URI读取权限
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                
                // 对于非Activity上下文，需要添加NEW_TASK标志
                if (context !is Activity) {
                    // Must come after the flags assignment above, which replaces all flags;
                    // starting an activity from a non-Activity context without
                    // FLAG_ACTIVITY_NEW_TASK throws.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                
                type = imageMimeType
                // EXTRA_STREAM carries the Uri that the read grant applies to, and the receiver
                // reads the image from it.
                putExtra(Intent.EXTRA_STREAM, imageUri)
                putExtra(Intent.EXTRA_TITLE, "分享图片")
            }

            // 根据是否有指定组件选择不同的启动方式
            if (component == null) {
                // 显示选择对话框
                val chooser = Intent.createChooser(intent, "分享图片到")
                // The chooser lists the apps that handle ACTION_SEND with this MIME type.
                context.startActivity(chooser)
            } else {
                // 直接启动指定组件
                context.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            // Catch order matters: ActivityNotFoundException and SecurityException must come
            // before the generic Exception so that each gets its own toast.
            Log.e(TAG, "Activity not found for component: ${component?.flattenToString()}", e)
            showToast(context, "分享失败：未找到对应的应用组件")
        } catch (e: SecurityException) {
            Log.e(TAG, "Permission denied when sharing image", e)
            showToast(context, "分享失败：权限不足")
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error when sharing image", e)
            showToast(context, "分享失败：发生未知错误")
        }
    }

    /**
     * 获取图片的MIME类型
     */
    private fun getImageMimeType(context: Context, uri: Uri): String {
        // 首先尝试从ContentResolver获取
        val mimeType = context.contentResolver.getType(uri)
        // A type that is null, blank or not under image/ falls through to the extension check.
        if (!mimeType.isNullOrBlank() && mimeType.startsWith("image/")) {
            return mimeType
        }
        
        // 尝试从文件扩展名获取
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        val extensionMimeType = getMimeTypeFromExtension(extension)
        if (!extensionMimeType.isNullOrBlank() && extensionMimeType.startsWith("image/")) {
            return extensionMimeType
        }
        
        // A generic image type, so the chooser still offers image handlers when nothing more
        // specific is found.
        return "image/*"
    }

    /**
     * 根据扩展名获取MIME类型
     */
    private fun getMimeTypeFromExtension(extension: String?): String? {
        // Blank input maps to null without querying the MIME table, and lowercasing lets JPG match
        // the lowercase table keys.
        if (extension.isNullOrBlank()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
    }

    /**
     * 分享任意类型的文件
     * @param context 调用分享的上下文
     * @param file 文件对象
     * @param authority FileProvider的authority
     * @param component 可选：指定分享组件
     */
    @JvmStatic
    fun shareFile(
        context: Context,
        file: File,
        authority: String,
        component: ComponentName? = null
    ) {
        if (!file.exists()) {
            showToast(context, "分享失败：文件不存在")
            Log.e(TAG, "File not exists: ${file.absolutePath}")
            return
        }

        // Unlike shareImage, this path makes no MIME check; the file only has to be readable by
        // this process, or the share stops.
        if (!file.canRead()) {
            showToast(context, "分享失败：没有文件读取权限")
            Log.e(TAG, "No read permission for file: ${file.absolutePath}")
            return
        }

        // As in shareImage, this conversion is not wrapped, so its exceptions reach the caller.
        val fileUri = file2Uri(context, file, authority)
        shareFile(context, fileUri, component)
    }

    /**
     * 分享文件Uri
     * @param context 调用分享的上下文
     * @param uri 文件Uri
     * @param component 可选：指定分享组件
     */
    @JvmStatic
    fun shareFile(
        context: Context,
        uri: Uri,
        component: ComponentName? = null
    ) {
        // This is the same installed-package guard as in the image overload, ending the call with
        // a toast when the target is absent.
        if (component != null && !isAppInstalled(context, component.packageName)) {
            showToast(context, "未安装应用：${getAppNameByPackage(context, component.packageName)}")
            return
        }

        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                // 设置组件（如果指定）
                component?.let { this.component = it }
                
                addCategory(Intent.CATEGORY_DEFAULT)
                // Assignment replaces any earlier flags, so NEW_TASK is added after this line, not
                // before it.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                
                // 获取适当的MIME类型
                type = getGeneralMimeType(context, uri)
                // Unlike the image overload, no EXTRA_TITLE is set; only the stream and the type
                // computed just above are sent.
                putExtra(Intent.EXTRA_STREAM, uri)
            }

            if (component == null) {
                val chooser = Intent.createChooser(intent, "分享文件")
                context.startActivity(chooser)
            } else {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // Every failure, including a missing activity or a denied permission, shares this one
            // generic log entry and toast.
            Log.e(TAG, "Error when sharing file", e)
            showToast(context, "分享失败：发生错误")
        }
    }

    /**
     * 获取通用文件的MIME类型
     */
    private fun getGeneralMimeType(context: Context, uri: Uri): String {
        // 首先尝试从ContentResolver获取
        val contentResolverType = context.contentResolver.getType(uri)
        // Any non-blank type from the resolver is accepted, whether it is an image type or not.
        if (!contentResolverType.isNullOrBlank()) {
            return contentResolverType
        }
        
        // 尝试使用MediaMetadataRetriever获取
        var retriever: MediaMetadataRetriever? = null
        try {
            // This second step reads container metadata; for non-media content setDataSource may
            // throw, which is caught and logged so that the extension check still runs.
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, uri)
            val mediaMimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            if (!mediaMimeType.isNullOrBlank()) {
                return mediaMimeType
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to get mime type via MediaMetadataRetriever", e)
        } finally {
            // Runs even after the early return above, so a created retriever is released on every
            // path.
            retriever?.release()
        }
        
        // 根据扩展名获取
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        val extensionMimeType = getMimeTypeFromExtension(extension)
        if (!extensionMimeType.isNullOrBlank()) {
            return extensionMimeType
        }
        
        // A wildcard type when nothing matches, so receivers that accept any type can still appear
        // in the chooser.
        return "*/*"
    }

    // 辅助方法
    @JvmStatic
    fun file2Uri(context: Context, file: File, authority: String): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, authority, file)
        } else {
            Uri.fromFile(file)
        }
    }

    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flags 0 asks only for basic info, and a NameNotFoundException is the only signal
            // used for absence.
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun getAppNameByPackage(context: Context, packageName: String): String {
        return try {
            val pm = context.packageManager
            val appInfo = pm.getApplicationInfo(packageName, 0)
            // Falls back to the raw package name on any lookup failure, so the toast always has
            // text.
            pm.getApplicationLabel(appInfo).toString()
        } catch (e: Exception) {
            packageName
        }
    }

    private fun showToast(context: Context, message: String) {
        try {
            // The application context lets any Context type be passed in; failures, such as
            // calling from a thread without a Looper, are logged instead of thrown.
            Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show toast", e)
        }
    }
}
