package com.prinovex.youmake;

/**
 * Display row built from a Room for the live list. status is the room's live flag (0 offline).
 */
public class LiveList {
    String  key;
    String  title;
    String  name;
    String  cover;
    String  country;
    Long    status;
    Long    like;
}
