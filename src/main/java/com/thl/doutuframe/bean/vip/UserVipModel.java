package com.thl.doutuframe.bean.vip;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * Description : 用户信息, data of /api/bindUser and /api/baseInfo:
 * {"login_type":"wx","nickname":"...","avatar":"...","status":"1","expire_date":"..."}.
 * status "2" is an unexpired vip; login_type is the `code` LoginActivity binds with ("wx" or "qq"),
 * or "skip" for a guest (a device user not bound yet). user_id is set locally from the stored uid.
 */
public class UserVipModel extends LitePalSupport {

    /**
     * Keeps one stored row per user_id, as UserModel does: a new object replaces the earlier row
     * of the same user, so the next findFirst reads the latest reply. A row already stored is
     * updated in place.
     */
    @Override
    public boolean save() {
        if (!isSaved() && user_id != null) {
            LitePal.deleteAll(UserVipModel.class, "user_id = ?", user_id);
        }
        return super.save();
    }

    private String user_id;
    private String login_type;
    private String nickname;
    private String avatar;
    private String status;
    private String expire_date;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getStatus() {
        return status;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
