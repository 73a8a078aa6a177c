/*
 * One blocked row: shown name, image path, and ids used to unblock.
 */
package com.prinovex.youmake;

public class BlockList {
    String name;
    String profile_path;
    String channelID;
    String publisher;
}
