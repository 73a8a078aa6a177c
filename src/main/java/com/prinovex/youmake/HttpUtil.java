package com.prinovex.youmake;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a push message (JSON) to the push service. The address is the system property
 * youmake.push.url, so that runs and tests can point it at this machine.
 */
public class HttpUtil extends AsyncTask<String, Void, Integer> {
    static final String SERVER_KEY = "YOUR_PUSH_SERVER_KEY";

    @Override
    protected Integer doInBackground(String... params) {
        try {
            URL url = new URL(System.getProperty("youmake.push.url", "https://fcm.googleapis.com/fcm/send"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", "key=" + SERVER_KEY);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(params[0].getBytes("UTF-8"));
            os.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (Exception e) {
            Log.w("HttpUtil", "push failed", e);
            return -1;
        }
    }
}
