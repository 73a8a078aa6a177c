package com.prinovex.youmake;

import java.util.ArrayList;

/**
 * Receives a live room's chat messages, oldest first.
 */
public interface ChatCallback {
    void onChatListFinish(ArrayList<ChatList> chats);
}
