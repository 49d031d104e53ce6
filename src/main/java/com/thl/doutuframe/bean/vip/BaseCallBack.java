/*
 * Gives every request in the VIP module one response path. The constructor reads the concrete
 * response type from the subclass's generic argument. parseNetworkResponse uses Gson to turn the
 * body into that type. onResponse then checks the envelope's success flag and calls either success
 * or onFailed. Transport errors also end in onFailed, which by default only logs.
 */
package com.thl.doutuframe.bean.vip;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.thl.doutuframe.bean.base.BaseModel;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseCallBack<T> extends Callback<T> {
    public Type mType;

    public BaseCallBack() {
        this.mType = getSuperclassTypeParameter(this.getClass());
    }

    /**
     * Takes the first type argument of the runtime class's direct superclass, so new
     * BaseCallBack<BaseVipModel<Object>>(){} yields BaseVipModel<Object>. A direct superclass used
     * raw throws instead.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameter = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameter.getActualTypeArguments()[0]);
        }
    }

    public abstract void success(T t);

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String body = response.body().string();
        Log.d("==========", "parseNetworkResponse:" + response.request().url() + "---------" + body);
        return new Gson().fromJson(body, mType);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("==========", "onError:" + call.request().url());
        onFailed(e);
    }


    @Override
    public void onResponse(T t, int id) {
        // A null body result fails every instanceof test, so it reaches onFailed the same way an
        // unrelated response type does.
        if (t instanceof BaseModel) {
            BaseModel baseModel = (BaseModel) t;
            if (baseModel.isSuccess()) {
                success(t);
            } else {
                onFailed(new Exception(baseModel.getInfo()));
            }
        } else if (t instanceof BaseVipModel) {
            BaseVipModel baseVipModel = (BaseVipModel) t;
            if (baseVipModel.isSuccess()) {
                success(t);
            } else {
                onFailed(new Exception(baseVipModel.getMsg()));
            }
        } else {
            onFailed(new Exception("类型错误"));
        }
    }

    public void onFailed(Exception e) {
        Log.d("==========", "onFailed:" + e.getMessage());
    }

}
