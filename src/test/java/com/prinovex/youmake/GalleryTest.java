/*
 * Tests for the post gallery, a profile's own timeline, the ratio_mode stored with a photo, and
 * the detail screen's view and like counters. The publish helper calls PostService.createPhoto
 * directly with blank cache-dir pictures of a chosen size. It then finds the new post's key by
 * matching the poster username to the name it passed. Grids and adaptors are read straight from
 * the started activities after the main looper is drained.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class GalleryTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    File picture(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The bitmap is left blank; only its width and height matter, since ratio_mode follows the
        // shape.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    String publish(String name, int width, int height) throws Exception {
        PostService.createPhoto(app, picture(name + ".jpg", width, height), picture(name + "_t.jpg", 64, 64), name, "");
        idle();
        Thread.sleep(5);
        Map<?, ?> posts = (Map<?, ?>) value("posts");
        // This scans every stored post and returns the key whose poster username equals name, or
        // null when none matches.
        for (Map.Entry<?, ?> e : posts.entrySet())
            if (name.equals(((Map<?, ?>) ((Map<?, ?>) e.getValue()).get("poster")).get("username")))
                return (String) e.getKey();
        return null;
    }

    @Test
    public void galleryShowsPostsNewestFirstAndTimelineOnlyMine() throws Exception {
        signUp("ann@example.com");
        String mine = publish("ann", 300, 400);
        signUp("bob@example.com");
        publish("bob", 300, 400);
        String bob = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Marking the app as already started keeps HomeActivity from signing out the restored
        // session, as HomeActivityTest's first-launch test shows.
        app.getSharedPreferences("APP_START", 0).edit().putBoolean("APP_START", true).commit();
        // Top tab index 2 is remembered, so Home opens on the gallery grid.
        app.getSharedPreferences("TOPNAV", 0).edit().putInt("index", 2).commit();
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));

        RecyclerView grid = home.findViewById(R.id.grid_view);
        HomeAdaptor adaptor = (HomeAdaptor) grid.getAdapter();
        assertEquals(2, adaptor.getItemCount());
        // Bob published last and comes first, so the grid is ordered newest first.
        assertEquals("bob", adaptor.posts.get(0).poster.username);
        assertEquals("ann", adaptor.posts.get(1).poster.username);
        assertNotEquals(mine, adaptor.posts.get(0).key);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = next(home);
        assertEquals(DetailPhoto.class.getName(), detail.getComponent().getClassName());
        // The clicked post travels to DetailPhoto as a Serializable extra with its key intact.
        assertEquals(adaptor.posts.get(0).key, ((Post) detail.getSerializableExtra("post")).key);

        ProfileActivity profile = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("USER_ID", bob));
        ((ViewGroup) profile.findViewById(R.id.nts_top)).getChildAt(1).performClick();
        idle();
        HomeAdaptor timeline = (HomeAdaptor) ((RecyclerView) profile.findViewById(R.id.grid_view)).getAdapter();
        assertEquals(1, timeline.getItemCount());
        assertEquals("bob", timeline.posts.get(0).poster.username);
    }

    @Test
    public void ratioModeFollowsThePictureShape() throws Exception {
        signUp("ann@example.com");
        // A 300 × 300 picture gives 2, 300 × 400 gives 1, and 300 × 600 gives 0.
        assertEquals(2L, value("posts/" + publish("square", 300, 300) + "/ratio_mode"));
        assertEquals(1L, value("posts/" + publish("portrait", 300, 400) + "/ratio_mode"));
        assertEquals(0L, value("posts/" + publish("tall", 300, 600) + "/ratio_mode"));
    }

    @Test
    public void detailCountsAViewAndALikeTogglesBack() throws Exception {
        signUp("ann@example.com");
        String key = publish("ann", 300, 300);
        Post post = new Post();
        post.key = key;
        post.image_url = (String) value("posts/" + key + "/image_url");
        post.media_type = 0L;
        DetailPhoto detail = start(DetailPhoto.class, new Intent(app, DetailPhoto.class).putExtra("post", post));
        // Opening the detail screen raises views_count from nothing to 1 and shows it.
        assertEquals(1L, value("posts/" + key + "/views_count"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.views)).getText().toString());

        // The first tap likes the post (count 1) and the second unlikes it, bringing the stored
        // and shown counts back to 0.
        detail.findViewById(R.id.love).performClick();
        idle();
        assertEquals(1L, value("posts/" + key + "/like_count"));
        assertTrue(detail.post.isLiked);
        detail.findViewById(R.id.love).performClick();
        idle();
        assertEquals(0L, value("posts/" + key + "/like_count"));
        assertFalse(detail.post.isLiked);
        assertEquals("0", ((TextView) detail.findViewById(R.id.like)).getText().toString());
    }
}
