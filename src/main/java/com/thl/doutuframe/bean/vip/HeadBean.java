/*
 * Stores a cartoon avatar picture together with the order it was bought under, as a LitePal row
 * that can also be passed along as a Serializable; it is a plain holder whose setters fill the
 * fields and whose getters read them back, with no logic of its own.
 */
package com.thl.doutuframe.bean.vip;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * Description : 漫画头像订单, a stored cartoon avatar and the order it was made under.
 * localPath is the saved picture; create_time is in milliseconds.
 */
public class HeadBean extends LitePalSupport implements Serializable {
    /**
     * Kept as a long because a time in milliseconds does not fit in an int.
     */
    private long create_time;
    /**
     * orderId and order_no are separate fields, each filled through its own setter.
     */
    private String orderId;
    private String order_no;
    private String price;
    private int status;
    private String head_title;
    private String userId;
    private String localPath;

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHead_title() {
        return head_title;
    }

    public void setHead_title(String head_title) {
        this.head_title = head_title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
