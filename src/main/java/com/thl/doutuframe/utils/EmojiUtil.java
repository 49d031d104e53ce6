/*
 * Helpers for emoji data: paged LitePal queries over collected emojis, emojis and package rows,
 * saving emojis together with their per-image package rows, three confirmation dialogs, and the
 * flow that turns an emoji into an edited or shared file. Every list query pages by keyset. The
 * caller passes the last row of the previous page, or null for the first page, and gets up to
 * pageSize rows with a strictly smaller F_ModifyDate, newest first. createEmoji keeps package rows
 * in step with their emoji, because updatePackageEmoji rebuilds them from the emoji's
 * comma-separated URL list.
 */
package com.thl.doutuframe.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiCollectBean;
import com.thl.doutuframe.bean.EmojiPackageBean;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.custom.MakeGifDialog;
import com.thl.doutuframe.custom.MakeImageDialog;
import com.thl.doutuframe.custom.OnEmojiMakeListener;
import com.thl.doutuframe.custom.ShareEmojiDialog;
import com.thl.encodeutls.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

public class EmojiUtil {

    public static List<EmojiCollectBean> searchCollect(EmojiCollectBean bean, int pageSize) {
        List<EmojiCollectBean> collectBeans ;
        // A null bean gives the first page; otherwise only rows strictly older than that bean's
        // F_ModifyDate are returned.
        if (bean == null) {
            collectBeans = LitePal.order("F_ModifyDate desc").limit(pageSize).find(EmojiCollectBean.class);
        } else {
            collectBeans = LitePal.where("F_ModifyDate <?", bean.getF_ModifyDate())
                    .order("F_ModifyDate desc").limit(pageSize).find(EmojiCollectBean.class);
        }
        // A null result becomes an empty list, so callers can iterate without a null check.
        if (collectBeans == null) {
            collectBeans = new ArrayList<>();
        }
        return collectBeans;
    }


    public static List<EmojiBean> searchEmoji(int type, EmojiBean bean, int pageSize) {
        List<EmojiBean> emojiBeans ;
        if (bean == null) {
            // type is bound to the placeholder as a string, and only rows with F_EnabledMark=1 are
            // listed.
            emojiBeans = LitePal.where("F_Type=? and  F_EnabledMark=1",type+"").order("F_ModifyDate desc").limit(pageSize).find(EmojiBean.class);
        } else {
            emojiBeans = LitePal.where("F_Type=? and  F_EnabledMark=1 and F_ModifyDate<?",type+"", bean.getF_ModifyDate())
                    .order("F_ModifyDate desc").limit(pageSize).find(EmojiBean.class);
        }
        if (emojiBeans == null) {
            emojiBeans = new ArrayList<>();
        }
        return emojiBeans;
    }



    /**
     * Same paging as the method above, plus an optional F_Type1 filter; the clause is built piece
     * by piece so that the bound values match the placeholders actually added.
     */
    public static List<EmojiBean> searchEmoji(int type,String type1, EmojiBean bean, int pageSize) {
        List<EmojiBean> emojiBeans ;

        // Values are bound as arguments instead of being concatenated into the SQL
        List<String> conditions = new ArrayList<>();
        StringBuffer whereSql = new StringBuffer();
        // type is an int, so it is written into the clause text rather than bound as a value.
        whereSql.append("F_EnabledMark=1 and F_Type = " + type +" ");
        // A null or empty type1 leaves the F_Type1 filter out entirely.
        if (!TextUtils.isEmpty(type1)) {
            whereSql.append(" and F_Type1 = ? ");
            conditions.add(type1);
        }
        if (bean != null) {
            whereSql.append("and F_ModifyDate < ? ");
            conditions.add(bean.getF_ModifyDate());
        }
        // LitePal.where takes the clause first and the bound values after it, so the finished
        // clause goes in at index 0; for example, type 2, type1 "a" and a last bean give [clause
        // with two ?, "a", that bean's date].
        conditions.add(0, whereSql.toString());
        emojiBeans = LitePal.where(conditions.toArray(new String[0])).order("F_ModifyDate desc").limit(pageSize).find(EmojiBean.class);

        if (emojiBeans == null) {
            emojiBeans = new ArrayList<>();
        }
        return emojiBeans;
    }



