/*
 * Settings screen with two buttons: close finishes it, and the blocked-users button opens
 * BlockedActivity. Both play a click sound and use a fade transition. Back is ignored, so the
 * close button is the way out.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings: the list of blocked users.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ImageButton closeBt = findViewById(R.id.prev);
        Button blockedBt = findViewById(R.id.blocked);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(SettingsActivity.this, "click.wav");
                finish();
                // This runs right after finish so the closing screen fades instead of using the
                // default animation.
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        blockedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(SettingsActivity.this, "click.wav");
                startActivity(new Intent(SettingsActivity.this, BlockedActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    /**
     * An empty body swallows Back entirely.
     */
    @Override
    public void onBackPressed() {
    }
}
