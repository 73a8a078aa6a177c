package com.prinovex.youmake;

import java.util.ArrayList;

public interface UserCallback {
    void onUseListFinish(ArrayList<User> searchArray);
    void onRoomListFinish(ArrayList<Room> roomArray);

    void onVodListFinish(ArrayList<Vod> vodArray);
}
