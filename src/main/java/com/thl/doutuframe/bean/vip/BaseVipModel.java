package com.thl.doutuframe.bean.vip;

/**
 * Reply of the account and vip server (HttpVipMethodUtils): {"code":1,"msg":"...","data":...}.
 * code 1 is success; msg carries the message of a failure.
 */
public class BaseVipModel<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 1;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
