package com.briravio.common.permissions;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of PermissionsUtil.requestPermission: the whole requested set when every
 * permission is granted, otherwise only the denied ones.
 */
public interface PermissionListener {

    void permissionGranted(@NonNull String[] permission);

    void permissionDenied(@NonNull String[] permission);
}
