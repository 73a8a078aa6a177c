package com.prinovex.youmake;

/**
 * Receives a loaded Post in onFinish and a Boolean result in onLikedFinish.
 */
public interface ViewsCallback {
    void onFinish(Post post);
    void onLikedFinish(Boolean result);
}
