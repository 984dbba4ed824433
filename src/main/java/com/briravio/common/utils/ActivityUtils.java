/*
 * startActivity works from any Context: it adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity, as the platform requires. startActivityForResult casts the context to an Activity and
 * delegates to it.
 */
package com.briravio.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 需要返回结果时 context 必须是页面
     */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
