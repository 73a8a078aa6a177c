/*
 * Callback interface that receives a pid string through onGetPool.
 */
package com.prinovex.youmake;

public interface PoolCallback {
    void onGetPool(String pid);
}
