/*
 * Holds one post as it is read from and written to the Firebase Realtime Database. Firebase's
 * mapper needs the public no-argument constructor and fills fields through the getter and setter
 * pairs. toMap builds the map used for writes and is kept out of that mapping by @Exclude. Wrapper
 * types let any missing field stay null.
 */
package com.prinovex.youmake;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Post implements Serializable {

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    String image_url;
    String thumb_url;
    String key;
    String country;
    User poster;
    Double created_at;
    Long views_count, like_count, media_type, ratio_mode;
    Boolean isLiked;

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public User getPoster() {
        return poster;
    }

    public void setPoster(User poster) {
        this.poster = poster;
    }

    public Double getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Double created_at) {
        this.created_at = created_at;
    }

    public Long getViews_count() {
        return views_count;
    }

    public void setViews_count(Long view_count) {
        this.views_count = view_count;
    }

    public Long getLike_count() {
        return like_count;
    }

    public Long getMedia_type() {
        return media_type;
    }

    public Long getRatio_mode() {
        return ratio_mode;
    }

    /**
     * Bean naming turns getLiked and setLiked into a property called liked, not isLiked.
     */
    public Boolean getLiked() {
        return isLiked;
    }

    public void setLike_count(Long like_count) {
        this.like_count = like_count;
    }

    public void setLiked(Boolean liked) {
        this.isLiked = liked;
    }

    public void setMedia_type(Long mediaType) {
        this.media_type = mediaType;
    }

    public void setRatio_mode(Long ratioMode) {
        this.ratio_mode = ratioMode;
    }

    /**
     * Every instance logs under the tag test, including each one the database mapper creates.
     */
    public Post() {
            Log.d("test", "constructor");

    }

    /**
     * Copies nine fields, leaving out key and isLiked, so writing this map never stores them;
     * poster goes in as a User object for the database to convert.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("created_at", created_at);
        result.put("image_url", image_url);
        result.put("like_count", like_count);
        result.put("media_type", media_type);
        result.put("poster", poster);
        result.put("ratio_mode", ratio_mode);
        result.put("thumb_url", thumb_url);
        result.put("views_count", views_count);
        result.put("country", country);
        return result;
    }
}
