/*
 * Callback interface that returns user, room or video lists from one search.
 */
package com.prinovex.youmake;

import java.util.ArrayList;

public interface UserCallback {
    void onUserListFinish(ArrayList<User> searchArray);
    void onRoomListFinish(ArrayList<Room> roomArray);

    void onVodListFinish(ArrayList<Vod> vodArray);
}
