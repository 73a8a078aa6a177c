/*
 * Plays a recorded video from the file path passed in the launching intent and offers close,
 * save-to-gallery, share and publish actions. Publishing is a callback chain. The publish button
 * checks the Firebase sign-in and asks UserService for the user's record. onUserInfoFinish stores
 * the name and profile URL, shows the progress dialog and calls publish, which builds a thumbnail
 * and hands everything to PostService on a worker thread. PostService answers through onFinish,
 * which closes the screen. The activity registers itself in static delegate fields of PostService
 * and UserService, and onDestroy clears them only while they still point to it.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

public class VideoActivity extends AppCompatActivity implements LoadingCallback, UsersCallback{
    ImageView photo;
    ImageButton closeBt;
    ImageButton saveBt;
    ImageButton shareBt;
    ImageView publishBt;
    VideoView videoView;
    KProgressHUD hud;
    File videoFile;
    String videoPath;
    private PlayerView exoPlayerView;
    private Boolean playWhenReady = true;
    private int currentWindow = 0;
    private Long playbackPosition = 0L;
    private SimpleExoPlayer player;
    /**
     * Filled by onUserInfoFinish and read by the worker thread in publish, so they must be set
     * before that thread starts.
     */
    String name = "";
    String profile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        photo = (ImageView) findViewById(R.id.photo);
        closeBt = (ImageButton) findViewById(R.id.prev);
        saveBt = (ImageButton) findViewById(R.id.save);
        shareBt = (ImageButton) findViewById(R.id.share);
        publishBt = (ImageView) findViewById(R.id.publish);
        // 진행상황 설정 프로그램 객체 생성
        hud = KProgressHUD.create(VideoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Uploading ...")
                .setCancellable(false)
                .setAnimationSpeed(2);

        // Resets the SUB_COUNT integer to 0 each time this screen is created; commit writes
        // synchronously, so the value is stored before onCreate goes on.
        SharedPreferences.Editor settings   = getSharedPreferences("SUB_COUNT", MODE_PRIVATE).edit();
        settings.putInt("SUB_COUNT", 0);
        settings.commit();

        // Must be registered before any publish so that PostService can reach onFinish here; the
        // field is static, so whichever instance registered last receives the callback.
        PostService.loadingDelegate = this;

        // The launching intent must carry a path extra, because new File throws
        // NullPointerException on a null path.
        videoPath = getIntent().getStringExtra("path");
        videoFile = new File(videoPath);

        videoView = (VideoView) findViewById(R.id.videoView);
        // Only the source is set here; playback starts in onResume, which always runs after
        // onCreate.
        videoView.setVideoPath(videoPath);

        closeBt = (ImageButton) findViewById(R.id.prev);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(VideoActivity.this, "click.wav");
                releasePlayer();
                Close();
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(VideoActivity.this, "click.wav");

                galleryAddPic(videoPath);
            }
        });

        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(VideoActivity.this, "click.wav");

                createInstagramIntent(videoPath);
            }
        });

        publishBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in state picks the branch: with a user, the lookup and publish chain
                // runs; without one, the login screen opens instead.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if ( user != null){
                    // The lookup answers in onUserInfoFinish, and that callback starts the upload.
                    getUser(user.getUid());
                }
                else{
                    Intent registerIntent = new Intent(VideoActivity.this, LoginActivity.class);
                    // The boolean publish extra travels with the login request; this activity is
                    // not finished, so it stays underneath on the back stack.
                    registerIntent.putExtra("publish", true);
                    startActivity(registerIntent);
                }
            }
        });
    }

    // From UsersCallback
    @Override
    public void onUserInfoFinish(User user) {
        // The dialog cannot be cancelled. Only onFinish or a failed publish dismisses it.
        hud.show();

        // Both values are assigned before publish is called, because the worker thread it starts
        // reads them.
        name = user.username;
        profile = user.profile_url;
        publish();
    }

    void getUser(String userID){
        // The delegate is set before the request so that the answer lands in onUserInfoFinish; any
        // later registrant overwrites this static field.
        UserService.userInfoDelegate = VideoActivity.this;
        UserService.getUserInfo(userID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on first display and on every return to the screen, so playback resumes whenever
        // the activity comes back to the foreground.
        videoView.start();
    }

    public void publish() {
        // The anonymous Runnable needs the activity for createVideo, and inside it this would
        // refer to the Runnable itself.
        final VideoActivity activity = this;
        // Thumbnail extraction and upload run off the UI thread. An exception ends the wait.
        Thread videoLoadingThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The MINI_KIND thumbnail can be null when no frame can be decoded, and that
                    // null is passed on to createVideo as it is.
                    Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    PostService.createVideo(activity, new File(videoPath), bmThumbnail, name, profile);

                    finalizePublish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Dismissing the dialog and showing a toast must happen on the main thread, so
                    // the failure path posts back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hud.dismiss();
                            Toast.makeText(VideoActivity.this, "Publishing failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        videoLoadingThread.start();
    }

    public void finalizePublish() {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    // From LoadingCallback
    @Override
    public void onFinish() {
        // The dialog is dismissed before finishing so that it does not outlive the activity's
        // window.
        hud.dismiss();
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void galleryAddPic(String mediaPath) {
        // Saving does not copy anything; it asks the media scanner to index the existing file, and
        // the toast appears right away without waiting for the scan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mediaPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        Toast.makeText(getApplicationContext(), "Saved to Gallery!", Toast.LENGTH_SHORT).show();
    }

    private void createInstagramIntent(String mediaPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        File shareFile = new File(mediaPath);
        // The authority string must match the FileProvider declared for the app, and getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                getApplicationContext(),
                "com.prinovex.youmake.provider", //(use your app signature + ".provider" )
                shareFile));
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * An empty body with no super call makes the back key do nothing, so the close button is the
     * only way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each static delegate is cleared only if it still points here, so a newer screen that has
        // since registered is left untouched.
        if (PostService.loadingDelegate == this)
            PostService.loadingDelegate = null;
        if (UserService.userInfoDelegate == this)
            UserService.userInfoDelegate = null;
    }

    void Close(){
        // overridePendingTransition must follow finish directly to replace the exit animation with
        // the fade.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    private MediaSource buildMediaSource(Uri uri)
    {
        // The source type is chosen by substring tests on the last path segment, run in order: a
        // segment such as clip.mp4 gets an HTTP extractor source, list.m3u8 gets HLS, and anything
        // else uses DefaultDataSourceFactory. A segment that contains both mp4 and m3u8 takes the
        // first branch.
        String userAgent = Util.getUserAgent(this, "blackJin");
        if ((uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4"))) {
            return new ExtractorMediaSource.Factory(
                    new DefaultHttpDataSourceFactory(userAgent)).
                    createMediaSource(uri);
        }
        else if (uri.getLastPathSegment().contains("m3u8")) {
            return new HlsMediaSource.Factory(
                    new DefaultHttpDataSourceFactory(userAgent))
                    .createMediaSource(uri);
        }
        else
        {
            return new ExtractorMediaSource.Factory(
                    new DefaultDataSourceFactory(this, userAgent))
                    .createMediaSource(uri);
        }
    }

    private void releasePlayer()
    {
        // Records the position, window index and play-when-ready flag, detaches the player from
        // the view and releases it; nulling the field makes a second call do nothing.
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            exoPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
