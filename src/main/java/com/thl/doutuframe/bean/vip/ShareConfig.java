/*
 * Holds the share settings from the server reply; JSON parsing fills the fields and the getters
 * read them, with no setters or logic.
 */
package com.thl.doutuframe.bean.vip;

/**
 * Description : 分享配置, data of /api/shareConfig:
 * {"is_switch":1,"title":"...","description":"...","url":"...","icon":"..."}.
 * is_switch 0 hides the share entry.
 */
public class ShareConfig {
    /**
     * An int flag rather than a boolean, matching the 0 or 1 of the reply.
     */
    private int is_switch;
    private String title;
    private String description;
    private String url;
    private String icon;

    public int getIs_switch() {
        return is_switch;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
