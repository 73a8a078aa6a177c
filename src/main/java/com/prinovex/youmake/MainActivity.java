/*
 * Lets the user pick a filter and a mask from two horizontal lists, then hands the capture to the
 * device's camera app through an intent whose output is a FileProvider address. A returned photo
 * is decoded, the filter is stretched over all of it and the mask drawn as a centered square, and
 * the result is saved as a JPEG in the public Pictures folder and opened in PhotoActivity. A
 * returned video goes to VideoActivity unchanged. The chosen positions and captureFile are shared
 * between the click handlers and onActivityResult.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The capture screen. The device's camera app takes the picture or the video; the chosen filter
 * is then drawn over the whole picture and the chosen mask in its middle.
 */
public class MainActivity extends AppCompatActivity implements FilterViewAdaptor.ItemClickListener,
        MaskViewAdaptor.ItemClickListener {
    static final int REQUEST_PHOTO = 1;
    static final int REQUEST_VIDEO = 2;
    /**
     * Prefix of the asset addresses; asset() strips it again to get the path that AssetManager
     * opens.
     */
    static final String ASSETS = "file:///android_asset/";

    List<Data> filters = Arrays.asList(new Data(ASSETS + "filters/warm.png"), new Data(ASSETS + "filters/cool.png"));
    List<Data> masks = Arrays.asList(new Data(ASSETS + "masks/circle.png"), new Data(ASSETS + "masks/heart.png"));
    /**
     * -1 means nothing chosen, and onActivityResult then skips that layer; a click stores the list
     * position.
     */
    int filterIndex = -1;
    int maskIndex = -1;
    /**
     * The file the camera app writes to, set in capture and read back in onActivityResult.
     */
    File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView filterList = findViewById(R.id.filterList);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        FilterViewAdaptor filterAdaptor = new FilterViewAdaptor(this, filters);
        filterAdaptor.setClickListener(this);
        filterList.setAdapter(filterAdaptor);
        RecyclerView maskList = findViewById(R.id.maskList);
        maskList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        MaskViewAdaptor maskAdaptor = new MaskViewAdaptor(this, masks);
        maskAdaptor.setClickListener(this);
        maskList.setAdapter(maskAdaptor);

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(MainActivity.this, "click.wav");
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(MainActivity.this, "click.wav");
                capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_PHOTO);
            }
        });
        findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(MainActivity.this, "click.wav");
                capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO);
            }
        });
    }

    void capture(String action, String extension, int requestCode) {
        // a video is kept as recorded, so it goes straight to the public Pictures folder
        File dir = requestCode == REQUEST_VIDEO ? pictures() : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The millisecond time keeps file names apart between captures.
        captureFile = new File(dir, "capture_" + System.currentTimeMillis() + extension);
        // The authority must match a provider declared for the app with a path covering this
        // folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.prinovex.youmake.provider", captureFile);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write permission on this URI to store its result there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    // the public Pictures folder, where the gallery finds photos and videos
    File pictures() {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        return pictures;
    }

    @Override
    public void onItemClick(View view, int position) {
        UserService.playSound(this, "click.wav");
        filterIndex = position;
    }

    @Override
    public void onMaskClick(View view, int position) {
        UserService.playSound(this, "click.wav");
        maskIndex = position;
    }

    Bitmap asset(Data data) throws IOException {
        try (InputStream in = getAssets().open(data.imageURL.substring(ASSETS.length()))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result with no pending file, changes nothing.
        if (resultCode != RESULT_OK || captureFile == null)
            return;
        if (requestCode == REQUEST_VIDEO) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("path", captureFile.getAbsolutePath());
            startActivity(intent);
            return;
        }
        try {
            // A decoded bitmap may be immutable, so a mutable ARGB_8888 copy is made for the
            // Canvas to draw on.
            Bitmap photo = BitmapFactory.decodeFile(captureFile.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(photo);
            int w = photo.getWidth(), h = photo.getHeight();
            if (filterIndex >= 0)
                canvas.drawBitmap(asset(filters.get(filterIndex)), null, new Rect(0, 0, w, h), null);
            if (maskIndex >= 0) {
                // The mask is a square half the shorter side, centered: for 4000×3000 the side is
                // 1500 and the rectangle runs from (1250, 750) to (2750, 2250).
                int side = Math.min(w, h) / 2;
                canvas.drawBitmap(asset(masks.get(maskIndex)), null,
                        new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2), null);
            }
            // The result is a new file; the camera's own capture is left where it was written.
            File result = new File(pictures(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(result)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("path", result.getAbsolutePath());
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
