/*
 * Routes an emoji either into the editor or into the share dialog. The first dealEmoji asks for
 * storage permission, gets a local file for the emoji's F_OutUrls through BitmapUtils, records the
 * path and GIF flag on the bean, and then picks the screen by F_Type. The second dealEmoji wraps
 * an image file already on the device in a new type 1 bean and opens the editor directly.
 */
package com.alsarix.doutu.helper;

import android.util.Log;
import android.widget.Toast;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.alsarix.doutu.ui.MakeEmojiActivity;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.encodeutls.BitmapUtils;

import java.util.ArrayList;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EmojiHelper {
    public static void dealEmoji(final BaseAppActivity activity, final EmojiBean dataBean){
        // This list is passed empty to setPermissionsData, together with the rationale text shown
        // to the user.
        ArrayList<String> permissionsData = new ArrayList<>();

        PermissionsManager.INSTANCE.init().setPermissionsSdList(true)
                .setPermissionsData("存储权限：用于本机访问和存储照片、视频和文件。\n为保证表情包或头像正常展示和制作，请提供文件读写权限", permissionsData)
                .request(activity, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean granted) {
                        // Nothing happens when permission is refused. The callback still returns
                        // null to satisfy Kotlin's Unit return type.
                        if (granted) {
                            BitmapUtils.getLocalFile(activity, dataBean.getF_OutUrls(), new BitmapUtils.OnFileListener() {
                                @Override
                                public void onSuccess(String localFile, boolean isGif) {
                                    dataBean.setLocalPath(localFile);
                                    // The GIF flag is stored as 1 or 0 rather than as a boolean.
                                    dataBean.setGif(isGif ? 1 : 0);

                                    // Type 1 opens the editor and type 0 the share dialog. Any
                                    // other type only gets its path and flag updated.
                                    if (dataBean.getF_Type() == 1) {
                                        MakeEmojiActivity.openActivity(activity, dataBean);
                                    } else if (dataBean.getF_Type() == 0) {
                                        new ShareEmojiDialog(activity).setDataBean(dataBean).show();
                                    }
                                }
                                @Override
                                public void onFailed(Exception e) {
                                    activity.showToast(e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                        return null;
                    }
                });
    }

    public static void dealEmoji(final BaseAppActivity activity, String localPath) {
        Log.i("TTT", "dealEmoji, localPath:" + localPath);

        // Every field that names an image points at the same local path, and a random UUID gives
        // the bean its id.
        EmojiBean dataBean = new EmojiBean();
        dataBean.setF_Type(1);
        dataBean.setF_Id(UUID.randomUUID().toString());
        dataBean.setF_Title("自定义表情包");
        dataBean.setLocalPath(localPath);
        dataBean.setF_ViewOutUrls(localPath);
        dataBean.setF_OutUrls(localPath);
        dataBean.setF_EnabledMark(1);

        // This check runs before the GIF test, so a missing file only shows the long toast and
        // opens nothing.
        if(!BitmapUtils.isExist(localPath)){
            activity.showToast("图片文件已丢失！", Toast.LENGTH_LONG);
            return;
        }

        // The type was set to 1 just above, so this branch always runs.
        if (dataBean.getF_Type() == 1) {
            boolean isGif = BitmapUtils.isGif(localPath);
            if(isGif){
                dataBean.setGif(1);
            } else {
                dataBean.setGif(0);
            }
            MakeEmojiActivity.openActivity(activity, dataBean);
        }
    }
}
