/*
 * Tests for the home screen: the room list for signed-out and signed-in users, the APP_START and
 * TOPNAV preferences, runtime permission requests and the bottom tabs. Rooms are written into the
 * database as plain maps built by room(). Each test then starts HomeActivity and inspects its
 * views, its fragments, and the intents it fires.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivityTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    HomeActivity home() {
        return start(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    /**
     * A room record as the list reads it; live is 1 or 0, and likes and diamond are fixed values.
     */
    static Map<String, Object> room(String publisher, String title, long live) {
        Map<String, Object> room = new HashMap<>();
        room.put("publisher", publisher);
        room.put("channel", title);
        room.put("name", publisher + " name");
        room.put("likes", 3);
        room.put("diamond", 0);
        room.put("live", live);
        return room;
    }

    @Test
    public void signedOutHomeSignsInAndListsEveryVisibleRoom() {
        // The account is created and signed out, so its uid can be named as a blocked user and as
        // a room publisher before sign-in.
        String me = signUp("me@example.com");
        FirebaseAuth.getInstance().signOut();
        put("rooms/r1", room("ann", "Cooking", 1));
        put("rooms/r2", room("bob", "Music", 0));
        Map<String, Object> hidden = room("cat", "Hidden", 1);
        // Room r3 lists this uid under blockedUesrs with blocked set to true.
        hidden.put("blockedUesrs", Collections.singletonMap(me, Collections.singletonMap("blocked", true)));
        put("rooms/r3", hidden);
        put("rooms/mine", room(me, "Mine", 1));
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // The reward view is hidden while signed out.
        assertEquals(View.GONE, home.findViewById(R.id.reward).getVisibility());
        home.findViewById(R.id.contentContainer).findViewById(R.id.loginBt).performClick();
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Home is paused during sign-in so that resuming it afterwards runs its signed-in loading.
        controller.pause();
        LoginActivity signIn = start(LoginActivity.class, login);
        ((EditText) signIn.findViewById(R.id.email)).setText("me@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.loginBt).performClick();
        idle();
        assertTrue(signIn.isFinishing());
        controller.resume();
        idle();
        // Room r4 is added after resume to check that the list keeps following the database.
        put("rooms/r4", room("dan", "New", 1));

        RecyclerView list = home.findViewById(R.id.liveList);
        // Five rooms are stored and four rows are listed.
        assertEquals(4, list.getAdapter().getItemCount());
        // After sign-in, the user's own room has its live flag stored as 0.
        assertEquals(0L, value("rooms/mine/live"));
        View reward = home.findViewById(R.id.reward);
        assertEquals(View.VISIBLE, reward.getVisibility());
        ViewGroup parent = (ViewGroup) reward.getParent();
        // The reward view is the last child of its parent, so it is drawn above its siblings.
        assertSame(reward, parent.getChildAt(parent.getChildCount() - 1));
        // Laid out at 320 × 480 px, all four rows are created and the first is 112 px tall.
        layOut(list);
        assertEquals(4, list.getChildCount());
        assertEquals(112, list.getChildAt(0).getHeight());
    }

    @Test
    public void firstLaunchSignsOutARestoredSession() {
        signUp("old@example.com");
        home();
        // Without the APP_START preference, the first launch signs out a session left from before.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInHomeListsRoomsAndRemembersTheTopTab() {
        signUp("me@example.com");
        app.getSharedPreferences("APP_START", 0).edit().putBoolean("APP_START", true).commit();
        put("rooms/r1", room("other", "Cooking", 1));
        HomeActivity home = home();

        assertEquals(View.VISIBLE, home.findViewById(R.id.reward).getVisibility());
        RecyclerView list = home.findViewById(R.id.liveList);
        assertEquals(1, list.getAdapter().getItemCount());

        ((ViewGroup) home.findViewById(R.id.nts_top)).getChildAt(1).performClick();
        idle();
        assertEquals(1, app.getSharedPreferences("TOPNAV", 0).getInt("index", 0));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof VodListFragment);
    }

    @Test
    public void permissionsAreAskedWhenMissingAndAnswered() {
        HomeActivity home = home();
        // On start, Home asks for camera, storage and audio permissions, in that order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        final List<String> denied = new ArrayList<>();
        final boolean[] granted = {false};
        MultiplePermissionsCallback callback = new MultiplePermissionsCallback() {
            @Override
            public void onAllPermissionsGranted() {
                granted[0] = true;
            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermissions) {
                denied.addAll(deniedPermissions);
            }
        };
        List<String> wanted = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Camera is already granted, so only RECORD_AUDIO is requested; the denial reaches the
        // callback under request code 7.
        shadowOf(home).grantPermissions(Manifest.permission.CAMERA);
        home.checkMultiplePermissions(wanted, "why", 7, callback);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        home.onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), denied);

        shadowOf(home).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once everything is granted, the callback fires at once without a new request.
        home.checkMultiplePermissions(wanted, "why", 8, callback);
        assertTrue(granted[0]);
    }

    @Test
    public void cameraAndMeTabsFollowTheSignIn() {
        HomeActivity home = home();
        // Signed out, the camera tab opens MainActivity directly.
        home.findViewById(R.id.camera).performClick();
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());

        String me = signUp("me@example.com");
        home.findViewById(R.id.me).performClick();
        Intent profile = next(home);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me, profile.getStringExtra("USER_ID"));

        // Signed in, the camera tab shows a bottom sheet tagged captureSheet, and its live option
        // opens AddLiveActivity.
        home.findViewById(R.id.camera).performClick();
        idle();
        CaptureMenuDialog menu = (CaptureMenuDialog) home.getSupportFragmentManager().findFragmentByTag("captureSheet");
        menu.getDialog().findViewById(R.id.live).performClick();
        assertEquals(AddLiveActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
