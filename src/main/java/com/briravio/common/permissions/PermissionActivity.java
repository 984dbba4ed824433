/*
 * A short-lived activity that runs a single permission request. It takes the permission array and
 * a lookup key from its Intent, removes the matching listener from PermissionsUtil.listeners, and
 * asks the system. It then reports either the full granted set or only the denied subset, and
 * finishes.
 */
package com.briravio.common.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 透明页面：申请权限，并把结果交给 PermissionsUtil 登记的监听
 */
public class PermissionActivity extends Activity {

    /**
     * The only request code this activity ever issues.
     */
    private static final int REQUEST_CODE = 64;

    private String[] permissions;
    private PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permission");
        // Uses remove rather than get, so each listener is taken out of the map and delivered at
        // most once.
        listener = PermissionsUtil.listeners.remove(getIntent().getStringExtra("key"));
        // If the activity is created a second time for the same Intent (after recreation, for
        // example), the key has already been removed, so it finishes without asking again.
        if (permissions == null || listener == null) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A result with fewer entries than permissions counts the missing ones as denied. For
            // example, an empty grantResults from an interrupted request marks every permission as
            // denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            // Passes the array that the system returned with the result.
            listener.permissionGranted(permissions);
        } else {
            listener.permissionDenied(denied.toArray(new String[0]));
        }
        finish();
    }
}
