/*
 * Lets the user change their display name and profile image. The starting name, user id and image
 * path come from the NAME, USER_ID and IMAGE_PATH extras. Picking an image sets selectedProfile.
 * save then takes one of two paths. With a new image, it uploads through UserService.uploadThumb,
 * and onUploadFinish saves the image path and name together. Otherwise it calls updateProfileName
 * and closes at once.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

public class EditProfileActivity extends AppCompatActivity implements UploadCallback{
    EditText name;
    ImageView profileImg;
    Button changeBt;
    ImageView saveBt;
    ImageButton closeBt;
    KProgressHUD hud;
    String userID;
    /**
     * Null until a successful pick in onActivityResult; save uses it to choose between the upload
     * path and the name-only path.
     */
    File selectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        name = findViewById(R.id.name);
        profileImg = findViewById(R.id.profileImg);
        changeBt = findViewById(R.id.change);
        saveBt = findViewById(R.id.save);
        closeBt = findViewById(R.id.prev);

        // The HUD can't be cancelled; it is dismissed by the name-only path in save or by
        // onUploadFinish.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Changing profile data ...")
                .setCancellable(false)
                .setAnimationSpeed(2);

        Intent intent = getIntent();
        String _name = intent.getStringExtra("NAME");
        userID = intent.getStringExtra("USER_ID");
        String imgPath = intent.getStringExtra("IMAGE_PATH");

        name.setText(_name);
        // Shows the current image circle-cropped, with the profile drawable in place until it
        // loads.
        Glide.with(this).load(imgPath).placeholder(R.drawable.profile).apply(new RequestOptions().circleCrop()).into(profileImg);

        changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(EditProfileActivity.this, "click.wav");
                viewImagePicker();
            }
        });
        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(EditProfileActivity.this, "click.wav");
                save();
            }
        });
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(EditProfileActivity.this, "click.wav");
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    void save(){
        hud.show();
        // With a new image, the name is saved only after the upload ends, together with the image
        // path. Otherwise updateProfileName saves the name alone.
        if (selectedProfile != null){
            UserService.uploadDelegate = this;
            // The upload is named by userID alone, so each new image for a user gets the same
            // name.
            UserService.uploadThumb(selectedProfile, userID);
        }
        else {
            UserService.updateProfileName(userID, name.getText().toString());
            hud.dismiss();
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    void viewImagePicker(){
        ImagePicker.Companion.with(this)
                .cropSquare()
                .compress(1024)
                .maxResultSize(256, 256)
                .start();
    }

    /**
     * Empty body: back presses are ignored, so the screen closes only through the close button or
     * a save.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the picker keeps any earlier pick.
        if(resultCode==RESULT_OK) {
            Uri imgUri = data.getData();
            selectedProfile = ImagePicker.Companion.getFile(data);

            Glide.with(this).load(imgUri)
                    .placeholder(R.drawable.profile)
                    .apply(new RequestOptions().circleCrop())
                    .into(profileImg);
        }
    }

    /**
     * Runs after uploadThumb completes. It clears the upload delegate, saves the uploaded path
     * with the current name, and closes the screen.
     */
    @Override
    public void onUploadFinish(String imagePath) {
        hud.dismiss();
        UserService.uploadDelegate = null;
        UserService.updateProfile(userID, imagePath, name.getText().toString());
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
