package com.briravio.common.utils;

import android.widget.Toast;

import com.briravio.common.base.BaseApplication;

/**
 * Uses the application context from BaseApplication, so a toast can be shown without an activity.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
