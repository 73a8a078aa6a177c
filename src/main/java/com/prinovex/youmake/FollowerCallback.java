/*
 * Single-method callback interface that hands a Boolean following state to its implementer.
 */
package com.prinovex.youmake;

public interface FollowerCallback {
    public void isFollowings(Boolean _isFollowing);
}
