/*
 * Runs one live room screen from intent extras: channel, user, publisher, room name and the
 * StartLive flag. As broadcaster it makes a link key under rooms/<channel>/links and marks the
 * room live; as viewer it registers as watching. It then sets itself as UserService's room,
 * user-info and chat delegate and requests each, so onGetRoomFinished, onUserInfoFinish and
 * onChatListFinish fill the screen as answers arrive. Leaving goes through leave, which runs at
 * most once, whether from Close or from onDestroy when finishing.
 */
package com.prinovex.youmake;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * A live room, for a viewer or, with StartLive, for its broadcaster. The camera, the video
 * encoder and the stream server are not part of the app: the video area shows the room's cover.
 */
public class LiveActivity extends AppCompatActivity implements RoomCallback, UsersCallback, ChatCallback {
    /**
     * publisherID is the room's owner; userID is the account whose details are loaded into me and
     * then used for chat and the subscriber notice.
     */
    String channelID, userID, publisherID, channelName;
    boolean startLive;
    /**
     * Key of this broadcast's link, kept so leave can file the recording under it; it stays empty
     * for a viewer.
     */
    String linkKey = "";
    /**
     * pushed keeps the subscriber notice to one even if user info arrives again; left keeps leave
     * to a single run.
     */
    boolean pushed = false;
    boolean left = false;
    Room room;
    User me;

    ImageView cover;
    TextView title, watching, likes;
    EditText message;
    RecyclerView chatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        channelID = getIntent().getStringExtra("channelID");
        userID = getIntent().getStringExtra("userID");
        publisherID = getIntent().getStringExtra("publisherID");
        channelName = getIntent().getStringExtra("channelName");
        startLive = getIntent().getBooleanExtra("StartLive", false);

        cover = findViewById(R.id.coverImg);
        title = findViewById(R.id.live_title);
        watching = findViewById(R.id.watching);
        likes = findViewById(R.id.like);
        message = findViewById(R.id.message);
        chatList = findViewById(R.id.chatList);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.addItemDecoration(new ChatDecoration());
        title.setText(channelName);

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(LiveActivity.this, "click.wav");
                Close();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = message.getText().toString();
                // Nothing is sent until the user's own details are in me, since each message
                // carries their name, picture and country.
                if (msg.isEmpty() || me == null)
                    return;
                UserService.playSound(LiveActivity.this, "click.wav");
                UserService.sendChat(channelID, me.username, msg, me.profile_url, me.country);
                message.setText("");
            }
        });
        findViewById(R.id.love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(LiveActivity.this, "click.wav");
                UserService.starClicked(channelID, publisherID);
            }
        });
        findViewById(R.id.gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(LiveActivity.this, "click.wav");
                // A gift takes one diamond from the sender and adds one ruby to the publisher for
                // this channel.
                UserService.updateDiamond(-1);
                UserService.updateRuby(publisherID, 1L, channelID);
                Toast.makeText(LiveActivity.this, "You sent a ruby.", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(LiveActivity.this, "click.wav");
                UserService.updateUserSubscription(channelID, publisherID);
                Toast.makeText(LiveActivity.this, "Subscribed.", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(LiveActivity.this, "click.wav");
                // The sheet gets the channel and publisher it acts on before it is shown.
                BottomSheetDialog bottomDialogFragment = BottomSheetDialog.getInstance();
                bottomDialogFragment.channelID = channelID;
                bottomDialogFragment.publisher = publisherID;
                bottomDialogFragment.type = 0;
                bottomDialogFragment.show(getSupportFragmentManager(), "bottomSheet");
            }
        });
        if (startLive) {
            // the broadcaster has no viewer's buttons
            findViewById(R.id.viewerMenu).setVisibility(View.GONE);
            // push().getKey() only makes a new unique key on the device; updateRoom with state 1
            // then marks the room live with that key.
            linkKey = FirebaseDatabase.getInstance().getReference().child("rooms").child(channelID).child("links").push().getKey();
            UserService.updateRoom(channelID, 1, linkKey);
        } else {
            UserService.updateWatching(channelID);
        }

        // Each delegate is set before its request so that the answer finds this activity.
        UserService.roomDelegate = this;
        UserService.getRoom(channelID);
        UserService.userInfoDelegate = this;
        UserService.getUserInfo(userID);
        UserService.chatDelegate = this;
        UserService.getChats(channelID);
    }

    @Override
    public void onGetRoomFinished(Room room) {
        // The room delegate is shared with other screens that ask for rooms, so answers about
        // another room are dropped.
        if (room.key == null || !channelID.equals(room.key))
            return;
        this.room = room;
        watching.setText(String.valueOf(room.watching));
        likes.setText(String.valueOf(room.like));
        // Glide refuses loads into a destroyed activity, so the cover is only loaded while this
        // one is alive.
        if (!isDestroyed())
            Glide.with(this).load(room.cover).placeholder(R.drawable.live_logo_b).into(cover);
    }

    @Override
    public void onUserInfoFinish(User user) {
        if (user == null)
            return;
        me = user;
        // User info is the trigger because the notice needs the user's name; if the room has not
        // arrived yet, the notice goes out with an empty cover.
        if (startLive && !pushed) {
            // tell every subscriber that the broadcast has started
            pushed = true;
            UserService.getSubscriptions(channelID, publisherID, room != null ? room.cover : "", user.username);
        }
    }

    @Override
    public void onChatListFinish(ArrayList<ChatList> chats) {
        ChatListAdaptor chatAdaptor = new ChatListAdaptor(this, chats);
        chatList.setAdapter(chatAdaptor);
        // Scrolls to the newest message, which is last because the list comes oldest first.
        chatList.scrollToPosition(chats.size() - 1);
    }

    void leave() {
        if (left)
            return;
        left = true;
        // The broadcaster marks the room offline with state 0 and saves a recording under linkKey
        // with the current time, using empty strings for details that never arrived.
        if (startLive) {
            UserService.updateRoom(channelID, 0, "");
            String name = me != null ? me.username : "";
            String country = me != null ? me.country : "";
            String thumb = room != null ? room.cover : "";
            UserService.createVod(linkKey, publisherID, name, country, channelID, System.currentTimeMillis(), thumb);
        } else {
            // A viewer only removes its watching entry.
            UserService.deleteWatching(channelID);
        }
    }

    void Close() {
        leave();
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * isFinishing is false when the activity is only recreated, as on rotation, so the visit is
     * not ended then.
     */
    @Override
    protected void onDestroy() {
        // a block or report from the sheet also ends the visit
        if (isFinishing())
            leave();
        super.onDestroy();
    }

    /**
     * Back is ignored; the close button's Close ends the visit.
     */
    @Override
    public void onBackPressed() {
    }
}
