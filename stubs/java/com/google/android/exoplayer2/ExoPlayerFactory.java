// Stand-in for ExoPlayer 2.10's ExoPlayerFactory (only 2.14.2 is served): hands on to 2.14.2.
package com.google.android.exoplayer2;

import android.content.Context;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
