/*
 * A collected emoji kept as its own LitePal class, with the same one-row-per-F_Id save rule as
 * EmojiBean.
 */
package com.thl.doutuframe.bean;

import java.io.Serializable;

import org.litepal.LitePal;

public class EmojiCollectBean extends EmojiBean implements Serializable {
    /**
     * Deletes the first stored EmojiCollectBean with this F_Id, then EmojiBean.save() repeats the
     * same lookup, which finds nothing unless a second copy existed.
     */
    @Override
    public boolean save() {
        EmojiCollectBean emojiBean  = LitePal.where("F_Id = ?", getF_Id()).findFirst(getClass());
        if (emojiBean!=null) {
            emojiBean.delete();//删除数据
        }
        return super.save();
    }

    /**
     * Builds an unsaved copy from the F_ fields, while F_Type1, F_Type2, isGif, localPath and id
     * stay at their defaults.
     */
    public static EmojiCollectBean createFromParent(EmojiBean emojiBean) {
      EmojiCollectBean collectBean = new EmojiCollectBean();
        collectBean.setF_Id(emojiBean.getF_Id());
        collectBean.setF_EnabledMark(emojiBean.getF_EnabledMark());
        collectBean.setF_IsTop(emojiBean.getF_IsTop());
        collectBean.setF_KeyWord(emojiBean.getF_KeyWord());
        collectBean.setF_ModifyDate(emojiBean.getF_ModifyDate());
        collectBean.setF_OutUrls(emojiBean.getF_OutUrls());
        collectBean.setF_ViewOutUrls(emojiBean.getF_ViewOutUrls());
        collectBean.setF_RegTime(emojiBean.getF_RegTime());
        collectBean.setF_Title(emojiBean.getF_Title());
        collectBean.setF_SortCode(emojiBean.getF_SortCode());
        collectBean.setF_Type(emojiBean.getF_Type());
        return collectBean;
    }

}
