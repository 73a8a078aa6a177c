/*
 * Shows one post passed in the intent as a serialized Post: a video for media_type 1, otherwise a
 * picture loaded by Glide, plus the poster's name, a country flag, views and likes. On creation it
 * registers itself as PostService.viewsDelegate and asks PostService to count a view. The
 * refreshed counts come back through onFinish, and a like toggle reports through onLikedFinish and
 * then onFinish. Close clears the delegate before finishing, so later database answers no longer
 * reach this screen.
 */
package com.prinovex.youmake;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.haipq.android.flagkit.FlagImageView;

/**
 * One post: its picture, or its video for media_type 1, with the poster, views and likes.
 * Opening it counts a view; the like button toggles this user's like.
 */
public class DetailPhoto extends AppCompatActivity implements ViewsCallback {
    Post post;
    ImageView photo;
    VideoView videoView;
    TextView name, views, like;
    FlagImageView flag;
    ImageButton closeBt, loveBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);
        photo = findViewById(R.id.photo);
        videoView = findViewById(R.id.videoView);
        name = findViewById(R.id.name);
        views = findViewById(R.id.views);
        like = findViewById(R.id.like);
        flag = findViewById(R.id.flagView);
        closeBt = findViewById(R.id.prev);
        loveBt = findViewById(R.id.love);

        // The post must be in the intent under "post"; a null media_type, or any value other than
        // 1, is shown as a picture, and a video is played straight from image_url.
        post = (Post) getIntent().getSerializableExtra("post");
        if (post.media_type != null && post.media_type == 1) {
            photo.setVisibility(View.GONE);
            videoView.setVideoPath(post.image_url);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            Glide.with(this).load(post.image_url).into(photo);
        }
        if (post.poster != null)
            name.setText(post.poster.username);
        flag.setCountryCode(post.country);
        // Fills the counters and the like icon from the intent's copy at once, before any database
        // answer arrives.
        onFinish(post);
        onLikedFinish(post.isLiked);

        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(DetailPhoto.this, "click.wav");
                Close();
            }
        });
        loveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(DetailPhoto.this, "click.wav");
                PostService.toggleLike(post.key);
            }
        });
        // The delegate is set before increaseViews so that the counts read back after the view
        // transaction reach this activity.
        PostService.viewsDelegate = this;
        PostService.increaseViews(post.key);
    }

    void Close() {
        // Clearing the delegate stops PostService from updating views that belong to a finished
        // activity.
        PostService.viewsDelegate = null;
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Back is ignored; the close button leaves through Close, which also clears the delegate.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onFinish(Post updated) {
        post.views_count = updated.views_count;
        post.like_count = updated.like_count;
        views.setText(String.valueOf(post.views_count));
        like.setText(String.valueOf(post.like_count));
    }

    @Override
    public void onLikedFinish(Boolean liked) {
        post.isLiked = liked;
        // A null liked value shows the empty heart, the same as false.
        loveBt.setImageResource(Boolean.TRUE.equals(liked) ? R.drawable.liked : R.drawable.like);
    }
}
