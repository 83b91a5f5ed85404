package com.galvolin.engine;

/**
 * The result of PermissionManager.checkPermissions, or of the request it makes.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
