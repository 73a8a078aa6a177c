/*
 * Callback contract for delivering follower, following and like counts.
 */
package com.prinovex.youmake;

public interface ProfileCallback {
    public void onFinishFollowersCount(int count);
    public void onFinishFollowingsCount(int count);
    public void onFinishLikesCount(int count);
}
