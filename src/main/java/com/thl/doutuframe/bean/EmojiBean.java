/*
 * Represents one emoji record that LitePal stores through LitePalSupport, and that can also be
 * passed around as a Serializable object. Its save() keeps a single stored row per F_Id by
 * deleting any existing match before inserting. The collect, make and package subclasses reuse
 * that rule: each runs its own identical lookup and then calls up to this save(). The remaining
 * members are plain accessors over the server-style F_ fields, plus the local isGif flag and
 * localPath.
 */
package com.thl.doutuframe.bean;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * Description : 表情数据
 */
public class EmojiBean extends LitePalSupport implements Serializable {
    /**
     * Stored as an int rather than a boolean, and the accessor isGif() returns this raw int, so
     * callers compare it to a value instead of testing it directly.
     */
    private int isGif;  // 是否gif
    /**
     * Device-side path. Of the shown copy helpers, only EmojiMakeBean.createFromParent carries it
     * across, together with isGif.
     */
    private String localPath; // 本地地址

    private String F_Id;
    private long id;
    private String F_Type1;
    private String F_Type2;
    private int F_Type;
    private String F_Title;
    private String F_KeyWord;
    private String F_RegTime;
    private int F_ViewTimes;
    private String F_ViewOutUrls;
    private String F_OutUrls;
    private int F_IsTop;
    private int F_SortCode;
    private int F_EnabledMark;
    private String F_ModifyDate;

    /**
     * The lookup uses getClass(), the runtime type, so when a subclass instance reaches this
     * method the search runs over that subclass's records rather than plain EmojiBean ones. Only
     * the first match is removed per call, and the returned value is whatever
     * LitePalSupport.save() reports for the insert.
     */
    @Override
    public boolean save() {
        // 先删除同一 F_Id 的旧记录
        EmojiBean emojiBean  = LitePal.where("F_Id = ?", F_Id).findFirst(getClass());
        if (emojiBean!=null) {
            emojiBean.delete();//删除数据
        }
        return super.save();
    }

    public int isGif() {
        return isGif;
    }

    public void setGif(int isGif) {
        this.isGif = isGif;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getF_Id() {
        return this.F_Id;
    }

    public void setF_Id(String F_Id) {
        this.F_Id = F_Id;
    }
    public int getF_Type() {
        return this.F_Type;
    }

    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public String getF_Type1() {
        return this.F_Type1;
    }

    public void setF_Type1(String F_Type1) {
        this.F_Type1 = F_Type1;
    }

    public String getF_Type2() {
        return this.F_Type2;
    }

    public void setF_Type2(String F_Type2) {
        this.F_Type2 = F_Type2;
    }

    public void setF_Type(int F_Type) {
        this.F_Type = F_Type;
    }

    public String getF_Title() {
        return this.F_Title;
    }

    public void setF_Title(String F_Title) {
        this.F_Title = F_Title;
    }

    public String getF_KeyWord() {
        return this.F_KeyWord;
    }

    public void setF_KeyWord(String F_KeyWord) {
        this.F_KeyWord = F_KeyWord;
    }

    public String getF_RegTime() {
        return this.F_RegTime;
    }

    public void setF_RegTime(String F_RegTime) {
        this.F_RegTime = F_RegTime;
    }

    public int getF_ViewTimes() {
        return this.F_ViewTimes;
    }

    public void setF_ViewTimes(int F_ViewTimes) {
        this.F_ViewTimes = F_ViewTimes;
    }

    public String getF_ViewOutUrls() {
        return this.F_ViewOutUrls;
    }

    public void setF_ViewOutUrls(String F_ViewOutUrls) {
        this.F_ViewOutUrls = F_ViewOutUrls;
    }

    public String getF_OutUrls() {
        return this.F_OutUrls;
    }

    public void setF_OutUrls(String F_OutUrls) {
        this.F_OutUrls = F_OutUrls;
    }

    public int getF_IsTop() {
        return this.F_IsTop;
    }

    public void setF_IsTop(int F_IsTop) {
        this.F_IsTop = F_IsTop;
    }

    public int getF_SortCode() {
        return this.F_SortCode;
    }

    public void setF_SortCode(int F_SortCode) {
        this.F_SortCode = F_SortCode;
    }

    public int getF_EnabledMark() {
        return this.F_EnabledMark;
    }

    public void setF_EnabledMark(int F_EnabledMark) {
        this.F_EnabledMark = F_EnabledMark;
    }

    public String getF_ModifyDate() {
        return this.F_ModifyDate;
    }

    public void setF_ModifyDate(String F_ModifyDate) {
        this.F_ModifyDate = F_ModifyDate;
    }
}
