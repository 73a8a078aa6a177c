/*
 * Lets the user change a live room's title and cover image. onCreate reads CHANNEL_ID, registers
 * this screen as UserService.roomDelegate and calls getRoom. The reply arrives in
 * onGetRoomFinished, which fills the title and cover. Picking an image through the Change button
 * or the cover sets coverFile in onActivityResult. On save, updateInfo rejects an empty title.
 * With a new cover, upload runs first and onUploadFinish stores the room with the returned image
 * path. Without one, the room is stored with an empty cover path and the screen closes.
 */
package com.prinovex.youmake;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

public class EditMyLiveActivity extends AppCompatActivity implements RoomCallback, UploadCallback{
    ImageButton closeBt;
    EditText roomName;
    ImageView cover;
    ImageView changeBt;
    ImageView updateBt;
    /**
     * Stays null until onActivityResult gets a successful pick; when non-null, updateInfo uploads
     * it before saving the room.
     */
    File coverFile = null;
    /**
     * Extension that getFileExtension derives from the picked image's URI.
     */
    String extension = "";
    /**
     * Room key from the CHANNEL_ID extra; it filters onGetRoomFinished replies and names the room
     * to update.
     */
    String channelID;
    KProgressHUD hud;

    /**
     * Called through UserService when uploadThumb completes. It clears the upload delegate so
     * later uploads don't reach this screen, keeps the path in UserService.downPath, then saves
     * the current title with that path and closes.
     */
    @Override
    public void onUploadFinish(String imagePath) {
        UserService.uploadDelegate = null;
        UserService.downPath = imagePath;
        hud.dismiss();
        UserService.updateRoom(channelID, roomName.getText().toString(), imagePath);
        Close();
    }

    void upload(){
        // The upload name joins the signed-in user's uid and the current title with "_", e.g. uid
        // "abc" and title "Party" give "abc_Party"; this needs a signed-in user.
        String fileName = FirebaseAuth.getInstance().getCurrentUser().getUid() + "_"+ roomName.getText().toString();
        // The delegate must be set before uploadThumb starts so the completion reaches
        // onUploadFinish.
        UserService.uploadDelegate = this;
        UserService.uploadThumb(coverFile, fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_live);
        closeBt = findViewById(R.id.prev);
        roomName = findViewById(R.id.room_name);
        cover = findViewById(R.id.coverImg);
        changeBt = findViewById(R.id.Change);
        updateBt = findViewById(R.id.save);

        channelID  = getIntent().getStringExtra("CHANNEL_ID");
        initUI();
        // The HUD can't be cancelled, so it stays up until updateInfo or onUploadFinish dismisses
        // it.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait").setDetailsLabel("Updating info ...")
                .setCancellable(false).setAnimationSpeed(2);

        // Registered before getRoom so the reply reaches onGetRoomFinished; onDestroy unregisters
        // it only if it still points here.
        UserService.roomDelegate = this;
        UserService.getRoom(channelID);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EditMyLiveActivity.this, "click.wav");
                Close();
            }
        });
        changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EditMyLiveActivity.this, "click.wav");
                viewImagePicker();
            }
        });
        // Tapping the cover opens the same picker as the Change button.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EditMyLiveActivity.this, "click.wav");
                viewImagePicker();
            }
        });
        updateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EditMyLiveActivity.this, "click.wav");
                // The HUD is shown before validation; updateInfo dismisses it on the empty-title
                // and no-cover paths, and onUploadFinish dismisses it after an upload.
                hud.show();
                updateInfo();
            }
        });
    }

    void updateInfo(){
        // Only a zero-length title is rejected; a title of spaces passes.
        if (roomName.getText().toString().length() ==0){
            hud.dismiss();
            int color = getResources().getColor(R.color.colorPrimaryDark);
            new MaterialDialog.Builder(this)
                    .title("Information")
                    .content("You have to set the Live Broadcasting Title.")
                    .positiveText("OK")
                    .titleColor(Color.BLACK)
                    .contentColor(color)
                    .backgroundColor(Color.WHITE)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    })
                    .show();
        }
        else{
            // A new cover defers the room update until the upload reports its path.
            if (coverFile != null){
                upload();
            }
            else {
                // No new image was picked, so an empty string goes in as the cover path.
                UserService.updateRoom(channelID, roomName.getText().toString(), "");
                hud.dismiss();
                Close();
            }
        }
    }

    void viewImagePicker(){
        // Opens the image picker with a square crop, a compress setting of 1024 and a result of at
        // most 256x256; the chosen image comes back through onActivityResult.
        ImagePicker.Companion.with(this)
                .cropSquare()
                .compress(1024)
                .maxResultSize(256, 256)
                .start();
    }

    public String getFileExtension(Context context, Uri uri) {
        String extension;
        // A content URI's extension comes from the MIME type the ContentResolver reports. Any
        // other URI's extension comes from its path, e.g. a file path ending "cover.jpg" gives
        // "jpg".
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return extension;
    }

    /**
     * Empty body: the back button does nothing, so the screen closes only through Close.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The room listener outlives this screen: later changes must not reach it.
        if (UserService.roomDelegate == this)
            UserService.roomDelegate = null;
    }

    /**
     * Finishes the screen with a fade in place of the default transition.
     */
    void Close(){
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    void initUI(){
        float width = getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams chgLp = (RelativeLayout.LayoutParams)changeBt.getLayoutParams();
        // Aligns the button's right edge 32dp inside the right edge of a 200dp-wide box centred on
        // the screen. For 1080px at density 3: (1080-600)/2 + 600 - 96 = 744px.
        chgLp.leftMargin = ((int)width - (int)convertDpToPixel(200))/2 + (int)convertDpToPixel(200) -(int)convertDpToPixel(32);
        // 168dp from the top, e.g. 504px at density 3.
        chgLp.topMargin = (int)convertDpToPixel(168);
        changeBt.setLayoutParams(chgLp);
    }

    public float convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by densityDpi/160, e.g. 480 dpi gives a factor of 3, so 32dp becomes 96px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public void onGetRoomFinished(Room room) {
        // A reply with a null key, or a key other than channelID, is ignored and leaves the fields
        // unchanged.
        if (room.key == null || !channelID.equals(room.key))
            return;
        roomName.setText(room.title);
        // Loads the cover with a 20px corner radius, showing the profile drawable until the load
        // completes.
        Glide.with(this).load(room.cover).apply(new RequestOptions().transform(new RoundedCorners(20)))
                .placeholder(R.drawable.profile)
                .into(cover);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the picker keeps any earlier pick in coverFile.
        if(resultCode==RESULT_OK) {
            Uri imgUri = data.getData();
            extension = getFileExtension(this, imgUri);
            // The picker's output file is kept for upload, while the preview loads the returned
            // URI.
            coverFile = ImagePicker.Companion.getFile(data);

            Glide.with(this).load(imgUri)
                    .apply(new RequestOptions().transform(new RoundedCorners(20)))
                    .into(cover);
        }
    }
}