    public static EmojiBean searchEmoji(int type, boolean isLast) {
        // Returns one row of the type, the newest when isLast is true and the oldest otherwise;
        // unlike the list queries, it does not filter on F_EnabledMark.
        return LitePal.where("F_Type=?", type + "").order("F_ModifyDate " + (isLast ? "desc" : "asc")).findFirst(EmojiBean.class);
    }


    public static List<EmojiPackageBean> searchEmojiPackageBean(boolean isAll, String floderId, EmojiPackageBean lastModel, int pageSize) {
        List<EmojiPackageBean> emojiPackageBeans;
        if (lastModel == null) {
            // With isAll false, only rows marked isShow=1 under the floderId are listed; with
            // isAll true, hidden rows are included too.
            emojiPackageBeans = LitePal.where((!isAll ? "isShow=1 and " : "") + "floderId= ? and F_EnabledMark=1", floderId)
                    .order("F_ModifyDate desc").limit(pageSize).find(EmojiPackageBean.class);
        } else {
            emojiPackageBeans = LitePal.where((!isAll ? "isShow=1 and " : "") + "floderId= ? and F_EnabledMark=1 and F_ModifyDate<?", floderId, lastModel.getF_ModifyDate())
                    .order("F_ModifyDate desc").limit(pageSize).find(EmojiPackageBean.class);
        }
        if (emojiPackageBeans == null) {
            emojiPackageBeans = new ArrayList<>();
        }
        return emojiPackageBeans;
    }


    /**
     * Saves each emoji and then rebuilds its package rows, so each emoji's rows follow its current
     * URL list.
     */
    public static void createEmoji(List<EmojiBean> emojiBeans) {
        for (EmojiBean bean : emojiBeans) {
            bean.save();
            updatePackageEmoji(bean);
        }
    }

    private static void updatePackageEmoji(EmojiBean bean) {
        // The emoji's old rows are deleted first, so calling this again for the same F_Id replaces
        // its rows rather than duplicating them.
        LitePal.deleteAll(EmojiPackageBean.class, "floderId= ? ", bean.getF_Id());

        String[] outUrls = bean.getF_OutUrls().split(",");
        String[] viewOutUrls = bean.getF_ViewOutUrls().split(",");
        // One package row is made for each entry in F_OutUrls; the view URL list only decides
        // which rows are shown.
        for (int i = 0; i < outUrls.length; i++) {
            String outUrl = outUrls[i];
            EmojiPackageBean emojiPackageBean = new EmojiPackageBean();
            emojiPackageBean.setF_Title(bean.getF_Title());
            emojiPackageBean.setF_Type(0);

            emojiPackageBean.setF_ViewOutUrls(outUrl);
            emojiPackageBean.setF_OutUrls(outUrl);
            emojiPackageBean.setFloderId(bean.getF_Id());
            emojiPackageBean.setF_EnabledMark(bean.getF_EnabledMark());
            emojiPackageBean.setF_ModifyDate(bean.getF_ModifyDate());
            emojiPackageBean.setF_IsTop(bean.getF_IsTop());

            emojiPackageBean.setF_KeyWord(bean.getF_KeyWord());
            emojiPackageBean.setF_RegTime(bean.getF_RegTime());

            // Each row gets a fresh random id on every rebuild, so rows stay tied to their emoji
            // only through floderId.
            emojiPackageBean.setF_Id(UUID.randomUUID().toString());
            // The first viewOutUrls.length rows are shown and the rest are hidden: with 5 out URLs
            // and 3 view URLs, indexes 0 to 2 get isShow 1 and indexes 3 and 4 get 0.
            emojiPackageBean.setIsShow(viewOutUrls.length > i ? 1 : 0);
            emojiPackageBean.save();
        }
    }


