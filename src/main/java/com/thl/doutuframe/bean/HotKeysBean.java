/*
 * Holds one hot search keyword with its count and creation date, with no persistence.
 */
package com.thl.doutuframe.bean;

/**
 * Description : 热门索引
 */
public class HotKeysBean {
    public String F_Id;
    public String F_KeyWord;
    public int F_Count;
    public String F_CreateDate;
}
