/*
 * Row data for one chat message: sender name, text, profile path and country code.
 */
package com.prinovex.youmake;

public class ChatList {
    String name;
    String msg;
    String profile_path;
    String country;
}
