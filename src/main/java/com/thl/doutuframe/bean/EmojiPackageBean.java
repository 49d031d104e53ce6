/*
 * An emoji saved with a folder id and an int show flag, replacing the first earlier row with the
 * same F_Id on save.
 */
package com.thl.doutuframe.bean;

import java.io.Serializable;

import org.litepal.LitePal;

public class EmojiPackageBean extends EmojiBean implements Serializable {
    private String floderId;

    public String getFloderId() {
        return floderId;
    }

    public void setFloderId(String floderId) {
        this.floderId = floderId;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    /**
     * Declared after its accessors; like isGif it is an int flag that reads 0 until set.
     */
    private int isShow;

    @Override
    public boolean save() {
        EmojiPackageBean emojiBean  = LitePal.where("F_Id = ?", getF_Id()).findFirst(getClass());
        if (emojiBean!=null) {
            emojiBean.delete();//删除数据
        }
        return super.save();
    }


}
