/*
 * A made emoji stored as its own LitePal class, saved under EmojiBean's one-row-per-F_Id rule.
 */
package com.thl.doutuframe.bean;

import java.io.Serializable;

import org.litepal.LitePal;

public class EmojiMakeBean extends EmojiBean implements Serializable {
    /**
     * Removes the first EmojiMakeBean with this F_Id before handing off to EmojiBean.save(), whose
     * own lookup then runs again for this class.
     */
    @Override
    public boolean save() {
        EmojiMakeBean emojiBean  = LitePal.where("F_Id = ?", getF_Id()).findFirst(getClass());
        if (emojiBean!=null) {
            emojiBean.delete();//删除数据
        }
        return super.save();
    }

    /**
     * Unlike the collect copy, this carries isGif and localPath across, while F_Type1, F_Type2 and
     * id are not copied.
     */
    public static EmojiMakeBean createFromParent(EmojiBean emojiBean) {
        EmojiMakeBean cell = new EmojiMakeBean();
        cell.setF_Id(emojiBean.getF_Id());
        cell.setF_EnabledMark(emojiBean.getF_EnabledMark());
        cell.setF_IsTop(emojiBean.getF_IsTop());
        cell.setF_KeyWord(emojiBean.getF_KeyWord());
        cell.setF_ModifyDate(emojiBean.getF_ModifyDate());
        cell.setF_OutUrls(emojiBean.getF_OutUrls());
        cell.setF_ViewOutUrls(emojiBean.getF_ViewOutUrls());
        cell.setF_RegTime(emojiBean.getF_RegTime());
        cell.setF_Title(emojiBean.getF_Title());
        cell.setF_SortCode(emojiBean.getF_SortCode());
        cell.setF_Type(emojiBean.getF_Type());
        cell.setGif(emojiBean.isGif());
        cell.setLocalPath(emojiBean.getLocalPath());
        return cell;
    }
}
