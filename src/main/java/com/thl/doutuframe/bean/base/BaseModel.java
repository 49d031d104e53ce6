package com.thl.doutuframe.bean.base;

/**
 * Reply of the emoji server (HttpMethodUtils): {"code":200,"info":"...","data":...}.
 * code 200 is success; info carries the message of a failure.
 */
public class BaseModel<T> {
    private int code;
    private String info;
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
