/*
 * Robolectric tests create, show, edit and delete the signed-in user's own room. AddLiveActivity
 * is driven through its validation dialogs and a picked picture, ending in a LiveActivity start.
 * The other tests create the room directly with UserService.createRoom, read the new key from
 * UserService.channelId and pass it as the CHANNEL_ID extra. Dialog texts come from the latest
 * MaterialDialog and stored values from value() after idle().
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class MyRoomTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    /** What the system's picker returns: a picture file. */
    static Intent pickedPicture(Context c, int width, int height) throws Exception {
        // Writes a solid PNG of the given size to the cache directory and returns it as a file
        // Uri; the size in the name keeps different sizes in separate files.
        File file = new File(c.getCacheDir(), "picked_" + width + "x" + height + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    static String dialogText() {
        // The cast fails if the latest dialog is not a MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void createRoomAsksForWhatIsMissingThenGoesLive() throws Exception {
        String me = signUp("me@example.com");
        AddLiveActivity add = start(AddLiveActivity.class, new Intent(app, AddLiveActivity.class));
        // With neither name nor cover, the message asks for both.
        add.findViewById(R.id.start).performClick();
        idle();
        assertEquals("You need to set the broadcast name and cover image.", dialogText());

        ((EditText) add.findViewById(R.id.room_name)).setText("My show");
        // Name alone: only the cover is asked for.
        add.findViewById(R.id.start).performClick();
        idle();
        assertEquals("Please set the cover image.", dialogText());

        // Change opens the system content picker; answering it with a 400x300 picture sets the
        // cover.
        add.findViewById(R.id.change).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, pickedPicture(app, 400, 300));
        ((EditText) add.findViewById(R.id.room_name)).setText("");
        add.findViewById(R.id.start).performClick();
        idle();
        assertEquals("You must set the broadcast room name.", dialogText());

        ((EditText) add.findViewById(R.id.room_name)).setText("My show");
        add.findViewById(R.id.start).performClick();
        idle();
        // The new room's key is found through users/<me>/room.
        String key = (String) value("users/" + me + "/room");
        Map<?, ?> room = (Map<?, ?>) value("rooms/" + key);
        assertEquals("My show", room.get("channel"));
        // The stored cover parses as a Uri whose path is an existing file.
        assertTrue(new File(Uri.parse((String) room.get("cover")).getPath()).exists());
        assertTrue(app.getSharedPreferences("MY_ROOM", 0).getBoolean("MY_ROOM", false));
        Intent live = next(add);
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The started LiveActivity broadcasts at once and opens the new room.
        assertTrue(live.getBooleanExtra("StartLive", false));
        assertEquals(key, live.getStringExtra("channelID"));
    }

    /**
     * Creates the room through UserService and idles so the write and UserService.channelId are
     * set before the screen starts.
     */
    MyLiveListActivity myRoom(String me) {
        UserService.createRoom("Mine", me, "file:///cover.png", "US");
        idle();
        Intent intent = new Intent(app, MyLiveListActivity.class);
        intent.putExtra("CHANNEL_ID", UserService.channelId);
        return start(MyLiveListActivity.class, intent);
    }

    @Test
    public void myRoomShowsOnlyItsOwnRoomAndOpensEditAndGoLive() {
        String me = signUp("me@example.com");
        put("rooms/ann", HomeActivityTest.room("ann", "Ann's Garden Talk", 1));
        // Another user's room is opened first, and changed while my screens are open below, yet
        // title and saved name stay "Mine".
        start(LiveActivity.class, LiveRoomTest.roomIntent(app, "ann", me, "ann", false));
        MyLiveListActivity mine = myRoom(me);
        put("rooms/ann/likes", 4);
        assertEquals("Mine", ((TextView) mine.findViewById(R.id.live_title)).getText().toString());
        assertTrue(mine.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof VodFragment);
        // Two vods stored under me appear as two rows in the vod list.
        put("users/" + me + "/vods/v1", VodProfileTest.vod(me, 1000L));
        put("users/" + me + "/vods/v2", VodProfileTest.vod(me, 2000L));
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.vodList)).getAdapter().getItemCount());

        mine.findViewById(R.id.Change).performClick();
        Intent edit = next(mine);
        assertEquals(EditMyLiveActivity.class.getName(), edit.getComponent().getClassName());
        // Edit receives the same channel id the room screen holds.
        assertEquals(mine.channelID, edit.getStringExtra("CHANNEL_ID"));
        EditMyLiveActivity editing = start(EditMyLiveActivity.class, edit);
        put("rooms/ann/likes", 5);
        editing.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Mine", value("rooms/" + mine.channelID + "/channel"));

        mine.findViewById(R.id.start).performClick();
        Intent live = next(mine);
        // Go live starts LiveActivity broadcasting my room, with me as publisher.
        assertTrue(live.getBooleanExtra("StartLive", false));
        assertEquals("Mine", live.getStringExtra("channelName"));
        assertEquals(me, live.getStringExtra("publisherID"));
    }

    @Test
    public void editSavesANewTitle() {
        String me = signUp("me@example.com");
        UserService.createRoom("Mine", me, "file:///cover.png", "US");
        idle();
        Intent intent = new Intent(app, EditMyLiveActivity.class);
        intent.putExtra("CHANNEL_ID", UserService.channelId);
        EditMyLiveActivity edit = start(EditMyLiveActivity.class, intent);
        EditText title = edit.findViewById(R.id.room_name);
        // The edit field is filled with the stored title.
        assertEquals("Mine", title.getText().toString());

        title.setText("");
        edit.findViewById(R.id.save).performClick();
        idle();
        // An empty title is refused with this dialog and nothing is saved.
        assertEquals("You have to set the Live Broadcasting Title.", dialogText());

        title.setText("Renamed");
        edit.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Renamed", value("rooms/" + UserService.channelId + "/channel"));
        // Saving a valid title stores it and closes the screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deleteRemovesTheRoomAndClearsMyRoom() {
        String me = signUp("me@example.com");
        // MY_ROOM is set first so the later read shows delete changing it.
        app.getSharedPreferences("MY_ROOM", 0).edit().putBoolean("MY_ROOM", true).commit();
        MyLiveListActivity mine = myRoom(me);
        mine.findViewById(R.id.delete).performClick();
        idle();
        assertNull(value("rooms/" + mine.channelID));
        assertNull(value("users/" + me + "/room"));
        // The default here is true, so this passes only if MY_ROOM is stored as false, not merely
        // removed.
        assertFalse(app.getSharedPreferences("MY_ROOM", 0).getBoolean("MY_ROOM", true));
        assertTrue(mine.isFinishing());
    }
}
