/*
 * Robolectric tests for capturing, saving, sharing and publishing photos and videos.
 * MainActivity's camera launches are driven by answering its for-result intents, and the resulting
 * PhotoActivity or VideoActivity is then started with the intent it emitted. Uploads finish off
 * the main thread, so awaitPost and spinnerGone alternate draining the main looper with short
 * sleeps until the database or dialog shows the outcome. Database reads and writes go through
 * AppTestBase's value and put helpers.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class CameraTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the public Pictures folder; tests compare saved and recorded files' parent
     * directories against it.
     */
    final File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");

    /** A white picture in the public Pictures folder, where the capture screen puts photos. */
    File shot(String name) throws Exception {
        // mkdirs simply returns false when the folder already exists, so calling shot twice in one
        // test is harmless.
        pictures.mkdirs();
        return shot(new File(pictures, name));
    }

    File shot(File file) throws Exception {
        // A uniform white picture makes anything the app draws over it easy to tell from the
        // background by pixel colour.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the background upload has written a post. */
    Map<?, ?> awaitPost() throws Exception {
        // This makes up to 100 rounds of 50 ms, roughly five seconds, before giving up with null.
        // Each sleep lets the background work advance, and each idle runs the callbacks it posted
        // to the main looper.
        for (int i = 0; i < 100; i++) {
            idle();
            Map<?, ?> posts = (Map<?, ?>) value("posts");
            // This returns the first stored post; each caller publishes exactly one.
            if (posts != null) return (Map<?, ?>) posts.values().iterator().next();
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoResultOpensPhotoActivityOnAPictureWithTheMask() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((RecyclerView) main.findViewById(R.id.maskList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        main.findViewById(R.id.picture).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output location handed to the camera must be a content Uri, not a file Uri.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        // This writes the picture into the file the activity gave the camera, doing the camera
        // app's part.
        File taken = shot(main.captureFile);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent photo = next(main);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        Bitmap result = BitmapFactory.decodeFile(photo.getStringExtra("path"));
        int centre = result.getPixel(100, 100);
        // The blue channel (low byte) must be under 0x80 and red (bits 16 to 23) over 0xC0. That
        // means the mask turned the white centre reddish. The hex value is printed if the check
        // fails.
        assertTrue(Integer.toHexString(centre), (centre & 0xFF) < 0x80 && ((centre >> 16) & 0xFF) > 0xC0);
        // OR-ing 0x0F0F0F ignores the low four bits of each channel, so JPEG noise passes while
        // the corner must stay near white.
        assertEquals(0xFFFFFFFF, result.getPixel(5, 5) | 0x0F0F0F);
        assertTrue(taken.exists());

        PhotoActivity shown = start(PhotoActivity.class, photo);
        // Saving and then closing keeps the file in Pictures. Compare the share test, where an
        // unsaved photo is deleted on close.
        shown.findViewById(R.id.save).performClick();
        shown.findViewById(R.id.prev).performClick();
        File saved = new File(photo.getStringExtra("path"));
        assertEquals(pictures, saved.getParentFile());
        assertTrue(saved.exists());
    }

    @Test
    public void publishingAPhotoStoresAPostAndCloses() throws Exception {
        // Publishing needs a signed-in user; the poster's stored username is the sign-up e-mail.
        String ann = signUp("ann@example.com");
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class).putExtra("path", shot("p.jpg").getPath())).setup();
        PhotoActivity photo = controller.get();
        photo.findViewById(R.id.publish).performClick();
        Map<?, ?> post = awaitPost();
        // A photo post has media_type 0; the video test expects 1.
        assertEquals(0L, post.get("media_type"));
        assertEquals("ann@example.com", ((Map<?, ?>) post.get("poster")).get("username"));
        assertTrue(photo.isFinishing());

        // once the screen is gone, a change to the user publishes nothing more
        controller.pause().stop().destroy();
        put("users/" + ann + "/likes", 1);
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(1, ((Map<?, ?>) value("posts")).size());
    }

    /** Runs the main looper until the upload's spinner has come and gone. */
    static boolean spinnerGone() throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            android.app.Dialog hud = ShadowDialog.getLatestDialog();
            // This requires that the dialog was shown, so it is non-null, and then dismissed, so
            // it is not showing.
            if (hud != null && !hud.isShowing()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void aPublishThatCannotBeMadeEndsTheWaitAndSaysSo() throws Exception {
        signUp("ann@example.com");
        // no Pictures folder yet for the photo's thumbnail
        File elsewhere = shot(new File(app.getCacheDir(), "p.jpg"));
        PhotoActivity photo = start(PhotoActivity.class, new Intent(app, PhotoActivity.class).putExtra("path", elsewhere.getPath()));
        photo.findViewById(R.id.publish).performClick();
        // A failed publish must still dismiss the spinner and report the failure with a toast.
        assertTrue(spinnerGone());
        assertEquals("Publishing failed.", ShadowToast.getTextOfLatestToast());

        // a video that gives no frame for its thumbnail
        VideoActivity video = start(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("path", shot("v.mp4").getPath()));
        video.findViewById(R.id.publish).performClick();
        assertTrue(spinnerGone());
        assertNull(value("posts"));
        assertFalse(video.isFinishing());
    }

    @Test
    public void publishingAVideoStoresAVideoPost() throws Exception {
        signUp("ann@example.com");
        File video = shot("v.mp4");
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // The metadata is keyed by the file's path, so the activity's retriever for this file sees
        // a 200 × 200, 1000 ms clip.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "200");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Frame times are in microseconds: 500,000 µs is 0.5 s, halfway through the 1000 ms
        // duration.
        ShadowMediaMetadataRetriever.addFrame(source, 500_000, frame);
        VideoActivity activity = start(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("path", video.getPath()));
        activity.findViewById(R.id.publish).performClick();
        Map<?, ?> post = awaitPost();
        assertEquals(1L, post.get("media_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsAContentUriAndAnUnsavedPhotoGoesOnCloseAndARecordedVideoIsPublic() throws Exception {
        File shot = shot("s.jpg");
        PhotoActivity photo = start(PhotoActivity.class, new Intent(app, PhotoActivity.class).putExtra("path", shot.getPath()));
        photo.findViewById(R.id.share).performClick();
        // Share opens a chooser; the actual send intent travels inside its EXTRA_INTENT.
        Intent send = next(photo).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority must be the FileProvider authority declared for this package for the Uri
        // to resolve.
        assertEquals("com.prinovex.youmake.provider", stream.getAuthority());
        photo.findViewById(R.id.prev).performClick();
        // The photo was never saved, so closing the screen deletes it.
        assertFalse(shot.exists());

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.video).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // Any bytes will do for the recording here; later they are only checked by length through
        // the shared Uri.
        shot(main.captureFile);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent recorded = next(main);
        File video = new File(recorded.getStringExtra("path"));
        // Recorded videos are written to the public Pictures folder rather than app storage.
        assertEquals(pictures, video.getParentFile());
        VideoActivity clip = start(VideoActivity.class, recorded);
        clip.findViewById(R.id.save).performClick();
        // Saving broadcasts a media-scan request carrying the video's file Uri; it is the first
        // broadcast in this test.
        Intent scan = shadowOf((android.app.Application) app).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(video), scan.getData());
        clip.findViewById(R.id.share).performClick();
        Intent sendVideo = next(clip).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", sendVideo.getType());
        // Reading the shared content Uri back through the resolver must yield the whole file,
        // proving the provider maps to the recorded video.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(sendVideo.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void publishingWhileSignedOutOpensSignIn() throws Exception {
        // No one is signed up here, so publishing redirects to sign-in instead of uploading.
        PhotoActivity photo = start(PhotoActivity.class, new Intent(app, PhotoActivity.class).putExtra("path", shot("o.jpg").getPath()));
        photo.findViewById(R.id.publish).performClick();
        assertEquals(LoginActivity.class.getName(), next(photo).getComponent().getClassName());
    }
}
