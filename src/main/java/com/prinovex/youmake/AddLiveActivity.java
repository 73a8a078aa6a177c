/*
 * Screen where the user names a live broadcast, picks a square cover image and starts the stream.
 * Tapping start checks that both a name and a cover exist, then uploads the cover through
 * UserService with this activity registered as upload delegate. onUploadFinish then creates the
 * room from the returned download path, saves a flag in preferences, closes this screen and opens
 * LiveActivity. The picked image arrives through onActivityResult and sets coverFile, which the
 * start check depends on. While alive, the activity is also UserService's pool delegate and keeps
 * the pool id it is given.
 */
package com.prinovex.youmake;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

public class AddLiveActivity extends Activity implements PoolCallback, UploadCallback, View.OnTouchListener {
    public AddLiveActivity() {
    }
    
    ImageButton closeBt, changeBt, startBt;
    ImageView cover;
    TextView roomName;
    
    /**
     * Stays null until UserService calls onGetPool while this activity is the pool delegate.
     */
    String poolId;
    /**
     * Extension of the last picked image, taken from getFileExtension; it starts empty and is not
     * part of the upload name.
     */
    String extension = "";
    /**
     * Null until an image is picked; the start button uploads only when this is set and the room
     * name is non-empty.
     */
    File coverFile = null;

