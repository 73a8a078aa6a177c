package com.prinovex.youmake;

/**
 * Receives a loaded Post in onFinish and a Boolean result in onFinish2.
 */
public interface ViewsCallback {
    void onFinish(Post post);
    void onFinish2(Boolean result);
}
