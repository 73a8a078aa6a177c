/*
 * Plays one video as an HLS stream with ExoPlayer. The stream URL joins a prefix decrypted with
 * decryptIt to the player_path and channel extras and an .m3u8 suffix. The player is created in
 * onCreate and onRestart and released on stop, close and delete, so at most one instance exists
 * and nothing plays once the screen is hidden. When the signed-in user's id equals the publisher
 * extra, a delete button removes the video through UserService after confirmation; other users get
 * a more button that opens a bottom sheet instead.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PlayerActivity extends AppCompatActivity {
    private PlayerView exoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Carried across a release: releasePlayer stores the old player's value and initializePlayer
     * applies it to the new one.
     */
    private Boolean playWhenReady = true;
    private int currentWindow = 0;
    private Long playbackPosition = 0L;
    String path;
    String fileName = "";
    /**
     * Same value as the player_path extra; delete passes it to UserService.deleteVod.
     */
    String sid = "";
    String channel, publisher;
    ImageButton closeBt, deleteBt, moreBt;

    /**
     * Key material for both DES helpers; DESKeySpec uses its first 8 UTF-8 bytes and throws
     * InvalidKeyException if there are fewer.
     */
    private static String cryptoPass = "CRYPTO_PASS_PLACEHOLDER";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        exoPlayerView = (PlayerView) findViewById(R.id.exoPlayerView);
        closeBt = (ImageButton)findViewById(R.id.prev);
        deleteBt = (ImageButton)findViewById(R.id.delete);
        moreBt = (ImageButton)findViewById(R.id.more);

        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(PlayerActivity.this, "click.wav");
                releasePlayer();
                Close();
            }
        });

        deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(PlayerActivity.this, "click.wav");
                Delete();
            }
        });

        Intent intent = getIntent();
        String player_path = intent.getStringExtra("player_path");
        channel = intent.getStringExtra("channel");
        publisher = intent.getStringExtra("publisher");
        sid = player_path;
        // For player_path "abc" and channel "7", path ends in "abc_7.m3u8", and fileName is
        // exactly that string.
        path = decryptIt("OASKpvxH0Jr8PM9bmNkRSsA3AYid21xMCfBCLM/MX24Zc4jLJOYp88HCJbpUytaN\n") + player_path + "_" + channel + ".m3u8";
        fileName = player_path + "_"+  channel + ".m3u8";
        initializePlayer(path);

        // The user id is compared with the publisher extra to choose which button shows: delete
        // for the owner, more for anyone else.
        String currentUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        if(!currentUID.equals(publisher)) {
            //Not user's Video.
            deleteBt.setVisibility(View.GONE);
            moreBt.setVisibility(View.VISIBLE);

        } else {
            //User's Video.
            deleteBt.setVisibility(View.VISIBLE);
            moreBt.setVisibility(View.GONE);
        }

        moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMore();
            }
        });
    }

    void viewMore() {
        UserService.playSound(PlayerActivity.this, "click.wav");

        BottomSheetDialog bottomDialogFragment = BottomSheetDialog.getInstance();
        bottomDialogFragment.channelID = channel;
        bottomDialogFragment.publisher = publisher;
        bottomDialogFragment.type =  1;
        bottomDialogFragment.show(getSupportFragmentManager(), "bottomSheet");
    }

    /**
     * Encrypts value with DES under the key from cryptoPass, using the provider's default mode and
     * padding, and returns the ciphertext as Base64. Base64.DEFAULT wraps lines and ends the text
     * with a newline, the same form as the string given to decryptIt in onCreate. On any caught
     * exception it prints the trace and returns the input unchanged.
     */
    public static String encryptIt(String value) {
        try {
            DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] clearText = value.getBytes("UTF8");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            String encrypedValue = Base64.encodeToString(cipher.doFinal(clearText), Base64.DEFAULT);

            return encrypedValue;

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reverses encryptIt: Base64-decodes, decrypts with the same key, and builds a String in the
     * platform default charset. A wrong key or damaged ciphertext ends in a caught exception and
     * returns the input as is, so the caller gets the Base64 text back instead of plain text.
     * Malformed Base64 throws IllegalArgumentException, which is not among the caught types.
     */
    public static String decryptIt(String value) {
        try {
            DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] encrypedPwdBytes = Base64.decode(value, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));

            String decrypedValue = new String(decrypedValueBytes);
            return decrypedValue;

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return value;
    }

    void Close() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing plays behind other screens; onRestart builds a fresh player.
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the player, so a fresh one is built for the same path each time the
        // screen comes back.
        initializePlayer(path);
    }


    /**
     * Reuses the current player if one exists, otherwise builds one and binds it to the view.
     * prepare is called with resetPosition true, so playback starts at the source's default
     * position. playWhenReady decides whether it starts by itself.
     */
    private void initializePlayer(String url) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
            exoPlayerView.setPlayer(player);
        }

        MediaSource mediaSource = buildMediaSource(Uri.parse(url));

        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Picks the source type from the last path segment. A segment containing mp3 or mp4 gets a
     * progressive extractor over HTTP, m3u8 gets HLS, and anything else gets an extractor whose
     * factory also reads local and content URIs. The mp3/mp4 test runs first, so "clip.mp4.m3u8"
     * would be read as progressive, while a name built in onCreate such as "abc_7.m3u8" falls to
     * HLS.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "blackJin");

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);

        DataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);

        if (uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4")) {
            return new ExtractorMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(uri);
        } else if (uri.getLastPathSegment().contains("m3u8")) {
            return new HlsMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(uri);
        } else {
            return new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
        }
    }

    /**
     * The null check lets this run more than once, as happens when the close button releases the
     * player and onStop follows. The view is unbound before release so it never holds a released
     * player.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            exoPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button deletes, then releases the player and
     * closes; the negative callback does nothing.
     */
    void Delete() {

        MaterialDialog.SingleButtonCallback okCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    delete();
                    releasePlayer();
                    Close();
                }
            }
        };

        MaterialDialog.SingleButtonCallback cancelCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        };
        int buttonColor = getResources().getColor(R.color.colorPrimaryDark);

        new MaterialDialog.Builder(PlayerActivity.this)
                .title("Information")
                .content("Are you sure you want to delete this Video?")
                .positiveText("OK")
                .negativeText("CANCEL")
                .titleColor(Color.BLACK)
                .contentColor(buttonColor)
                .backgroundColor(Color.WHITE)
                .onPositive(okCallback)
                .onNegative(cancelCallback)
                .show();
    }

    void delete() {
        UserService.deleteVod(sid);
    }

    /**
     * Back is ignored; leaving goes through the close button or a confirmed delete, both of which
     * release the player first.
     */
    @Override
    public void onBackPressed() {

    }
}
