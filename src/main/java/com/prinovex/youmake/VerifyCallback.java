/*
 * Callback interface that receives the user after the Android verification step finishes.
 */
package com.prinovex.youmake;

public interface VerifyCallback {
    void onVerifyAndroidFinish(User user);
}
