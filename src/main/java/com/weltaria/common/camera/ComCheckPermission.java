package com.weltaria.common.camera;

/**
 * Answer of a camera or album permission check.
 */
public interface ComCheckPermission {
    /**
     * permission is true when access was granted and the camera or album may be opened.
     */
    void onPermissionResult(boolean permission);
}
