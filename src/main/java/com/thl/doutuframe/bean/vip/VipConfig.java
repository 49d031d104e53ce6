package com.thl.doutuframe.bean.vip;

import java.io.Serializable;

/**
 * Description : 会员套餐, one entry of /api/getConfig:
 * {"config_id":"1","title":"...","price":"18.00","origin":"36.00","type":"..."}.
 * type "TIMES" is a one-off purchase (paid through PayActivity), any other value a vip plan.
 */
public class VipConfig implements Serializable {
    private String config_id;
    private String title;
    private String price;
    private String origin;
    private String type;

    public String getConfig_id() {
        return config_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOrigin() {
        return origin;
    }

    public String getType() {
        return type;
    }
}
