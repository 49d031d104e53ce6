/*
 * Wraps one SharedPreferences file, "thl_shared" unless init names another. Values are read and
 * written by their Java type. Every accessor uses the instance set by init, so calling any of them
 * first throws NullPointerException. Each write is saved with a synchronous commit.
 */
package com.thl.doutuframe.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/***
 * Preference 相关配置
 *
 */
public class PreferenceConfig {

    /*** Preference 实例 */
    private static SharedPreferences mPreference;
    /*** Preference 默认名称 */
    private static String default_SHARED_NAME = "thl_shared";

    private PreferenceConfig() {
    }

    /**
     * 初始化 PreferenceConfig 单例，需要在Android 主程序启动时候调用，用来初始化Preference例
     *
     * @param context 应用上下文对象
     */
    public static void init(Context context) {
        init(context, default_SHARED_NAME);
    }


    /**
     * 初始化PreferenceConfig 单例，需要在Android 主程序启动时候调用，用来初始化Preference例
     * 是需要提供自己的配置
     *
     * @param context 应用上下文对象
     * @param name    Preference 名称
     */
    public static void init(Context context, String name) {
        // Using the application context means a passed Activity is not kept. Calling init again
        // switches every later call to the new file.
        mPreference = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 删除指定的preference 配置项目
     *
     * @param key 需要删除的键值
     */
    public static void removeKey(String key) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除全部的preference 配置项目
     */
    public static void clearAllValue() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.clear();
        editor.commit();
    }

    /***
     * 获取指定的key 的值
     *
     * @param key   对应的key
     * @param clazz 值类型
     */
    @SuppressWarnings("unchecked")
    public static <T> T getKeyValue(String key, Class<T> clazz) {

        // isAssignableFrom(String.class) also matches supertypes such as Object or CharSequence,
        // so those read a string too. Missing keys give null for strings, and 0, 0f or false for
        // the other types.
        if (clazz.isAssignableFrom(String.class))
            return (T) mPreference.getString(key, null);
        else if (clazz.isAssignableFrom(Integer.class) || clazz.isAssignableFrom(int.class))
            return (T) Integer.valueOf(mPreference.getInt(key, 0));
        else if (clazz.isAssignableFrom(Float.class) || clazz.isAssignableFrom(float.class))
            return (T) Float.valueOf(mPreference.getFloat(key, 0f));
        else if (clazz.isAssignableFrom(Long.class) || clazz.isAssignableFrom(long.class))
            return (T) Long.valueOf(mPreference.getLong(key, 0l));
        else if (clazz.isAssignableFrom(Boolean.class) || clazz.isAssignableFrom(boolean.class))
            return (T) Boolean.valueOf((mPreference.getBoolean(key, false)));

        else
            Log.e("PreferenceConfig-->", key + "is not Basic attributes");
        // Reached only after logging an unsupported type.
        return null;
    }

    /***
     * 设置指定的key 的值
     *
     * @param key   对应的key
     * @param value 值
     */
    public static <T> void setKeyValue(String key, T value) {
        // A null value writes nothing and keeps the old entry; use removeKey or clearKeyValue to
        // reset it.
        if (value == null)
            return;
        SharedPreferences.Editor editor = mPreference.edit();
        // getClass always returns a boxed class, so the primitive checks never match here;
        // setKeyValue(k, 1) stores the int via Integer. An unsupported type such as Double is
        // logged and an empty edit is still committed.
        Class<? extends Object> clazz = value.getClass();

        if (clazz.isAssignableFrom(String.class))
            editor.putString(key, (String) value);
        else if (clazz.isAssignableFrom(Integer.class) || clazz.isAssignableFrom(int.class))
            editor.putInt(key, (Integer) value);

        else if (clazz.isAssignableFrom(Float.class) || clazz.isAssignableFrom(float.class))
            editor.putFloat(key, (Float) value);
        else if (clazz.isAssignableFrom(Long.class) || clazz.isAssignableFrom(long.class))
            editor.putLong(key, (Long) value);
        else if (clazz.isAssignableFrom(Boolean.class) || clazz.isAssignableFrom(boolean.class))
            editor.putBoolean(key, (Boolean) value);
        else
            Log.e("PreferenceConfig-->", "PreferenceConfig-->" + key + "is not Basic attributes");
        editor.commit();
    }

    /***
     * 清空指定的key 的值
     *
     * @param key   对应的key
     * @param clazz 值类型
     */
    public static <T> void clearKeyValue(String key, Class<T> clazz) {
        SharedPreferences.Editor editor = mPreference.edit();
        // Writes type defaults instead of removing the key. For example, a cleared String reads
        // back as "" rather than null, which TextUtils.isEmpty still treats as empty.
        if (clazz.isAssignableFrom(String.class))
            editor.putString(key, "");
        else if (clazz.isAssignableFrom(Integer.class) || clazz.isAssignableFrom(int.class))
            editor.putInt(key, 0);
        else if (clazz.isAssignableFrom(Float.class) || clazz.isAssignableFrom(float.class))
            editor.putFloat(key, 0f);
        else if (clazz.isAssignableFrom(Long.class) || clazz.isAssignableFrom(long.class))
            editor.putLong(key, 0l);
        else if (clazz.isAssignableFrom(Boolean.class) || clazz.isAssignableFrom(boolean.class))
            editor.putBoolean(key, false);
        else
            Log.e("PreferenceConfig-->", "PreferenceConfig-->" + key + "is not Basic attributes");
        editor.commit();
    }

}
