package com.prinovex.youmake;

import java.util.ArrayList;

/**
 * Receives the posts that PostService fetched.
 */
public interface ServiceCallback {
    void onFinish(ArrayList<Post> posts);
}
