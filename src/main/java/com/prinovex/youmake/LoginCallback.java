/*
 * Three no-argument notifications: login finished, account created and login failed.
 */
package com.prinovex.youmake;

public interface LoginCallback {
    public void onLoginFinished();
    public void onCreateAccountFinished();
    public void onLoginFailed();
}
