/*
 * Shows the signed-in user's blocked users as a vertical list. onCreate registers this activity as
 * UserService.userInfoDelegate and asks UserService.getUserBlocked for the list. Each user then
 * arrives through onUserInfoFinish, which appends a BlockList row and rebuilds the adapter. Close
 * clears the shared delegate before finishing the activity.
 */
package com.prinovex.youmake;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class BlockedActivity extends AppCompatActivity implements UsersCallback {
    /**
     * Keeps every accepted user in step with blockDatas, which holds the rows actually shown.
     */
    ArrayList<User> users = new ArrayList<User>();
    ImageButton closeBt;
    RecyclerView blockList;
    BlockListAdaptor blockAdaptor;
    List<BlockList> blockDatas = new ArrayList<>();
    LinearLayoutManager verticalLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);

        closeBt = (ImageButton)findViewById(R.id.prev);
        blockList = (RecyclerView)findViewById(R.id.blockList);

        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Close();
            }
        });

        // The fetch is only made for a signed-in user; otherwise no adapter is ever set and the
        // list stays empty.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            UserService.userInfoDelegate = this;
            UserService.getUserBlocked();
        }

        verticalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        blockList.setLayoutManager(verticalLayoutManager);

        blockList.addItemDecoration( new BlockDecoration());

    }
    void Close() {
        // Undo the delegate registration from onCreate so UserService no longer holds this
        // activity.
        UserService.userInfoDelegate = null;
        UserService.playSound(this, "click.wav");
        finish();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
    void setAdaptor() {
    }
    @Override
    public void onUserInfoFinish(User user) {
        // profiles read for other screens (getUserInfo(uid), such as Home's own profile) carry
        // no uid and are no blocked users
        if(user != null && user.uid == null)
            return;
        // Each accepted user adds one row, and a new adapter is built over the whole list each
        // time; after three users arrive, the third call shows three rows.
        if(user != null)
        {
            users.add(user);

            BlockList b = new BlockList();
            b.name = user.username;
            b.profile_path = user.profile_url;
            b.publisher = user.uid;
            b.channelID = user.channelID;

            blockDatas.add(b);
            blockAdaptor = new BlockListAdaptor(this, blockDatas);
            blockList.setAdapter(blockAdaptor);
        }
        else {
            // A null user re-applies the current adapter, which is still null if no user has
            // arrived, leaving the list empty.
            blockList.setAdapter(blockAdaptor);
        }
    }
    // back navigation is disabled; the close button is the only way out
    @Override
    public void onBackPressed() {
       ;
    }
}
