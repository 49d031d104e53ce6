package com.thl.doutuframe.bean;

/**
 * Description : 表情分类, one entry of doututype.json: {"type":0,"type1":"GIF表情包"}.
 * type is the emoji type the category lists, type1 its title.
 */
public class ClassBean {
    private int type;
    private String type1;

    public int getType() {
        return type;
    }

    public String getType1() {
        return type1;
    }
}
