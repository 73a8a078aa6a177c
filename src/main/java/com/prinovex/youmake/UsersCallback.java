package com.prinovex.youmake;

public interface UsersCallback {
    void onUseInfoFinish(User user);
}
