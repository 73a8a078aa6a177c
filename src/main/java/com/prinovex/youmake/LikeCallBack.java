package com.prinovex.youmake;

/**
 * The type of UserService.likeDelegate. Nothing reports through it yet.
 */
public interface LikeCallBack {
}
