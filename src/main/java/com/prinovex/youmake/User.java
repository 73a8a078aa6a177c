/*
 * Profile data for one user, serializable and exposed to the chat library through IUser, which
 * maps id, name and avatar onto uid, username and profile_url. toMap builds the key-value form
 * written out, and @Exclude keeps Firebase from treating it as a property.
 */
package com.prinovex.youmake;

import android.util.Log;

import com.google.firebase.database.Exclude;
import com.stfalcon.chatkit.commons.models.IUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class User implements Serializable, IUser {
    String uid;
    String username;
    String channelID;
    String poolID;
    String accesstoken;
    String profile_url;
    long   likes;
    long   subscriptionN;
    long   diamond;
    int    level;
    long   watching;
    String country;
    long       login;
    Boolean isAndroid;


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    /**
     * Firebase needs a public no-arg constructor to deserialize; each use logs one line.
     */
    public User() {
        Log.d("test", "constructor");
    }

    /**
     * The token starts as an empty string rather than null, so toMap writes a string under
     * "token".
     */
    User(String uid, String username, String profile_url) {
        this.uid = uid;
        this.username = username;
        this.profile_url = profile_url;
        this.accesstoken = "";
    }

    User(String uid, String username, String profile_url, String country) {
        this.uid = uid;
        this.username = username;
        this.profile_url = profile_url;
        this.accesstoken = "";
        this.country = country;
    }

    /**
     * Does the same as setAccesstoken.
     */
    public void setToken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    /**
     * Its keys differ from the field names ("token", "image_url"), OS is always "android", and
     * counters such as likes and level are not included.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("token", accesstoken);
        result.put("username", username);
        result.put("image_url", profile_url);
        result.put("OS", "android");
        result.put("country", country);

        return result;
    }

    @Override
    public String getId() {
        return uid;
    }

    @Override
    public String getName() {
        return username;
    }

    @Override
    public String getAvatar() {
        return profile_url;
    }

    /**
     * Reports every user as online.
     */
    public boolean isOnline() {
        return true;
    }
}
