/*
 * Robolectric tests of the video list, the player, the profile screen and the profile editor. Each
 * test signs up a user, seeds records with put, starts an activity with start, and then clicks
 * views and checks what is shown or what value reads back. idle is called between an action and
 * the checks that depend on it. The helpers vod and player share the "room-" prefix, so a record's
 * channelID and the player's channel extra agree for the same publisher.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class VodProfileTest extends AppTestBase {
    /**
     * The application context Robolectric built for this test, used for intents and shared
     * preferences.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * For publisher "p2" the record gets the name "p2 name" and the channelID "room-p2", and likes
     * start at 0.
     */
    static Map<String, Object> vod(String publisher, long timestamp) {
        Map<String, Object> vod = new HashMap<>();
        vod.put("publisher", publisher);
        vod.put("name", publisher + " name");
        vod.put("channelID", "room-" + publisher);
        vod.put("country", "US");
        vod.put("likes", 0);
        vod.put("timestamp", timestamp);
        vod.put("thumb", "");
        return vod;
    }

    /**
     * Starts the player with the three extras it reads; the channel is formed the same way as in
     * vod.
     */
    PlayerActivity player(String vodKey, String publisher) {
        Intent intent = new Intent(app, PlayerActivity.class);
        intent.putExtra("player_path", vodKey);
        intent.putExtra("channel", "room-" + publisher);
        intent.putExtra("publisher", publisher);
        return start(PlayerActivity.class, intent);
    }

    /**
     * Timestamps 1, 3 and 2 million ms are stored under v1, v2 and v3, so newest first is v2, v3,
     * v1, checked through each item's cover, which the test expects to equal the record key.
     */
    @Test
    public void vodTabListsNewestFirstAndOpensThePlayer() {
        signUp("me@example.com");
        put("vods/v1", vod("p1", 1_000_000L));
        put("vods/v2", vod("p2", 3_000_000L));
        put("vods/v3", vod("p3", 2_000_000L));
        // Both preferences are committed before HomeActivity starts: APP_START true and TOPNAV
        // index 1, the state in which this test expects the video tab to be shown.
        app.getSharedPreferences("APP_START", 0).edit().putBoolean("APP_START", true).commit();
        app.getSharedPreferences("TOPNAV", 0).edit().putInt("index", 1).commit();
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));

        RecyclerView list = home.findViewById(R.id.vodList);
        VodListAdaptor adaptor = (VodListAdaptor) list.getAdapter();
        assertEquals("v2", adaptor.getItem(0).cover);
        assertEquals("v3", adaptor.getItem(1).cover);
        assertEquals("v1", adaptor.getItem(2).cover);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // 3,000,000 ms is 50 minutes after the epoch, which the row is expected to show as the
        // short date 1/1/70.
        assertEquals("1/1/70", ((TextView) first.findViewById(R.id.date)).getText().toString());

        first.performClick();
        // next gives the intent the click started; its three extras must come from the v2 record,
        // matching what player builds by hand.
        Intent play = next(home);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v2", play.getStringExtra("player_path"));
        assertEquals("room-p2", play.getStringExtra("channel"));
        assertEquals("p2", play.getStringExtra("publisher"));

        // a row of the grid that a change replaced opens nothing
        put("vods/v4", vod("p4", 4_000_000L));
        // first is the row view captured before v4 was added.
        first.performClick();
        assertNull(SettingsRewardsTest.startedOf(home, PlayerActivity.class));
    }

    @Test
    public void publisherDeletesAVodAfterConfirming() {
        String me = signUp("me@example.com");
        put("vods/v1", vod(me, 1000L));
        put("users/" + me + "/vods/v1", vod(me, 1000L));
        PlayerActivity player = player("v1", me);
        // The path is expected to join the key and the channel: v1 and room-<uid> give a name
        // ending in v1_room-<uid>.m3u8.
        assertTrue(player.path.endsWith("v1_room-" + me + ".m3u8"));
        assertNotNull(((PlayerView) player.findViewById(R.id.exoPlayerView)).getPlayer());
        // The viewer is the publisher here, so more is hidden; anotherUserSeesMoreWithBlockOnly
        // covers the opposite case.
        assertEquals(View.GONE, player.findViewById(R.id.more).getVisibility());

        player.findViewById(R.id.delete).performClick();
        // Lets the confirmation dialog open before it is fetched as the latest dialog.
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the deletion and finish triggered by the positive button; both stored copies must
        // be gone afterwards.
        idle();
        assertNull(value("vods/v1"));
        assertNull(value("users/" + me + "/vods/v1"));
        assertTrue(player.isFinishing());
        // A null player shows that the view's player was released once the activity was finishing.
        assertNull(((PlayerView) player.findViewById(R.id.exoPlayerView)).getPlayer());
    }

    @Test
    public void thePlayerStopsBehindOtherScreensAndPlaysAgainOnReturn() {
        signUp("me@example.com");
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("player_path", "v1")
                .putExtra("channel", "room-p1").putExtra("publisher", "p1");
        // No record is seeded; only the view's player across the lifecycle is checked: pause and
        // stop must detach it, restart to resume must attach one again, and destroy ends the
        // activity.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerView view = controller.get().findViewById(R.id.exoPlayerView);
        controller.pause().stop();
        assertNull(view.getPlayer());
        controller.restart().start().resume();
        assertNotNull(view.getPlayer());
        controller.pause().stop().destroy();
    }

    @Test
    public void anotherUserSeesMoreWithBlockOnly() {
        signUp("me@example.com");
        put("vods/v1", vod("p1", 1000L));
        // Publisher p1 is not the signed-up user, so delete must be hidden and more must open a
        // sheet of type 1 showing block but not report.
        PlayerActivity player = player("v1", "p1");
        assertEquals(View.GONE, player.findViewById(R.id.delete).getVisibility());
        player.findViewById(R.id.more).performClick();
        idle();
        // The sheet is looked up by the tag bottomSheet, under which the click on more is expected
        // to add it.
        BottomSheetDialog sheet = (BottomSheetDialog) player.getSupportFragmentManager().findFragmentByTag("bottomSheet");
        assertEquals(1, sheet.type);
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.report).getVisibility());
        assertEquals(View.VISIBLE, sheet.getDialog().findViewById(R.id.block).getVisibility());
    }

    @Test
    public void profileShowsTheCounts() {
        String me = signUp("me@example.com");
        // 1500 likes are expected as "1.5 k", 7 diamonds as "7", and the single subscription entry
        // as a count of 1.
        put("users/" + me + "/likes", 1500);
        put("users/" + me + "/diamond", 7);
        put("users/" + me + "/subscriptions/r1/fan", true);
        put("users/" + me + "/vods/v1", vod(me, 1000L));
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("USER_ID", me);
        ProfileActivity profile = start(ProfileActivity.class, intent);
        assertEquals("me@example.com", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("1.5 k", ((TextView) profile.findViewById(R.id.likeCnt)).getText().toString());
        assertEquals("7", ((TextView) profile.findViewById(R.id.diaCnt)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.subCnt)).getText().toString());
        VodFragment vods = (VodFragment) profile.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // A video added while the screen is open must reach the list without restarting it,
        // raising the count from 1 to 2.
        put("users/" + me + "/vods/v2", vod(me, 2000L));
        assertEquals(2, vods.vodList.getAdapter().getItemCount());
    }

    /**
     * Opens the editor with the two extras it reads: the current name and the user id.
     */
    EditProfileActivity editProfile(String me) {
        Intent intent = new Intent(app, EditProfileActivity.class);
        intent.putExtra("NAME", "me@example.com");
        intent.putExtra("USER_ID", me);
        return start(EditProfileActivity.class, intent);
    }

    @Test
    public void aNewNameRenamesMyRoom() {
        String me = signUp("me@example.com");
        // Creating a room first gives UserService.channelId a value, so saving can rename that
        // room as well as the user's username.
        UserService.createRoom("Mine", me, "", "US");
        idle();
        EditProfileActivity edit = editProfile(me);
        ((EditText) edit.findViewById(R.id.name)).setText("Maya");
        edit.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Maya", value("users/" + me + "/username"));
        assertEquals("Maya", value("rooms/" + UserService.channelId + "/name"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aNewPictureIsUploadedAndStored() throws Exception {
        String me = signUp("me@example.com");
        EditProfileActivity edit = editProfile(me);
        edit.findViewById(R.id.change).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Answers the picker started by change with RESULT_OK and a 300x300 picture built by
        // MyRoomTest.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, MyRoomTest.pickedPicture(app, 300, 300));
        edit.findViewById(R.id.save).performClick();
        idle();
        String url = (String) value("users/" + me + "/image_url");
        assertTrue(url, url.startsWith("file://") && url.endsWith(me));
        assertTrue(edit.isFinishing());
    }
}
