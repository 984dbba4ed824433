/*
 * Thin helpers over the private app_config SharedPreferences file, reached through
 * BaseApplication's global context, so they work only after the application's onCreate. Values are
 * stored as strings, and getBean parses stored JSON with fastjson.
 */
package com.briravio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.briravio.common.base.BaseApplication;

/**
 * 应用的 SharedPreferences
 */
public class SpUtils {

    private static SharedPreferences sp() {
        return BaseApplication.getContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk asynchronously, but a getString later in the same process already
        // sees the new value.
        sp().edit().putString(key, value).apply();
    }

    /**
     * 未保存时返回空串
     */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    /**
     * 把保存的 JSON 转成对象，未保存时返回 null
     */
    public static <T> T getBean(String key, Class<T> clazz) {
        String json = getString(key);
        // Both a missing key and an empty stored string give null.
        return StringUtils.isEmpty(json) ? null : JSON.parseObject(json, clazz);
    }
}
