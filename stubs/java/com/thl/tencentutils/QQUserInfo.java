// A stand-in for the QQ helper's QQUserInfo (com.thl.tencentutils): the signed-in QQ user.
package com.thl.tencentutils;

public class QQUserInfo {
    private String nickname;
    private String figureurl_qq_1;

    public QQUserInfo(String nickname, String figureurl_qq_1) {
        this.nickname = nickname;
        this.figureurl_qq_1 = figureurl_qq_1;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }
}
