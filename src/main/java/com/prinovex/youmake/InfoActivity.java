/*
 * Shows the build's version name, read from BuildConfig, and a close button that plays the click
 * sound and finishes with a fade.
 */
package com.prinovex.youmake;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the app is, and its version.
 */
public class InfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        TextView version = findViewById(R.id.version);
        version.setText("Version " + BuildConfig.VERSION_NAME);
        ImageButton closeBt = findViewById(R.id.prev);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(InfoActivity.this, "click.wav");
                Close();
            }
        });
    }

    void Close() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * The system back button does nothing, so the close button is the way out of this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
