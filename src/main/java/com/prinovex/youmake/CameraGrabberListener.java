/*
 * Callback contract for reporting camera setup failure with a message, or success.
 */
package com.prinovex.youmake;

public interface CameraGrabberListener {
    void onCameraError(String message);
    void onCameraInitialized();
}
