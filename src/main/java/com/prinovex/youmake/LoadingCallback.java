/*
 * Callback interface with a single no-argument method, onFinish.
 */
package com.prinovex.youmake;

public interface LoadingCallback {
    public void onFinish();
}
