/*
 * Base activity that checks a list of runtime permissions. It answers at once when all are held;
 * otherwise it shows the rationale as a toast and requests only the missing ones. The callback and
 * request code wait in fields until onRequestPermissionsResult reports either all granted or the
 * denied list. Only one request is tracked at a time, so a newer call replaces the older callback.
 */
package com.prinovex.youmake;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and answers through MultiplePermissionsCallback.
 */
public class PermissionsActivity extends AppCompatActivity {
    private MultiplePermissionsCallback permissionsCallback;
    private int permissionsRequestCode;

    public void checkMultiplePermissions(List<String> permissions, String rationale, int requestCode,
                                         MultiplePermissionsCallback callback) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        // With nothing missing, the callback runs synchronously and no system dialog appears.
        if (needed.isEmpty()) {
            callback.onAllPermissionsGranted();
            return;
        }
        permissionsCallback = callback;
        permissionsRequestCode = requestCode;
        Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for another request code, or arriving before any request was made, are ignored.
        if (requestCode != permissionsRequestCode || permissionsCallback == null)
            return;
        List<String> denied = new ArrayList<>();
        // grantResults[i] is the answer for permissions[i], so the denied list keeps the order of
        // the request.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        if (denied.isEmpty())
            permissionsCallback.onAllPermissionsGranted();
        else
            permissionsCallback.onPermissionsDenied(denied);
    }
}
