/*
 * Callback interface that receives the download URL when an upload finishes.
 */
package com.prinovex.youmake;

public interface UploadCallback {
    void onUploadFinish(String downloadUrl);
}
