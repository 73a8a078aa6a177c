// Stand-in for javiersantos' AppUpdater: the app store's update server is not rebuilt here, so
// start() finds no update source and shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        return this;
    }

    public AppUpdater setTitleOnUpdateNotAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        return this;
    }

    public AppUpdater setCancelable(Boolean isDialogCancelable) {
        return this;
    }

    public void start() {
    }
}
