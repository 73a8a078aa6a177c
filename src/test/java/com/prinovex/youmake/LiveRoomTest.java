/*
 * Robolectric tests drive the live-room screens against seeded database paths, checking both what
 * the views show and what is stored afterwards. Each test signs a user up, seeds rooms under
 * "rooms/<key>", starts a screen and clicks its views. Most tests then call idle() so pending work
 * settles before stored values are read back with value(). roomIntent builds the extras
 * LiveActivity is started with, and liveList opens HomeActivity with APP_START already set so its
 * content container holds the live list. The push test runs a local HTTP server and points the
 * "youmake.push.url" property at it, undoing both in a finally block.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LiveRoomTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the Intent LiveActivity is started with: room key, viewer id and publisher id as
     * extras, a fixed channel name, and StartLive only when true, so a viewer's intent has no
     * StartLive extra at all. MyRoomTest reuses it.
     */
    static Intent roomIntent(Context c, String room, String me, String publisher, boolean startLive) {
        Intent intent = new Intent(c, LiveActivity.class);
        intent.putExtra("channelID", room);
        intent.putExtra("userID", me);
        intent.putExtra("publisherID", publisher);
        intent.putExtra("channelName", "Cooking");
        if (startLive) intent.putExtra("StartLive", true);
        return intent;
    }

    LiveListFragment liveList() {
        // commit() rather than apply() writes APP_START before HomeActivity is created on the next
        // line.
        app.getSharedPreferences("APP_START", 0).edit().putBoolean("APP_START", true).commit();
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        // The list is whatever fragment sits in R.id.contentContainer; the cast fails if another
        // fragment is there.
        return (LiveListFragment) home.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    @Test
    public void liveListShowsStatusHidesBlockedRoomsAndResetsMyStaleRoom() {
        String me = signUp("me@example.com");
        put("rooms/r1", HomeActivityTest.room("p1", "Cooking", 1));
        put("rooms/r2", HomeActivityTest.room("p2", "Music", 0));
        put("rooms/r3", HomeActivityTest.room("p3", "Games", 1));
        // r3 is live but carries my block under blockedUesrs, the spelling these tests use on both
        // the room and user side, so it must not be listed.
        put("rooms/r3/blockedUesrs/" + me + "/blocked", true);
        put("rooms/r4", HomeActivityTest.room(me, "Mine", 1));

        LiveListFragment list = liveList();
        // Four rooms are seeded and r3 is hidden, leaving three rows: r1, r2 and r4.
        assertEquals(3, list.liveAdaptor.getItemCount());
        Map<String, Long> status = new HashMap<>();
        for (LiveList row : list.liveAdaptor.mData) status.put(row.key, row.status);
        assertEquals(Long.valueOf(1), status.get("r1"));
        assertEquals(Long.valueOf(0), status.get("r2"));
        // My own room r4 was seeded live, yet its row reads 0 and the stored value is rewritten to
        // 0, the stale-room reset this test names.
        assertEquals(Long.valueOf(0), status.get("r4"));
        assertEquals(0L, value("rooms/r4/live"));
        // Added after the list is showing, r5 checks that the adaptor follows later changes: the
        // count goes from 3 to 4.
        put("rooms/r5", HomeActivityTest.room("p5", "News", 1));
        assertEquals(4, list.liveAdaptor.getItemCount());

        // The row view is kept so the very same view can be clicked again after signing out.
        View row = list.liveList.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Intent open = next(list.getActivity());
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(me, open.getStringExtra("userID"));
        // The channel extra must equal the key at rooms index 0, which ties adapter position 0 to
        // the order of list.rooms.
        assertEquals(list.rooms.get(0).key, open.getStringExtra("channelID"));

        // a row tapped after signing out opens nothing
        FirebaseAuth.getInstance().signOut();
        row.performClick();
        // startedOf drains every intent started so far, so a LiveActivity start anywhere after the
        // sign-out would fail this.
        assertNull(SettingsRewardsTest.startedOf(list.getActivity(), LiveActivity.class));
    }

    @Test
    public void enteringAndLeavingMovesTheWatchingCount() {
        String me = signUp("me@example.com");
        put("rooms/r1", HomeActivityTest.room("p1", "Cooking", 1));
        // Two viewers before me; entering as a viewer makes it 3, both stored and in the watching
        // label.
        put("rooms/r1/watching", 2);
        LiveActivity live = start(LiveActivity.class, roomIntent(app, "r1", me, "p1", false));
        assertEquals(3L, value("rooms/r1/watching"));
        assertEquals("3", ((TextView) live.findViewById(R.id.watching)).getText().toString());
        // prev leaves the room, taking the count back to 2 and finishing the screen.
        live.findViewById(R.id.prev).performClick();
        idle();
        assertEquals(2L, value("rooms/r1/watching"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void eachBroadcastPushesOnceToSubscribersAndRecordsAVodWithTheCover() throws Exception {
        // Each request the server receives is queued as "<Authorization header> <body>" for the
        // test thread to poll.
        final BlockingQueue<String> pushes = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, read back when the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/send", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            pushes.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("youmake.push.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/send");
        try {
            String me = signUp("me@example.com");
            // My room r4 starts not live; the fan has a token and is subscribed under my
            // subscriptions, keyed room then subscriber.
            put("rooms/r4", HomeActivityTest.room(me, "Mine", 0));
            put("rooms/r4/cover", "file:///cover.png");
            put("users/fan/token", "fan-token");
            put("users/" + me + "/subscriptions/r4/fan", true);

            LiveActivity live = start(LiveActivity.class, roomIntent(app, "r4", me, me, true));
            assertEquals(1L, value("rooms/r4/live"));
            // poll waits up to ten seconds for the server thread to queue the request; null means
            // no push arrived.
            String push = pushes.poll(10, TimeUnit.SECONDS);
            assertNotNull(push);
            // The header must begin with "key=" and the body must address the fan's token and name
            // the room; the push string is the failure message.
            assertTrue(push, push.startsWith("key=") && push.contains("\"to\":\"fan-token\"") && push.contains("r4"));

            live.findViewById(R.id.prev).performClick();
            idle();
            assertEquals(0L, value("rooms/r4/live"));
            // Ending the broadcast stores a vod under vods/<linkKey> recording the room and the
            // publisher.
            Map<?, ?> vod = (Map<?, ?>) value("vods/" + live.linkKey);
            assertEquals("r4", vod.get("channelID"));
            assertEquals(me, vod.get("publisher"));
            // Touching an unrelated value of the fan must not push again: an empty two-second poll
            // shows the broadcast pushed once.
            put("users/fan/diamond", 7);
            assertNull(pushes.poll(2, TimeUnit.SECONDS));

            // A second broadcast pushes again, and its end copies the room's cover into my vod as
            // thumb.
            live = start(LiveActivity.class, roomIntent(app, "r4", me, me, true));
            assertNotNull(pushes.poll(10, TimeUnit.SECONDS));
            live.findViewById(R.id.prev).performClick();
            idle();
            assertEquals("file:///cover.png", value("users/" + me + "/vods/" + live.linkKey + "/thumb"));
            put("users/fan/diamond", 8);
            assertNull(pushes.poll(2, TimeUnit.SECONDS));
        } finally {
            // Stops the server and clears the property even on failure, so later tests do not post
            // to a closed port.
            server.stop(0);
            System.clearProperty("youmake.push.url");
        }
    }

    @Test
    public void chatShowsMessagesInOrderAndSkipsAnEmptyOne() {
        String me = signUp("me@example.com");
        put("rooms/r1", HomeActivityTest.room("p1", "Cooking", 1));
        LiveActivity live = start(LiveActivity.class, roomIntent(app, "r1", me, "p1", false));
        EditText message = live.findViewById(R.id.message);
        // Three sends with an empty one in the middle; idle after each keeps the posts in send
        // order.
        for (String text : new String[]{"hello", "", "second"}) {
            message.setText(text);
            live.findViewById(R.id.send).performClick();
            idle();
        }
        RecyclerView chats = live.findViewById(R.id.chatList);
        ChatListAdaptor adaptor = (ChatListAdaptor) chats.getAdapter();
        // Two rows, not three: the empty message was never posted.
        assertEquals(2, adaptor.getItemCount());
        assertEquals("hello", adaptor.getItem(0).msg);
        assertEquals("second", adaptor.getItem(1).msg);
        // The sender name shown is the signed-up email.
        assertEquals("me@example.com", adaptor.getItem(1).name);
    }

    @Test
    public void likeGiftAndSubscribeChangeTheStoredCounts() {
        String me = signUp("me@example.com");
        put("users/" + me + "/diamond", 5);
        put("users/p1/diamond", 0);
        put("rooms/r1", HomeActivityTest.room("p1", "Cooking", 1));
        LiveActivity live = start(LiveActivity.class, roomIntent(app, "r1", me, "p1", false));

        // Love, gift and subscribe in that order, each followed by idle so its write lands before
        // the next click.
        live.findViewById(R.id.love).performClick();
        idle();
        live.findViewById(R.id.gift).performClick();
        idle();
        live.findViewById(R.id.subscribe).performClick();
        idle();

        // One love leaves both like counts at 4, and the second press below takes them to 3, so
        // love toggles the like.
        assertEquals(4L, value("rooms/r1/likes"));
        assertEquals(4L, value("users/p1/likes"));
        // A gift moves one diamond: mine 5 to 4, the publisher's 0 to 1, and the room's total to
        // 1.
        assertEquals(4L, value("users/" + me + "/diamond"));
        assertEquals(1L, value("users/p1/diamond"));
        assertEquals(1L, value("rooms/r1/diamond"));
        // Subscribing is stored under the publisher as subscriptions/<room>/<subscriber>.
        assertEquals(true, value("users/p1/subscriptions/r1/" + me));

        live.findViewById(R.id.love).performClick();
        idle();
        assertEquals(3L, value("rooms/r1/likes"));
        assertEquals(3L, value("users/p1/likes"));
    }

    /**
     * Opens the more menu and returns the sheet added under tag "bottomSheet"; idle runs the
     * fragment transaction before the lookup.
     */
    BottomSheetDialog moreSheet(LiveActivity live) {
        live.findViewById(R.id.more).performClick();
        idle();
        return (BottomSheetDialog) live.getSupportFragmentManager().findFragmentByTag("bottomSheet");
    }

    @Test
    public void blockFromTheMoreSheetHidesTheRoom() {
        String me = signUp("me@example.com");
        put("rooms/r1", HomeActivityTest.room("p1", "Cooking", 1));
        put("rooms/r2", HomeActivityTest.room("p2", "Music", 1));
        LiveActivity live = start(LiveActivity.class, roomIntent(app, "r1", me, "p1", false));
        moreSheet(live).getDialog().findViewById(R.id.block).performClick();
        idle();
        // The block click opens a confirm dialog, the latest one shown.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to block this user?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(live.isFinishing());

        // A fresh list hides r1 because its publisher is now blocked, leaving only r2.
        LiveListFragment list = liveList();
        assertEquals(1, list.liveAdaptor.getItemCount());
        assertEquals("r2", list.liveAdaptor.getItem(0).key);
        // The block record is keyed by publisher and keeps the room it was made from.
        assertEquals("r1", value("users/" + me + "/blockedUesrs/p1/channelID"));
    }

    @Test
    public void reportFromTheMoreSheetAddsOneToTheCount() {
        String me = signUp("me@example.com");
        put("rooms/r1", HomeActivityTest.room("p1", "Cooking", 1));
        // Two flags before, so one report must store 3 and name me as reporter.
        put("flaggedPosts/r1/flag_count", 2);
        LiveActivity live = start(LiveActivity.class, roomIntent(app, "r1", me, "p1", false));
        moreSheet(live).getDialog().findViewById(R.id.report).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(3L, value("flaggedPosts/r1/flag_count"));
        assertEquals(me, value("flaggedPosts/r1/reporter"));
    }
}
