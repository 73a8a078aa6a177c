/*
 * Delivers a fetched list of Vod entries to the registered listener.
 */
package com.prinovex.youmake;

import java.util.ArrayList;

public interface VodCallback {
    void onVodListFinish(ArrayList<Vod> vods);
}
