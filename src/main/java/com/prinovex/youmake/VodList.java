package com.prinovex.youmake;

/**
 * Display row built from a Vod. The cover field holds that Vod's uid.
 */
public class VodList {
    Long timestamp;
    String name;
    Long status;
    String title;
    String cover;
    String publisherID;
    String thumb;
    String country;
}
