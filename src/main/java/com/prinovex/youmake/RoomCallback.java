/*
 * Receives a loaded Room when a room fetch finishes.
 */
package com.prinovex.youmake;

public interface RoomCallback {
    void onGetRoomFinished(Room room);
}