    /**
     * Asks for confirmation; only the positive button runs listener, and the negative button just
     * closes the dialog.
     */
    public static void removeLike(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("确定将移除您收藏的表情包吗？");
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("再想想", null);
        // With cancel turned off, the back key and taps outside cannot dismiss the dialog, so the
        // user has to choose a button.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same confirmation pattern as removeLike, with its own message.
     */
    public static void removeMake(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("确定移除您制作的表情包吗？");
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("再想想", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same confirmation pattern as removeLike, with its own message.
     */
    public static void clearCache(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("清除缓存后，我的制作会丢失，确定操作吗？");
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("再想想", null);
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Fetches the emoji's F_OutUrls to a local file under the cache folder, then opens an editor
     * for type 1 or the share dialog for type 0; other types do nothing after the fetch, and a
     * failed fetch is only logged.
     */
    public static void dealEmoji(final BaseAppActivity activity, final EmojiBean dataBean) {
        String name = "pic";
        String filepath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "doutu" + File.separator + name;
        BitmapUtils.getLocalFile2(activity, dataBean.getF_OutUrls(), filepath, new BitmapUtils.OnFileListener() {

            @Override
            public void onSuccess(final String filePath, final boolean isGif) {
                Log.d("=========", "getLocalFile:onSuccess:" + filePath);
                // The dialogs are built inside runOnUiThread, so they are created on the
                // activity's main thread whichever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local path and GIF flag are stored on the bean before the dialogs
                        // read it.
                        dataBean.setLocalPath(filePath);
                        dataBean.setGif(isGif ? 1 : 0);
                        if (dataBean.getF_Type() == 1) {
                            // GIFs go to the GIF editor and still images to the image editor;
                            // either way, the share dialog receives the edited bean from the
                            // listener, not dataBean.
                            if (isGif) {
                                new MakeGifDialog(activity).setDataBean(dataBean).setListener(new OnEmojiMakeListener() {
                                    @Override
                                    public void onSuccess(EmojiBean emojiBean) {
                                        new ShareEmojiDialog(activity).setDataBean(emojiBean).show();
                                    }
                                }).show();
                            } else {
                                new MakeImageDialog(activity).setDataBean(dataBean).setListener(new OnEmojiMakeListener() {
                                    @Override
                                    public void onSuccess(EmojiBean emojiBean) {
                                        new ShareEmojiDialog(activity).setDataBean(emojiBean).show();
                                    }
                                }).show();
                            }

                        } else if (dataBean.getF_Type() == 0) {
                            new ShareEmojiDialog(activity).setDataBean(dataBean).show();
                        }
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                Log.d("=========", "getLocalFile:onFailed:" + e.getMessage());
            }
        });
    }

    /**
     * Wraps a file that is already on disk in a new, unsaved type 1 EmojiBean with a random id and
     * every URL field set to the path, then opens the matching editor and, after a successful
     * edit, the share dialog.
     */
    public static void dealEmoji(final BaseAppActivity activity, final String  localPath) {

        EmojiBean dataBean = new EmojiBean();
        dataBean.setF_Type(1);
        dataBean.setF_Id(UUID.randomUUID().toString());
        dataBean.setF_Title("自定义表情包");
        dataBean.setLocalPath(localPath);
        dataBean.setF_ViewOutUrls(localPath);
        dataBean.setF_OutUrls(localPath);
        dataBean.setF_EnabledMark(1);
        // A missing file stops here with a long toast before any dialog opens.
        if (!BitmapUtils.isExist(localPath)) {
            activity.showToast("图片文件已丢失！", Toast.LENGTH_LONG);
            return;
        }
                    // F_Type was set to 1 just above, so this branch is taken; BitmapUtils.isGif
                    // on the path decides between the GIF editor and the image editor.
                    if (dataBean.getF_Type() == 1) {
                        if (BitmapUtils.isGif(localPath)) {
                            new MakeGifDialog(activity).setDataBean(dataBean).setListener(new OnEmojiMakeListener() {
                            @Override
                            public void onSuccess(EmojiBean emojiBean) {
                                new ShareEmojiDialog(activity).setDataBean(emojiBean).show();
                            }
                        }).show();
                    } else {
                        new MakeImageDialog(activity).setDataBean(dataBean).setListener(new OnEmojiMakeListener() {
                            @Override
                            public void onSuccess(EmojiBean emojiBean) {
                                new ShareEmojiDialog(activity).setDataBean(emojiBean).show();
                            }
                        }).show();
                    }
                }
    }
}
