/*
 * Shows the user's own room, whose id comes in the CHANNEL_ID extra, with a recordings list
 * fragment below. On each resume it becomes UserService.roomDelegate and asks for the room, so
 * edits made in EditMyLiveActivity show on return; onGetRoomFinished fills the title, online state
 * and rounded cover. Its buttons open LiveActivity as broadcaster, open the editor, or delete the
 * room and clear the MY_ROOM flag.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;

/**
 * My live room: its cover, title and state, my recorded broadcasts, and going live, editing and
 * deleting it.
 */
public class MyLiveListActivity extends AppCompatActivity implements RoomCallback {
    String channelID;
    Room room;
    ImageView cover, status;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live_list);
        channelID = getIntent().getStringExtra("CHANNEL_ID");
        cover = findViewById(R.id.coverImg);
        status = findViewById(R.id.status);
        title = findViewById(R.id.live_title);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, VodFragment.newInstance(0, "")).commit();

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Close();
            }
        });
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(MyLiveListActivity.this, "click.wav");
                // The signed-in user is both viewer and publisher and StartLive is true, so the
                // room opens in broadcaster mode; the title is empty until the room has loaded.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                Intent intent = new Intent(MyLiveListActivity.this, LiveActivity.class);
                intent.putExtra("channelID", channelID);
                intent.putExtra("userID", uid);
                intent.putExtra("publisherID", uid);
                intent.putExtra("channelName", room != null ? room.title : "");
                intent.putExtra("StartLive", true);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        findViewById(R.id.Change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(MyLiveListActivity.this, "click.wav");
                Intent intent = new Intent(MyLiveListActivity.this, EditMyLiveActivity.class);
                intent.putExtra("CHANNEL_ID", channelID);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting also sets the MY_ROOM preference to false; commit writes it
                // synchronously, before the screen closes.
                UserService.deleteRoom(channelID);
                SharedPreferences.Editor editor = getSharedPreferences("MY_ROOM", MODE_PRIVATE).edit();
                editor.putBoolean("MY_ROOM", false);
                editor.commit();
                Close();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delegate and request are renewed on every resume because other screens, such as
        // LiveActivity, replace roomDelegate.
        UserService.roomDelegate = this;
        UserService.getRoom(channelID);
    }

    @Override
    public void onGetRoomFinished(Room room) {
        // Answers about other rooms, or arriving while the screen is finishing, are ignored.
        if (room.key == null || !channelID.equals(room.key) || isFinishing())
            return;
        this.room = room;
        title.setText(room.title);
        // live 1 shows the online icon; 0 or a missing value shows offline.
        status.setImageResource(room.live != null && room.live == 1 ? R.drawable.online : R.drawable.offline);
        Glide.with(this).load(room.cover).apply(new RequestOptions().transform(new RoundedCorners(20)))
                .placeholder(R.drawable.cover2).into(cover);
    }

    /**
     * Close plays the click sound itself, which is why the back and delete handlers do not.
     */
    void Close() {
        UserService.playSound(this, "click.wav");
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Back is ignored.
     */
    @Override
    public void onBackPressed() {
    }
}
