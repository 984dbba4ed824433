/*
 * Shows a new-version dialog on the activity that BaseApplication last recorded as created or
 * resumed. It does nothing when there is no such activity or when that activity is finishing. The
 * positive button opens url with ACTION_VIEW, and the negative button only closes the dialog,
 * because its listener is null.
 */
package com.briravio.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.briravio.common.base.BaseApplication;

/**
 * 新版本提示：在前台页面上弹框，确认后用浏览器打开下载地址
 */
public class AppUpdateUtil {

    public static void showUpdateDialog(final String url, String versionName, String desc) {
        final Activity activity = BaseApplication.getTopActivity();
        // The recorded activity may be one that is already finishing, so it is checked before a
        // dialog is attached to it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(desc)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .show();
    }
}
