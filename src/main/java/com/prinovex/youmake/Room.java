/*
 * Data holder for a live room: ids and display text, counters with defaults (level 1, others 0), a
 * map of stars, VOD entries and blocked user ids.
 */
package com.prinovex.youmake;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Room {
    String      key;
    String      channel;
    String      cover;
    String      publisher;
    String      title;
    String      name;
    String      country;
    Boolean     isCover;
    Long     like = 0L;
    public int  starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();
    Long     likes = 0L;
    Long     fan = 0L;
    Long     level = 1L;
    Long     watching;
    Long     live;
    ArrayList<Vod> vods = new ArrayList<>();
    ArrayList<String> blockedUsers = new ArrayList<>();
}
