package com.thl.doutuframe.bean.vip;

/**
 * Description : 客服设置, data of /api/contact: {"qq":"..."}.
 */
public class ServiceModel {
    private String qq;

    public String getQq() {
        return qq;
    }
}
