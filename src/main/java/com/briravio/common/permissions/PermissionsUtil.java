/*
 * Sends a request either straight to the listener or through PermissionActivity. When some
 * permission is missing, the listener is stored under a fresh key that travels in the Intent, and
 * PermissionActivity removes it again when it reports the result.
 */
package com.briravio.common.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限申请：已全部授予时直接回调，否则由透明的 PermissionActivity 向用户申请
 */
public class PermissionsUtil {

    /**
     * Package-private so that PermissionActivity can remove the entry it was started for.
     */
    static final Map<String, PermissionListener> listeners = new HashMap<>();

    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        // When every permission is already granted, the listener runs synchronously before this
        // method returns. An empty array also counts as granted, because hasPermission finds
        // nothing missing.
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        // System.nanoTime gives each pending request its own key.
        String key = String.valueOf(System.nanoTime());
        listeners.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission", permissions);
        intent.putExtra("key", key);
        // Adds FLAG_ACTIVITY_NEW_TASK because starting an activity from a non-activity context,
        // such as the application, requires it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
