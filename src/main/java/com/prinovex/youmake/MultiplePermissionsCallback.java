/*
 * Two outcomes of a permission check: all granted, or the list that was refused.
 */
package com.prinovex.youmake;

import java.util.List;

/**
 * Answer of PermissionsActivity.checkMultiplePermissions.
 */
public interface MultiplePermissionsCallback {
    void onAllPermissionsGranted();

    void onPermissionsDenied(List<String> deniedPermissions);
}
