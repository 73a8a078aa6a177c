/*
 * Callback interface that receives a single user's loaded info.
 */
package com.prinovex.youmake;

public interface UsersCallback {
    void onUserInfoFinish(User user);
}
