/*
 * Plain data holder for one video entry returned by UserService.
 */
package com.prinovex.youmake;

public class Vod {
    String uid;
    String channelID;
    long likes;
    String publisher;
    String name;
    long timestamp;
    String thumb;
    String country;
}
