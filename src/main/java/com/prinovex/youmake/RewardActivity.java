/*
 * Reward screen: it plays an applause sound once, shows the message from the MSG extra and "x N"
 * built from the RUBYS extra, and loads a Lottie animation. Each of the two ValueAnimators maps
 * its 0 to 1 value onto the animation's progress, one over one second and one over three. The
 * close button releases the media player and then finishes the activity.
 */
package com.prinovex.youmake;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;

public class RewardActivity extends AppCompatActivity {
    ImageButton closeBt;
    TextView    number;
    TextView    title;
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        closeBt = (ImageButton) findViewById(R.id.close);
        number = (TextView) findViewById(R.id.number);
        title = (TextView) findViewById(R.id.title);

        // onCreate already runs on the UI thread, so the sound starts at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playSound();
            }
        });

        Intent intent = getIntent();
        // Read as an int and widened to long; when the extra is absent the count defaults to 1, so
        // the text reads "x 1".
        long rubies = intent.getIntExtra("RUBYS", 1);
        String msg = intent.getStringExtra("MSG");

        String text  = String.format("x %d", rubies);
        title.setText(msg);
        number.setText(text);

        LottieAnimationView lottieAnimationView = findViewById(R.id.reward);
        lottieAnimationView.setAnimation("happybirthday.json");

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(1000);

        valueAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        lottieAnimationView.setProgress((Float) animation.getAnimatedValue());
                    }
                });


        ValueAnimator slowAnimator = ValueAnimator.ofFloat(0f, 1f);
        slowAnimator.setDuration(3000);

        slowAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        lottieAnimationView.setProgress((Float) animation.getAnimatedValue());
                    }
                });

        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(RewardActivity.this, "click.wav");

                // The player is released before finish so the sound stops when the screen closes.
                player.release();
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

    }

    /**
     * Back is ignored; the close button is the only way out, and it also stops the sound.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The sound is read from the packaged assets using the file descriptor's offset and length, so
     * only that asset's bytes are played. The descriptor can be closed once the source is set.
     * prepare blocks until the player is ready, then the sound plays once. On an IOException the
     * stack trace is printed and the sound is not played.
     */
    void playSound() {
        AssetFileDescriptor afd;
        try {
            afd = getAssets().openFd("applause.wav");
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(false);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