    /**
     * Non-cancellable spinner built in onCreate; shown on start, then dismissed when a check fails
     * or when the upload finishes.
     */
    KProgressHUD hud;
    
    
    /**
     * Called by UserService when the cover upload ends, with the stored image's download path. It
     * clears the upload delegate so no further upload result is routed here, records the path,
     * creates the room and hides the spinner. The screen steps are posted with runOnUiThread so
     * they run on the main thread whichever thread delivers the callback.
     */
    @Override
    public void onUploadFinish(String downPath) {
        UserService.uploadDelegate = null;
        UserService.downPath = downPath;
        createRoom(downPath);
        
        hud.dismiss();
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Close finishes this screen, then startLive launches LiveActivity; finish only
                // schedules destruction, so the activity can still start another one here.
                UserService.roomName = roomName.getText().toString();
                
                Close();
                startLive();
            }
        });
        
    }
    
    /**
     * Requires a signed-in Firebase user. The upload is named "<uid>_<room name>", so uid "u42"
     * and room "Jam" give "u42_Jam". The delegate is set before uploadThumb starts so the finish
     * callback finds it registered.
     */
    void upload() {
        String filename = FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + roomName.getText().toString();
        
        UserService.uploadDelegate = this;
        UserService.uploadThumb(coverFile, filename);
    }
    
    /**
     * Scales by densityDpi over the 160-dpi baseline: at 480 dpi, 80 dp gives 80 × 3 = 240 px.
     */
    public float convertDpToPixel(float dp){
        return dp * ( (float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT );
    }
    
    /**
     * Makes the cover a square as wide as the screen less 80 dp, and places the change button 78
     * dp in from the right edge through its left margin. On a 1080-px, 480-dpi screen the cover is
     * 1080 − 240 = 840 px square and the margin is 1080 − 234 = 846 px. Both casts require the
     * views to sit in a RelativeLayout.
     */
    void initUI() {
        float cover_width = (getResources().getDisplayMetrics().widthPixels) - convertDpToPixel(80);
        float screen_width = getResources().getDisplayMetrics().widthPixels;
        
        RelativeLayout.LayoutParams cover_params = (RelativeLayout.LayoutParams) cover.getLayoutParams();
        RelativeLayout.LayoutParams change_params = (RelativeLayout.LayoutParams) changeBt.getLayoutParams();
        
        cover_params.width = (int)cover_width;
        cover_params.height = (int)cover_width;
        
        change_params.leftMargin = (int)screen_width - (int)convertDpToPixel(78);
        
        cover.setLayoutParams(cover_params);
        changeBt.setLayoutParams(change_params);
    }
    
    /**
     * Binds the views, shows the default cover, registers for pool callbacks, builds the spinner
     * and wires the clicks; initUI runs last because it needs the bound views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_live);
        
        closeBt = findViewById(R.id.prev);
        changeBt = findViewById(R.id.change);
        cover = findViewById(R.id.coverImg);
        roomName = findViewById(R.id.room_name);
        startBt = findViewById(R.id.start);
        
        RequestOptions requestOptions = new RequestOptions();
        // transform returns the options to apply, so the result is reassigned; corners are rounded
        // by 10 px.
        requestOptions = requestOptions.transform(new RoundedCorners(10));
    
        Glide.with(this).load(R.drawable.cover2).apply(requestOptions)
                .placeholder(R.drawable.cover2).into(cover);
        
        // Replaces any earlier pool delegate; onDestroy clears it only if this activity still
        // holds it.
        UserService.poolDelegate = this;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Preparing live broadcast ...")
                .setCancellable(false)
                .setAnimationSpeed(2);
    
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    
                UserService.playSound(AddLiveActivity.this, "click.wav");
                Close();
            }
        });
    
        changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(AddLiveActivity.this, "click.wav");
                viewImagePicker();
            }
        });
    
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(AddLiveActivity.this, "click.wav");
                viewImagePicker();
            }
        });
        
        // The spinner is shown at once, and the four branches below cover every mix of cover
        // present or absent and name empty or not. Only when both are present does the upload
        // start with the spinner left up; each other case hides it and says what is missing.
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(AddLiveActivity.this, "click.wav");
    
                hud.show();
                
                if ( coverFile != null && roomName.getText().toString().length() > 0 ) {
                    upload();
                }
                else if ( coverFile == null && roomName.getText().toString().length() > 0)  {
                    hud.dismiss();
                    int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);
    
                    new MaterialDialog.Builder(AddLiveActivity.this)
                            .title("Information")
                            .content("Please set the cover image.")
                            .positiveText("OK")
                            .titleColor(Color.BLACK)
                            .contentColor(colorPrimary)
                            .backgroundColor(Color.WHITE)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .show();
                }
                else if ( coverFile == null && roomName.getText().toString().length() == 0)  {
                    hud.dismiss();
                    int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);
    
                    new MaterialDialog.Builder(AddLiveActivity.this)
                            .title("Information")
                            .content("You need to set the broadcast name and cover image.")
                            .positiveText("OK")
                            .titleColor(Color.BLACK)
                            .contentColor(colorPrimary)
                            .backgroundColor(Color.WHITE)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .show();
                }
                else if ( coverFile != null && roomName.getText().toString().length() == 0)  {
                    hud.dismiss();
                    int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);
    
                    new MaterialDialog.Builder(AddLiveActivity.this)
                            .title("Information")
                            .content("You must set the broadcast room name.")
                            .positiveText("OK")
                            .titleColor(Color.BLACK)
                            .contentColor(colorPrimary)
                            .backgroundColor(Color.WHITE)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .show();
                }
            }
        });
    
        initUI();
    }
    
    /**
     * Left empty so the back key does nothing; the screen is left only through the close button or
     * after a finished upload.
     */
    @Override
    public void onBackPressed() {
    }
    
    /**
     * requestCode is not checked, so any RESULT_OK result is read as the picker's. The picked file
     * becomes coverFile and is previewed; a cancelled pick leaves the earlier cover and file as
     * they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if ( resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            
            extension = getFileExtension(this, fileUri);
            coverFile = ImagePicker.Companion.getFile(data);
            ImagePicker.Companion.getFilePath(data);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transform(new RoundedCorners(10));
            
            
            Glide.with(this).load(fileUri).apply(requestOptions).placeholder(R.drawable.cover2)
                 .into(cover);
        }
    }
    
    /**
     * Creates the room from the typed name, the user id, the cover's download path and the country
     * of the app's current locale, e.g. "US" for en_US. It then sets the MY_ROOM boolean in the
     * MY_ROOM preferences; commit writes it synchronously before returning.
     */
    void createRoom(String downPath) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String country = getResources().getConfiguration().locale.getCountry();
    
        UserService.createRoom(roomName.getText().toString(), uid, downPath, country);
        
        SharedPreferences sharedPreferences = getSharedPreferences("MY_ROOM", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        editor.putBoolean("MY_ROOM", true);
        editor.commit();
    }
    
    /**
     * Returns the SIM's ISO country upper-cased, e.g. "us" becomes "US".
     */
    public String getCurrentCountry(){
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase();
    }
    
    /**
     * Opens the picker for a square crop, compressed to about 1024 KB and scaled to at most 256 ×
     * 256 px; the choice comes back through onActivityResult.
     */
    void viewImagePicker() {
        ImagePicker.Companion.with(this)
                .cropSquare()
                .compress(1024)
                .maxResultSize(256, 256)
                .start();
    }
    
    /**
     * Sends the current user as both userID and publisherID with StartLive true; channelID is
     * whatever UserService.channelId holds once createRoom has run.
     */
    void startLive() {
        Intent intent = new Intent(this, LiveActivity.class);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        
        intent.putExtra("channelID", UserService.channelId);
        intent.putExtra("userID", auth.getCurrentUser().getUid());
        intent.putExtra("publisherID", auth.getCurrentUser().getUid());
        intent.putExtra("channelName", roomName.getText().toString() );
        intent.putExtra("StartLive", true);
        
        startActivity(intent);
        
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    /**
     * Expects a URI that has a scheme. For content URIs the extension comes from the resolver's
     * MIME type, so image/jpeg gives "jpg"; other URIs take it from the path's suffix.
     */
    public String getFileExtension(Context context, Uri uri) {
        String extension;
        
        //Check uri format to avoid null
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            
        }
        
        return extension;
    }
    
    /**
     * Finishes the activity and replaces the default exit animation with a fade.
     */
    void Close() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    /**
     * Maps the SIM's ISO country to its calling code with libphonenumber, e.g. "US" gives 1; an
     * unknown region gives 0.
     */
    public int getCurrentCountryCode(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso().toUpperCase();
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return phoneUtil.getCountryCodeForRegion(countryCode);
        
    }
    
    @Override
    public void onGetPool(String poolId) {
        this.poolId = poolId;
    }

    /**
     * Clears the shared delegate only if it still points here, so a screen that registered since
     * is not cut off.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UserService.poolDelegate == this)
            UserService.poolDelegate = null;
    }
    
    /**
     * Passes the touch on to the activity's own onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
