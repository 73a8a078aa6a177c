/*
 * Shows an image passed in by file path and lets the user save it to the gallery, share it, or
 * publish it. Publishing runs as a chain of callbacks. The publish button fetches the signed-in
 * user's profile through UserService, and onUserInfoFinish shows the spinner and starts
 * publishTask. That task writes a 512-pixel-wide thumbnail and hands both files to PostService,
 * and onFinish closes the screen once PostService reports back. Both services reach this activity
 * through static delegate fields, which are set just before each request and cleared in onDestroy;
 * the close button deletes the image file unless it was saved.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoActivity extends AppCompatActivity implements LoadingCallback, UsersCallback {
    File baseFile;
    File imgFile;
    String imagePath;
    /**
     * Set by the save button and read by Close: once true, the image file is kept when the screen
     * closes.
     */
    boolean saved = false;

    ImageView photo;
    ImageButton closeBt, saveBt, shareBt;
    ImageView publishBt;

    KProgressHUD hud;
    publishTask task;
    /**
     * Empty until onUserInfoFinish copies the user's name and profile URL; publishTask passes them
     * on to createPhoto.
     */
    String name = "", profile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        photo = (ImageView)findViewById(R.id.photo);
        closeBt = (ImageButton)findViewById(R.id.prev);
        saveBt = (ImageButton)findViewById(R.id.save);
        shareBt = (ImageButton)findViewById(R.id.share);
        publishBt = (ImageView) findViewById(R.id.publish);

        // The spinner cannot be cancelled and the back key is ignored, so it stays up until
        // onFinish, or a failed thumbnail, dismisses it.
        hud = KProgressHUD.create(PhotoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Uploading ...")
                .setCancellable(false)
                .setAnimationSpeed(2);

        // Path of the image to show; imgFile is built from it, and new File throws
        // NullPointerException if the extra is absent.
        imagePath = getIntent().getStringExtra("path");

        // Resets the stored SUB_COUNT value to 0 every time this screen is created; commit writes
        // synchronously before onCreate continues.
        SharedPreferences user_data = getSharedPreferences("SUB_COUNT", MODE_PRIVATE);
        SharedPreferences.Editor edit = user_data.edit();
        edit.putInt("SUB_COUNT", 0);
        edit.commit();

        imgFile = new  File(imagePath);


        Glide.with(PhotoActivity.this).load(imgFile).into(photo);


        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(PhotoActivity.this, "click.wav");
                Close();
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(PhotoActivity.this, "click.wav");
                // No copy is made: the file already sits at imagePath, and the scan only asks the
                // media store to index it so gallery apps list it.
                MediaScannerConnection.scanFile(
                        PhotoActivity.this,
                        new String[]{imgFile .toString() },
                        null,
                        null);
                saved = true;

                Toast.makeText(PhotoActivity.this, getResources().getString(R.string.screenshot_saved), Toast.LENGTH_SHORT).show();

            }
        });

        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(PhotoActivity.this, "click.wav");
                // Shares through the FileProvider so the receiving app gets a content URI rather
                // than a raw file path.
                createInstagramIntent(imgFile.toString());
            }
        });

        publishBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser cur_user = FirebaseAuth.getInstance().getCurrentUser();

                // A signed-out user is sent to LoginActivity with the publish flag set instead of
                // publishing from here.
                if(cur_user != null) {
                    getUser(cur_user.getUid());
                } else {
                    Intent intent = new Intent(PhotoActivity.this, LoginActivity.class);
                    intent.putExtra("publish", true);
                    startActivity(intent);
                }

            }
        });
    }

    void getUser(String pid) {
        // The delegate is a static field, so it must point here before the request is made.
        // Otherwise onUserInfoFinish would not reach this screen.
        UserService.userInfoDelegate = PhotoActivity.this;
        UserService.getUserInfo(pid);
    }

    @Override
    public void onUserInfoFinish(User user) {
        // The spinner appears only once the profile has arrived, so nothing is shown while the
        // user info request is pending.
        hud.show();
        name = user.username;
        profile = user.profile_url;
        publish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The user listener outlives this screen: a later change must not publish again.
        if (PostService.loadingDelegate == this)
            PostService.loadingDelegate = null;
        if (UserService.userInfoDelegate == this)
            UserService.userInfoDelegate = null;
    }

    void Close() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Removes the image file after the screen closes, unless it was saved.
        if (!saved)
            imgFile.delete();
    }

    /**
     * Each call makes a new task, because an AsyncTask instance can execute only once; the new
     * task also gets its own timestamped thumbnail path.
     */
    public void publish() {
        task = new publishTask();
        task.execute();
    }

    private void createInstagramIntent(String mediaPath){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File media = new File(mediaPath);
        // The authority string must match a FileProvider registered for the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.prinovex.youmake.provider", media);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Renders v into a new ARGB_8888 bitmap, drawing the background first and then the view
     * itself. The bitmap takes its size from the view's measured width and height, not from the
     * width and height arguments, which only set the layout bounds. A view that was never measured
     * gives a zero size, which createBitmap rejects.
     */
    public Bitmap createBitmapFromView(View v, int width, int height) {
        v.layout(0, 0, width, height);

        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        v.draw(canvas);

        return returnedBitmap;
    }


    public class publishTask extends AsyncTask<String, Boolean, Boolean> {

        String root = Environment.getExternalStorageDirectory().toString();
        /**
         * Fixed when the task object is built, as root + "/Pictures/" + the current milliseconds +
         * "_t.jpg", so each task writes its own file.
         */
        final String thumbPath =root + "/Pictures/"+  System.currentTimeMillis() +"_t.jpg";
        FileOutputStream fos;
        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The thumbnail is 512 pixels wide and keeps the aspect ratio by integer division: a
            // 1080x1920 image gives 1920*512/1080 = 910, and extractThumbnail scales and
            // center-crops to 512x910.
            Bitmap b = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            int width = b.getWidth();
            int height = b.getHeight();
            int newHeight = height * 512 / width;
            Bitmap thumb = ThumbnailUtils.extractThumbnail(b, 512, newHeight);

            try {
                fos = new FileOutputStream(thumbPath);
                // Quality 100 is the encoder's highest JPEG setting; an IOException while opening,
                // writing or closing returns false before any upload starts.
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            }catch (IOException ex) {
                return false;
            }

            File thumbFile = new File(thumbPath);

            // Set before createPhoto so the upload's finish callback lands on this activity.
            PostService.loadingDelegate = PhotoActivity.this;
            // Returning true only means the thumbnail was written and the upload was handed off;
            // its completion arrives later through onFinish.
            PostService.createPhoto(PhotoActivity.this, imgFile, thumbFile, name, profile);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // No thumbnail, no upload: the spinner goes and the user is told.
            if (!res) {
                hud.dismiss();
                Toast.makeText(PhotoActivity.this, "Publishing failed.", Toast.LENGTH_SHORT).show();
            }

        }
    }



    /**
     * Back is swallowed; the screen closes only through the close button or onFinish.
     */
    @Override
    public void onBackPressed() {
    }



    /**
     * Reached through PostService.loadingDelegate after createPhoto completes. Unlike Close, it
     * finishes without deleting the image file.
     */
    @Override
    public void onFinish() {
        hud.dismiss();
        UserService.isInvalidate = true;
        finish();
    }
}
