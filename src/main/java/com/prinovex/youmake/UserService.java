/*
 * Static gateway between the app's screens and its Firebase backend. Each method reads or writes
 * nodes under users, rooms, vods, flaggedPosts, bucket or the database root, uploads a file to
 * Firebase Storage, or plays an asset sound. Reads are asynchronous, and their results come back
 * through the static delegate fields, which each callback reads at the moment it fires. Methods
 * that use addValueEventListener keep delivering on every later change, while the single-value
 * ones answer once. Shared counters such as diamond, watching, likes and flag_count are changed
 * inside transactions so that concurrent clients do not overwrite each other. Many methods read
 * the signed-in user from FirebaseAuth and dereference it at once, so they need a signed-in user.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserService {



    /**
     * One listener slot per result kind, shared by the whole app. Assigning a delegate replaces
     * the previous one, and every callback reads the field only when it fires. The login
     * callbacks, the empty branch of getUserBlocked and show call their delegate without a null
     * check, so those delegates must be set before those methods are called.
     */
    static UserCallback         delegate;
    static UsersCallback        userInfoDelegate;
    static RoomCallback         roomDelegate;
    static LoginCallback        loginDelegate;
    static UploadCallback       uploadDelegate;
    static LikeCallBack         likeDelegate;
    static VodCallback          vodDelegate;
    static PoolCallback         poolDelegate;
    static ChatCallback         chatDelegate;

    static boolean startLive = false	;
    /**
     * Set to true by isReward when a daily reward is granted; nothing in this class sets it back.
     */
    static Boolean      flag = false;
    static Boolean      isFinalize;
    /**
     * Key of the room most recently created by createRoom or passed to updateRoom(String, String,
     * String); both overwrite it.
     */
    static String       channelId;
    static String       roomName;
    /**
     * Last value that getPoolId read from the root's Key child, replaced on every change below the
     * root.
     */
    static String       poolID;
    static String       token;
    /**
     * Single shared player. playSound releases the previous instance before replacing it, so
     * sounds started here never overlap, and stopSound pauses whichever instance is current.
     */
    static MediaPlayer  player;
    /**
     * Download URL from the last successful uploadThumb; createVod sets it back to an empty string
     * after writing a video record.
     */
    static String       downPath;
    static Boolean      isInvalidate;
    static Boolean      isProfileInvalidate;
    /**
     * Carries the like count computed inside starClicked's transaction over to its onComplete,
     * which passes it on to starUserClicked.
     */
    static Long likeCnt = 0l;


    /**
     * Decides between a returning user and a new account after sign-in by reading users/<uid>
     * once. If the node exists and has image_url, that URL is cached in the private preferences
     * file MY under key MY and onLoginFinished is reported. If the node lacks image_url,
     * createNewProfile fills it in and the result is still reported as a login. If there is no
     * node, it is created the same way and onCreateAccountFinished is reported. A failed read
     * reports onLoginFailed.
     */
    static void create(final Context c)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String userId = currentUser.getUid();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Sets the time zone used by DateTimeUtils to UTC. Values from System.currentTimeMillis
        // are epoch-based and do not change with it.
        DateTimeUtils.setTimeZone("UTC");

        mDatabase.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map != null) {
                    String url = (String)map.get("image_url");
                    if (url != null)
                    {
                        String Second_INFO = "MY";
                        SharedPreferences settings = c.getApplicationContext().getSharedPreferences(Second_INFO, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("MY", url);
                        // commit() writes synchronously, so the URL is already stored on disk
                        // before the delegate is called.
                        editor.commit();
                        loginDelegate.onLoginFinished();
                    }
                    else
                    {
                        // createNewProfile runs before the delegate so the MY preference already
                        // holds a photo URL when onLoginFinished runs. Its database write is
                        // asynchronous and may finish later.
                        createNewProfile(c);
                        loginDelegate.onLoginFinished();
                    }

                }
                else {
                    createNewProfile(c);
                    loginDelegate.onCreateAccountFinished();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
                loginDelegate.onLoginFailed();
            }
        });

    }
    /**
     * Builds a profile from the FirebaseAuth account and merges it into users/<uid>. The display
     * name falls back to the e-mail address, and the photo falls back to a fixed Storage URL. The
     * country is the region of the device locale, e.g. US for en_US, and is an empty string when
     * the locale has no region. updateChildren replaces only the children that User.toMap()
     * returns, so any other fields on an existing node stay as they are.
     */
    static void createNewProfile(final Context c)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String userId = currentUser.getUid();
        final String userName;
        if (currentUser.getDisplayName() != null)
            userName = currentUser.getDisplayName();
        else
            userName = currentUser.getEmail();

        String photoUrl;
        if (currentUser.getPhotoUrl() != null)
            photoUrl = currentUser.getPhotoUrl().toString();
        else
            photoUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fwatermark.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        String token = FirebaseInstanceId.getInstance().getToken();
        String iso2Country = c.getResources().getConfiguration().locale.getCountry();
        DateTimeUtils.setTimeZone("UTC");

        DatabaseReference ref= mDatabase.child("users").child(userId);

        User user = new User(userId, userName, photoUrl, iso2Country);
        user.country = iso2Country;
        user.setToken(token);
        ref.updateChildren(user.toMap());

        String Second_INFO = "MY";
        SharedPreferences settings = c.getApplicationContext().getSharedPreferences(Second_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The chosen photo URL, including the fallback, is cached under MY in the same way create
        // caches an existing one.
        editor.putString("MY", photoUrl);
        editor.commit();

    }

    /**
     * E-mail counterpart of create, reached from the auth listener in loginEmail. It reads
     * users/<uid> once and takes the same three branches. With image_url present, the URL is
     * cached and onLoginFinished is reported. Without image_url, the profile is created and
     * onLoginFinished is reported. With no node, the profile is created and
     * onCreateAccountFinished is reported. A cancelled read only logs and leaves loginDelegate
     * uncalled.
     */
    static void createEmail(final Context c)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String userId = currentUser.getUid();
        final String userName;
        userName  = currentUser.getEmail();
        final String photoUrl;
        photoUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fwatermark.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";

        String token = FirebaseInstanceId.getInstance().getToken();
        DatabaseReference ref= mDatabase.child("users").child(userId);
        User user = new User(userId, userName, photoUrl);
        user.setToken(token);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.w("posts", "success");
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map != null)
                {
                    String url = (String)map.get("image_url");
                    if (url != null)
                    {
                        String Second_INFO = "MY";
                        SharedPreferences settings = c.getApplicationContext().getSharedPreferences(Second_INFO, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("MY", url);
                        editor.commit();
                        loginDelegate.onLoginFinished();
                    }
                    else
                    {
                        createNewProfile(c);
                        loginDelegate.onLoginFinished();
                    }
                   
                }
                else {
                    createNewProfile(c);
                    loginDelegate.onCreateAccountFinished();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });


    }

    /**
     * Rewrites the profile fields from the FirebaseAuth account without reading the node first.
     * Unlike createNewProfile it has no fallbacks. The account must have a photo URL, because
     * getPhotoUrl() is dereferenced, and the display name is written as it is, even when null.
     */
    static void createUpdateProfile(final Context c)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final String userId = currentUser.getUid();
        String userName = currentUser.getDisplayName();
        String photoUrl = currentUser.getPhotoUrl().toString();
        String token = FirebaseInstanceId.getInstance().getToken();
        String iso2Country = c.getResources().getConfiguration().locale.getCountry();
        DateTimeUtils.setTimeZone("UTC");

        DatabaseReference ref= mDatabase.child("users").child(userId);

        User user = new User(userId, userName, photoUrl, iso2Country);
        user.country = iso2Country;
        user.setToken(token);
        ref.updateChildren(user.toMap());
    }

    /**
     * Overwrites users/<userid>/likes with the given value rather than adding to the stored count.
     */
    static void setLike(int like, String userid)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        DatabaseReference userRef = mDatabase.child("users").child(userid);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("likes", like);
        userRef.updateChildren(childUpdates);


    }

    /**
     * Writes the new name and image URL on the user node, then renames every room listed under
     * users/<userid>/rooms. createRoom stores each room as rooms/<id>/<id> = true. The outer loop
     * therefore walks the room entries, and the inner loop uses their keys as room ids under the
     * top-level rooms node. Only each room's name changes. The list is read once, so the rename
     * covers the rooms listed at the time of this call.
     */
    static void updateProfile(String userid, final String url, final String name)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        DatabaseReference userRef = mDatabase.child("users").child(userid);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("username", name);
        childUpdates.put("image_url", url);
        userRef.updateChildren(childUpdates);

        DatabaseReference userRoomRef = mDatabase.child("users").child(userid).child("rooms");
        userRoomRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No rooms are listed for this user, so there is nothing to rename.
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                    return;
                // rename every room of this user
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    HashMap<String,Object>data = (HashMap<String,Object>)entry.getValue();
                    for (String key : data.keySet())
                    {
                        DatabaseReference roomRef = mDatabase.child("rooms").child(key);
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("name", name);
                        roomRef.updateChildren(childUpdates);
                    }

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });

    }

    /**
     * Same two-step update as updateProfile, except that only username changes on the user node;
     * the stored image_url is left untouched.
     */
    static void updateProfileName(String userid, final String name)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        DatabaseReference userRef = mDatabase.child("users").child(userid);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("username", name);
        userRef.updateChildren(childUpdates);

        DatabaseReference userRoomRef = mDatabase.child("users").child(userid).child("rooms");
        userRoomRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                    return;
                // rename every room of this user
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    HashMap<String,Object>data = (HashMap<String,Object>)entry.getValue();
                    for (String key : data.keySet())
                    {
                        DatabaseReference roomRef = mDatabase.child("rooms").child(key);
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("name", name);
                        roomRef.updateChildren(childUpdates);
                    }

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });

    }

    /**
     * Listens on the whole database root. On every change anywhere below it, reads the root's Key
     * child into poolID and passes it to poolDelegate. An empty database instead hands delegate an
     * empty room list. Each call adds another listener, and the code keeps no reference to remove
     * it.
     */
    static void getPoolId()
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        final ArrayList<Room>        rooms = new ArrayList<>();

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                {
                    if (delegate != null)
                        delegate.onRoomListFinish(rooms);
                    return;
                }
                poolID = (String)map.get("Key");

                if (poolDelegate != null)
                    poolDelegate.onGetPool(poolID);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        mDatabase.addValueEventListener(postListener );

    }


    /**
     * Adds a lasting listener on users/<uid> that reads its likes field on each change. A missing
     * user node hands delegate an empty room list instead.
     */
    static void getLikes(String uid)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        final ArrayList<Room>        rooms = new ArrayList<>();

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                {
                    if (delegate != null)
                        delegate.onRoomListFinish(rooms);
                    return;
                }

                User user = new User();
                user.likes = (long)map.get("likes");




            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        mDatabase.addValueEventListener(postListener );

    }

    /**
     * Reads the current user's blockedUesrs node once. setBlockUser stores each blocked user's uid
     * as a key, together with the channelID the block was made from. Each entry therefore triggers
     * one getUserInfo(uid, channelID) lookup, and userInfoDelegate receives at most one User per
     * entry, in whatever order the lookups return. With no blocked users the delegate receives a
     * single null.
     */
    static void getUserBlocked()
    {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference  roomsRef =FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("blockedUesrs");

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map != null) {
                    for (final Map.Entry<String, Object> entry : map.entrySet()) {
                        HashMap<String,Object>data = (HashMap<String,Object>)entry.getValue();
                        getUserInfo(entry.getKey(), (String)data.get("channelID"));
                    }

                }
                else
                    userInfoDelegate.onUserInfoFinish(null);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        roomsRef.addListenerForSingleValueEvent(postListener );
    }

    /**
     * Keeps a listener on rooms and rebuilds the whole list for delegate on every change. Entries
     * without a publisher are skipped. Rooms whose blockedUesrs contain the current uid are left
     * out. Link ids under links become Vod items that carry only their uid. The user's own rooms
     * are always reported with live 0. Example: room A, published by this user with live 1, and
     * room B, which lists this uid as blocked, give a list holding only A, shown as not live.
     */
    static void getRooms()
    {
        DatabaseReference roomsRef =FirebaseDatabase.getInstance().getReference().child("rooms");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<Room>        rooms = new ArrayList<>();
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                {
                    if (delegate != null)
                        delegate.onRoomListFinish(rooms);
                    return;
                }
                boolean lived = false;
                String  key = "";
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    Room room = new Room();
                    HashMap<String,Object> data = (HashMap<String,Object>)entry.getValue();
                    if (data == null)
                        continue;
                    if (data.get("publisher") == null)
                        continue;
                    room.publisher = (String) data.get("publisher");
                    room.cover = (String) data.get("cover");
                    room.live = (Long) data.get("live");
                    // own rooms are listed as not live; a room still marked live is reset below
                    if (room.publisher.equals(uid))
                    {
                        if (room.live  == 1)
                        {
                            // Remembers the user's own room that is still marked live. If several
                            // are, the last one in map iteration order wins.
                            lived = true;
                            key = entry.getKey();
                        }
                        room.live = 0l;
                    }

                    room.name   = (String) data.get("name");
                    room.like   = (Long) data.get("likes");
                    room.title  = (String) data.get("channel");
                    room.country = (String) data.get("country");
                    room.key    = entry.getKey();
                    // Children of links are keyed by the link ids that updateRoom(String, int,
                    // String) stamps; only the keys are used here.
                    HashMap<String,Object> vod = (HashMap<String,Object>)data.get("links");
                    if (vod != null) {
                        for (final Map.Entry<String, Object> subentry : vod.entrySet()) {
                            HashMap<String, Object> subdata = (HashMap<String, Object>) subentry.getValue();
                            String uid = subentry.getKey();
                            Vod item = new Vod();
                            item.uid = uid;
                            room.vods.add(item);
                        }
                    }

                    boolean isBlocked = false;
                    // setBlockUser puts the blocking user's uid under the room's blockedUesrs, so
                    // a room is hidden from the user who blocked it.
                    vod = (HashMap<String,Object>)data.get("blockedUesrs");
                    if (vod != null) {
                        for (final Map.Entry<String, Object> subentry : vod.entrySet()) {
                            HashMap<String, Object> subdata = (HashMap<String, Object>) subentry.getValue();
                            String blockedId = subentry.getKey();
                            room.blockedUsers.add(blockedId);
                            if (blockedId.equals(uid))
                                isBlocked = true;
                        }
                    }
                    if (isBlocked == false)
                        rooms.add(room);
                }
                if (delegate != null)
                {
                    delegate.onRoomListFinish(rooms);
                    // The reset runs after the list is delivered, and only when a delegate is set.
                    // Its write to live and watching triggers this listener again. That pass finds
                    // live 0, so the reset does not repeat.
                    if (lived == true && key.length() > 0)
                        updateRoom(key, 0, "");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        roomsRef.addValueEventListener(postListener );

    }

    /**
     * Keeps a listener on rooms/<publisher>, using the argument as the room key. The same Room
     * instance is filled in and handed to roomDelegate on every change, so anyone holding an
     * earlier result sees its fields change too. When the node is missing, the Room is delivered
     * as it stands: empty on the first pass, or holding the last values after a deletion. watching
     * defaults to 0 when absent.
     */
    static void getRoom(String publisher)
    {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("rooms").child(publisher);
        final Room room = new Room();

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> data = (HashMap<String,Object>)dataSnapshot.getValue();
                if (data == null)
                {
                    if (roomDelegate != null)
                        roomDelegate.onGetRoomFinished(room);
                    return;
                }

                room.publisher = (String) data.get("publisher");
                room.cover = (String) data.get("cover");
                room.live = (Long) data.get("live");
                room.name   = (String) data.get("name");
                room.like   = (Long) data.get("likes");
                String key = dataSnapshot.getKey();
                room.title  = (String) data.get("channel");
                room.country = (String) data.get("country");
                if ( data.get("watching") != null)
                    room.watching =(long) data.get("watching") ;
                else
                    room.watching = 0l;
                room.key    = key;


                if (roomDelegate != null)
                    roomDelegate.onGetRoomFinished(room);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        mDatabase.addValueEventListener(postListener );

    }

    /**
     * Keeps a listener on the top-level vods node and delivers a fresh list on each change, or an
     * empty list when the node is missing. Entries without data or without a publisher are
     * skipped. The rest are copied field by field as stored, with the entry key as uid.
     */
    static void getVods()
    {
        DatabaseReference roomsRef =FirebaseDatabase.getInstance().getReference().child("vods");

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<Vod>        vods = new ArrayList<>();
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                {
                    if (vodDelegate != null)
                        vodDelegate.onVodListFinish(vods);
                    return;
                }
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    Vod vod = new Vod();
                    HashMap<String,Object> data = (HashMap<String,Object>)entry.getValue();
                    if (data == null)
                        continue;
                    if ( data.get("publisher") == null)
                        continue;
                    vod.country = (String) data.get("country");
                    vod.publisher = (String) data.get("publisher");
                    vod.likes   = (Long) data.get("likes");
                    vod.channelID   = (String) data.get("channelID");
                    vod.timestamp   = (Long) data.get("timestamp");
                    vod.name    = (String) data.get("name");
                    vod.thumb    = (String) data.get("thumb");
                    vod.uid    = entry.getKey();

                    vods.add(vod);
                }
                if (vodDelegate != null)
                        vodDelegate.onVodListFinish(vods);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        roomsRef.addValueEventListener(postListener );

    }



    /**
     * Same as getVods, but reads the copy under the current user's vods node, which updateUserVod
     * writes. This version does not skip entries, so every child must be a map.
     */
    static void getUserVods()
    {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference roomsRef =FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("vods");

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<Vod>        vods = new ArrayList<>();
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                {
                    if (vodDelegate != null)
                        vodDelegate.onVodListFinish(vods);
                    return;
                }
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    Vod vod = new Vod();
                    HashMap<String,Object> data = (HashMap<String,Object>)entry.getValue();

                    vod.country = (String) data.get("country");
                    vod.publisher = (String) data.get("publisher");
                    vod.likes   = (Long) data.get("likes");
                    vod.channelID   = (String) data.get("channelID");
                    vod.timestamp   = (Long) data.get("timestamp");
                    vod.name    = (String) data.get("name");
                    vod.thumb    = (String) data.get("thumb");
                    vod.uid    = entry.getKey();

                    vods.add(vod);
                }
                if (vodDelegate != null)
                    vodDelegate.onVodListFinish(vods);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        roomsRef.addValueEventListener(postListener );

    }

    /**
     * Same as getUserVods(), but for the user whose id is given, so one user's screen can list
     * another user's videos.
     */
    static void getUserVods(String userid)
    {
        DatabaseReference roomsRef =FirebaseDatabase.getInstance().getReference().child("users").child(userid).child("vods");

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<Vod>        vods = new ArrayList<>();
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                {
                    if (vodDelegate != null)
                        vodDelegate.onVodListFinish(vods);
                    return;
                }
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    Vod vod = new Vod();
                    HashMap<String,Object> data = (HashMap<String,Object>)entry.getValue();

                    vod.country = (String) data.get("country");
                    vod.publisher = (String) data.get("publisher");
                    vod.likes   = (Long) data.get("likes");
                    vod.channelID   = (String) data.get("channelID");
                    vod.timestamp   = (Long) data.get("timestamp");
                    vod.name    = (String) data.get("name");
                    vod.thumb    = (String) data.get("thumb");
                    vod.uid    = entry.getKey();

                    vods.add(vod);
                }
                if (vodDelegate != null)
                    vodDelegate.onVodListFinish(vods);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        roomsRef.addValueEventListener(postListener );

    }

    /**
     * Creates a room under a new push key and links it to the publisher. The room starts with
     * level 1 and with zero fans, likes, diamonds and live. Its name is the signed-in user's
     * display name. The publisher's node gets room pointing at the new key, replacing any earlier
     * value, plus an entry in its rooms list.
     */
    static void createRoom(String title, String publisherID, String cover, final String country)
    {
        final FirebaseAuth mAuth =FirebaseAuth.getInstance();
        String name = mAuth.getCurrentUser().getDisplayName();
        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();
        // push() generates a unique, time-ordered key on the client, so channelId is known before
        // the write reaches the server.
        DatabaseReference postRef = mDatabase.child("rooms").push();

        Map<String, Object> map = new HashMap<>();
        channelId = postRef.getKey();
        map.put("publisher",publisherID);
        map.put("name",name);
        map.put("channel",title);
        map.put("cover",cover);
        map.put("country",country);
        map.put("level",1);

        map.put("fan",0);
        map.put("likes",0);
        map.put("diamond",0);
        map.put("live",0);
        postRef.setValue(map);
        DatabaseReference userRoomRef =mDatabase.child("users").child(publisherID);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("room", channelId);
        // updateProfile renames the rooms listed here
        childUpdates.put("rooms/" + channelId + "/" + channelId, true);
        userRoomRef.updateChildren(childUpdates);


    }

    /**
     * Removes a video from both the shared vods list and the current user's copy, the two places
     * createVod writes.
     */
    static void deleteVod(String key)
    {
        final FirebaseAuth mAuth =FirebaseAuth.getInstance();
        String uid = mAuth.getCurrentUser().getUid();

        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();
        DatabaseReference postRef = mDatabase.child("vods").child(key);
        DatabaseReference userPostRef = mDatabase.child("users").child(uid).child("vods").child(key);
        postRef.setValue(null);
        userPostRef.setValue(null);



    }

    /**
     * Deletes the room and clears both references to it on the current user: the single room
     * pointer and the entry in the rooms list. A null or empty channelID returns before any path
     * is built.
     */
    static void deleteRoom(String channelID)
    {
        final FirebaseAuth mAuth =FirebaseAuth.getInstance();
        String uid = mAuth.getCurrentUser().getUid();
        if (channelID == null)
            return;
        if (channelID.length() <= 0)
            return;

        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();
        DatabaseReference postRef = mDatabase.child("rooms").child(channelID);
        DatabaseReference userPostRef = mDatabase.child("users").child(uid).child("room");
        postRef.setValue(null);
        userPostRef.setValue(null);
        mDatabase.child("users").child(uid).child("rooms").child(channelID).setValue(null);



    }

    /**
     * Changes a room's title and, only when url is non-empty, its cover; an empty url keeps the
     * existing cover. channelId is set to chid, the room's key.
     */
    static void updateRoom(String chid, String title, String url)
    {
        final FirebaseAuth mAuth =FirebaseAuth.getInstance();
        String uid = mAuth.getCurrentUser().getUid();
        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();
        DatabaseReference postRef = mDatabase.child("rooms").child(chid);

        Map<String, Object> map = new HashMap<>();
        channelId = postRef.getKey();
        if (url.length() > 0)
            map.put("cover",url);
        map.put("channel",title);
        postRef.updateChildren(map);


    }

    /**
     * Stamps users/<uid>/login with the current epoch milliseconds, which isReward compares
     * against. currentTimeMillis does not depend on any time zone, so the setTimeZone call does
     * not change the stored value.
     */
    static void updateUserEnter(String uid)
    {
        DateTimeUtils.setTimeZone("UTC");
        long currentTime = System.currentTimeMillis();
        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();

        DatabaseReference postRef = mDatabase.child("users").child(uid);

        Map<String, Object> map = new HashMap<>();
        map.put("login",currentTime);
        postRef.updateChildren(map);



    }

    /**
     * Records a block in two places. Under the room it stores the blocking user's uid with blocked
     * true, which getRooms uses to hide that room from that user. Under the blocking user it
     * stores blockedUid with the room's channelID, which getUserBlocked reads back.
     * deleteBlockUser removes the same two nodes.
     */
    static void setBlockUser(String chId, String blockedUid)
    {

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();
        DatabaseReference postRef = mDatabase.child("rooms").child(chId).child("blockedUesrs").child(uid);

        Map<String, Object> map = new HashMap<>();
        map.put("blocked",true);
        postRef.updateChildren(map);
        postRef = mDatabase.child("users").child(uid).child("blockedUesrs").child(blockedUid);
        map = new HashMap<>();
        map.put("channelID",chId);
        postRef.updateChildren(map);


    }

    static void deleteBlockUser(String chId, String blockedUid)
    {

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();
        DatabaseReference postRef = mDatabase.child("rooms").child(chId).child("blockedUesrs").child(uid);
        postRef.setValue(null);

        postRef = mDatabase.child("users").child(uid).child("blockedUesrs").child(blockedUid);
        postRef.setValue(null);

    }

    /**
     * Reports a post. It writes publisher and reporter on flaggedPosts/<postId>, where reporter
     * holds only the latest reporter. It then raises flag_count in a transaction so that
     * simultaneous reports are all counted. Example: a missing count becomes 1, and a stored 3
     * becomes 4.
     */
    static void flag(String postId, String publisherId)
    {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        String uid = mAuth.getCurrentUser().getUid();


        final DatabaseReference postRef = mDatabase.child("flaggedPosts").child(postId);

        Map<String, Object> map = new HashMap<>();
        map.put("publisher",publisherId);
        map.put("reporter",uid);
        postRef.updateChildren(map);
        DatabaseReference flagRef= postRef.child("flag_count");


        flagRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // doTransaction can run more than once with fresher data, so the new count is
                // derived only from mutableData.
                if(mutableData.getValue() == null) {
                    mutableData.setValue(1);
                } else {
                    mutableData.setValue((Long) mutableData.getValue() + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Keeps a listener on the user's login timestamp and grants a daily reward once at least one
     * whole day has passed since that time. A missing timestamp is simply set to now. The reward
     * is credited through giveReward, and RewardActivity is opened to announce it.
     */
    static void isReward(final String userId, final Context c)
    {
        ValueEventListener postListener;

        DatabaseReference  userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId).child("login");

        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long datetime = (Long)dataSnapshot.getValue();
                if (datetime != null)
                {
                    // at least one whole day since the last login earns a random reward of 1 to 10
                    Calendar currentCalendar = Calendar.getInstance();
                    // Integer division by 86,400,000 ms counts whole days. A gap of 36 hours gives
                    // 1 and a reward; a gap of 23 hours gives 0 and nothing.
                    long seconds = (currentCalendar.getTimeInMillis() - datetime)/(1000 *60*60*24);
                    if (seconds > 0) {
                        flag = true;
                        // Math.random() lies in [0, 1), so the value before truncation is in [1,
                        // 11) and the reward is 1 to 10. For example, 0.37 gives 4.7, which the
                        // cast turns into 4.
                        int reward = (int)(Math.random()*10+1);
                        // Rewriting login makes this lasting listener fire again with a gap of 0
                        // days, so the reward branch does not repeat for the same login.
                        updateUserEnter(userId);
                        giveReward(reward);

                        // The formatted message and the amount go to RewardActivity as the MSG and
                        // RUBYS extras.
                        Intent intent = new Intent(c, RewardActivity.class);
                        String formatString = "You have earned %d Ruby as a daily attendance reward.\nCongratulations.";
                        String countString = String.format(formatString, reward);
                        intent.putExtra("MSG", countString);
                        intent.putExtra("RUBYS", reward);
                        c.startActivity(intent);
                    }

                }
                else
                    updateUserEnter(userId);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        userRef.addValueEventListener(postListener );

    }

    /**
     * Adds reward to the current user's diamond inside a transaction, so concurrent balance
     * changes are not lost. A missing diamond counts as 0. Example: a stored 25 plus a reward of 4
     * stores 29.
     */
    static void giveReward(long reward)
    {
        FirebaseAuth mAuth =FirebaseAuth.getInstance();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String uid = mAuth.getCurrentUser().getUid();

        final DatabaseReference postRef = mDatabase.child("users").child(uid);



        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map= (HashMap<String,Object>)mutableData.getValue();
                // A null snapshot, which the transaction can see before the node is loaded
                // locally, is returned unchanged. If the node exists on the server, the
                // transaction is retried with the real data.
                if (map == null)
                    return Transaction.success(mutableData);
                User  user = new User();
                user.diamond = map.get("diamond") == null ? 0L : (long)map.get("diamond");
                user.diamond += reward ;
                map.put("diamond",user.diamond);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Starts a brand-new user at 100 diamonds. The transaction writes only when users/<uid> has no
     * data, and the node then holds just that field. An existing node is left unchanged, whether
     * or not it has a balance.
     */
    static void giveNewUserReward(final long diamond)
    {
        FirebaseAuth mAuth =FirebaseAuth.getInstance();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String uid = mAuth.getCurrentUser().getUid();

        final DatabaseReference postRef = mDatabase.child("users").child(uid);



        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map= (HashMap<String,Object>)mutableData.getValue();
                if (map == null) {
                    map = new HashMap<>();
                    map.put("diamond", 100);
                    mutableData.setValue(map);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Overwrites the balance with diamond instead of adding to it, and stamps login with the
     * current time, in one multi-child update.
     */
    static void setDiamondAndLogin(final long diamond)
    {
        FirebaseAuth mAuth =FirebaseAuth.getInstance();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String uid = mAuth.getCurrentUser().getUid();

        final DatabaseReference postRef = mDatabase.child("users").child(uid);
        Map<String, Object> map = new HashMap<>();
        DateTimeUtils.setTimeZone("UTC");
        long currentTime = System.currentTimeMillis();


        map.put("diamond",diamond);
        map.put("login",currentTime);
        postRef.updateChildren(map);
    }

    /**
     * Adds ruby to the current user's diamond in a transaction. A negative ruby lowers it: a
     * stored 50 and a ruby of -20 store 30. A missing diamond counts as 0.
     */
    static void updateDiamond(final long ruby)
    {
        FirebaseAuth mAuth =FirebaseAuth.getInstance();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String uid = mAuth.getCurrentUser().getUid();

        final DatabaseReference postRef = mDatabase.child("users").child(uid);

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map= (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                User  user = new User();
                user.diamond = map.get("diamond") == null ? 0L : (long)map.get("diamond");
                user.diamond += ruby ;
                map.put("diamond",user.diamond);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Plays an asset file once from start to end. The asset is opened before the old player is
     * released, so a missing file leaves the current player untouched. The descriptor is closed
     * after setDataSource has taken its offset and length. prepare() is synchronous and blocks the
     * calling thread until the player is ready. An IOException is printed and the sound is
     * skipped.
     */
    static void playSound(Context c, String fileName)
    {
        try {
            AssetFileDescriptor afd = c.getAssets().openFd(fileName);
            if (player != null)
                player.release();
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            player.setLooping(false);
            player.prepare();
            player.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the current player without releasing it. playSound must have created a player first,
     * because player is dereferenced directly.
     */
    static void stopSound()
    {
        player.pause();
    }


    /**
     * Writes a video record under vods/<key> and mirrors it under the current user through
     * updateUserVod. Likes start at 0, and the stored timestamp is the device's current epoch
     * time. downPath is cleared after both writes are issued.
     */
    static void createVod(String key, String publisher, String name, String country,
                          String channelID, long timestamp, String thumb)
    {
        DateTimeUtils.setTimeZone("UTC");
        long currentTime = System.currentTimeMillis();

        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("vods").child(key);
        Map<String, Object> map = new HashMap<>();
        map.put("publisher",publisher);
        map.put("name",name);
        map.put("country",country);
        map.put("channelID",channelID);
        map.put("likes",0);
        map.put("timestamp",currentTime);
        map.put("thumb",thumb);


        mDatabase.setValue(map);

        updateUserVod(key,publisher, name,country,channelID,timestamp,thumb);

        downPath="";

    }

    /**
     * Writes the per-user copy under users/<current uid>/vods/<key>, the path that getUserVods and
     * deleteVod use. The copy goes under the signed-in user even when publisher names someone
     * else. Its timestamp is read again here, so it can differ from the shared record by a few
     * milliseconds.
     */
    static void updateUserVod(String key,String publisher, String name,String country, String channelID,
                              long timestamp, String thumb)
    {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DateTimeUtils.setTimeZone("UTC");
        long currentTime = System.currentTimeMillis();

        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("vods").child(key);
        Map<String, Object> map = new HashMap<>();
        map.put("publisher",publisher);
        map.put("name",name);
        map.put("country",country);
        map.put("channelID",channelID);
        map.put("likes",0);
        map.put("timestamp",currentTime);
        map.put("thumb",thumb);
        mDatabase.setValue(map);

    }
    /**
     * Records a subscription on both sides. users/<publisher>/subscriptions/<channelID> gains the
     * subscriber's uid, and users/<uid>/subscriptings/<channelID> gains the publisher.
     * updateChildren adds one key without touching other subscribers already listed.
     * getSubscriptions walks the first of these nodes to notify subscribers.
     */
    static void updateUserSubscription(String channelID, String publisher)
    {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DateTimeUtils.setTimeZone("UTC");

        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();

        final DatabaseReference postRef = mDatabase.child("users").child(publisher).child("subscriptions").child(channelID);

        Map<String, Object> map = new HashMap<>();
        map.put(uid,true);

        postRef.updateChildren(map);

        DatabaseReference  userRef = mDatabase.child("users").child(uid).child("subscriptings").child(channelID) ;

        Map<String, Object> userMap = new HashMap<>();
        userMap.put(publisher,true);
        userRef.updateChildren(userMap);

    }

    /**
     * Sets a room's live flag and resets its watching count to 0. A non-empty linkID also stamps
     * rooms/<chID>/links/<linkID>/time with the current epoch time, and getRooms lists these link
     * ids as the room's videos. getRooms calls this method with live 0 and an empty link to clear
     * a stale live flag on the user's own room.
     */
    static void updateRoom(String chID, int live, String linkID)
    {
        DatabaseReference mDatabase =FirebaseDatabase.getInstance().getReference();

        DatabaseReference postRef = mDatabase.child("rooms").child(chID);

        Map<String, Object> map = new HashMap<>();
        map.put("live",live);
        map.put("watching",0);

        postRef.updateChildren(map);
        if (linkID.length() > 0) {

            DateTimeUtils.setTimeZone("UTC");
            long currentTime = System.currentTimeMillis();

            DatabaseReference  linkRef = mDatabase.child("rooms").child(chID).child("links").child(linkID);

            Map<String, Object> linkMap = new HashMap<>();
            linkMap.put("time",currentTime);
            linkRef.updateChildren(linkMap);

        }
    }

    /**
     * Adds one viewer to the room's watching count inside a transaction, so concurrent joins are
     * all counted. watching must already exist on the room, because it is cast to long directly;
     * updateRoom(String, int, String) sets it.
     */
    static void updateWatching(String key)
    {
        DatabaseReference postRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(key);
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String, Object> map = (HashMap<String, Object>) mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                User user = new User();
                user.watching = (long) map.get("watching");
                user.watching += 1;
                map.put("watching", user.watching);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Counterpart of updateWatching that subtracts one viewer in a transaction, e.g. 3 becomes 2.
     * The same requirement that watching exists applies.
     */
    static void deleteWatching(String key)
    {
        DatabaseReference postRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(key);



        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map= (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                User  user = new User();
                user.watching = (long)map.get("watching");
                user.watching -=1;
                map.put("watching",user.watching);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });

    }


    /**
     * Keeps a listener on users/<uid> and delivers a new User to userInfoDelegate on every change.
     * Missing likes and diamond become 0. subscriptionN counts the channel entries under
     * subscriptions, not the individual subscribers. channelID is the stored room, or an empty
     * string. A missing node produces no callback.
     */
    static void getUserInfo(String uid)
    {
        ValueEventListener postListener;
        DatabaseReference  userRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid);

        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                    return;
                    String access_token = (String)map.get("token");
                    String profile_url = (String)map.get("image_url");
                    String username= (String)map.get("username");
                    User user = new User();
                user.accesstoken = access_token;
                user.profile_url = profile_url;
                user.username=  username;
                if (map.get("likes") != null)
                    user.likes = (long)map.get("likes");
                else
                    user.likes = 0l;
                if (map.get("diamond") != null) {
                    user.diamond = (long) map.get("diamond");
                }
                else
                    user.diamond = 0l;
                user.country = (String)map.get("country");

                HashMap<String,Object> subMap =  (HashMap<String,Object>)map.get("subscriptions");
                if (subMap != null)
                {
                    user.subscriptionN = subMap.size();
                }
                else
                user.subscriptionN =0;
                if (map.get("room") != null)
                    user.channelID = (String)map.get("room");
                else
                    user.channelID = "";
                if (userInfoDelegate != null)
                    userInfoDelegate.onUserInfoFinish(user);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        userRef.addValueEventListener(postListener);


    }

    /**
     * Reads a subscriber's node once and pushes a notification to its stored token saying that
     * name's live broadcast has started, with channelID and publisher as the data payload. A
     * missing node sends nothing.
     */
    static void  getSendUserInfo(String uid, final String publisher, final String channelID, final String url, final String name)
    {
        ValueEventListener postListener;
        DatabaseReference  userRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid);

        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                    return;
                String access_token = (String)map.get("token");
                String profile_url = (String)map.get("image_url");
                String username= (String)map.get("username");
                User user = new User();
                user.accesstoken = access_token;
                user.profile_url = profile_url;
                user.username=  username;
                String title = name+ "'s live broadcast has started.";
                sendPush(user.accesstoken,title,channelID,publisher);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        userRef.addListenerForSingleValueEvent(postListener);


    }

    /**
     * One-shot variant used by getUserBlocked. It applies the same field defaults as
     * getUserInfo(String), but uid comes from the snapshot key and channelID comes from ch instead
     * of the stored room.
     */
    static void getUserInfo(String uid, final String ch)
    {
        ValueEventListener postListener;
        DatabaseReference  userRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid);

        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                    return;
                String access_token = (String)map.get("token");
                String profile_url = (String)map.get("image_url");
                String username= (String)map.get("username");
                User user = new User();
                user.accesstoken = access_token;
                user.profile_url = profile_url;
                user.username=  username;
                if (map.get("likes") != null)
                    user.likes = (long)map.get("likes");
                else
                    user.likes = 0l;
                if (map.get("diamond") != null)
                    user.diamond = (long)map.get("diamond");
                else
                    user.diamond = 0l;
                user.country = (String)map.get("country");

                HashMap<String,Object> subMap =  (HashMap<String,Object>)map.get("subscriptions");
                if (subMap != null)
                {
                    user.subscriptionN = subMap.size();
                }
                else
                    user.subscriptionN =0;
                user.uid = dataSnapshot.getKey();
                user.channelID = ch;
                if (userInfoDelegate != null)
                    userInfoDelegate.onUserInfoFinish(user);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        userRef.addListenerForSingleValueEvent(postListener);


    }

    /**
     * Builds a JSON message addressed to id. It has a visible notification part (empty title, the
     * message text, default sound, badge 0), a data part carrying channelID and publisher, high
     * priority and content_available. Its string form is handed to HttpUtil.execute.
     */
    static void sendPush(String id, String message,String channelID,String publisher)
    {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> notification = new HashMap<>();
        Map<String, Object> data = new HashMap<>();

        notification.put("title","");
        notification.put("text",message);
        notification.put("sound","default");
        notification.put("badge","0");
        data.put("channelID",channelID);
        data.put("publisher",publisher);

        map.put("notification",notification);
        map.put("content_available",true);
        map.put("priority","high");
        map.put("to",id);
        map.put("data",data);

        JSONObject msgObj = new JSONObject(map);

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.execute(msgObj.toString());
    }

    /**
     * Notifies everyone subscribed to the current user's channels. It reads
     * users/<uid>/subscriptions once. Each channel entry maps subscriber uids to true, as
     * updateUserSubscription writes them, so each subscriber gets one getSendUserInfo lookup and
     * one push. A subscriber listed under two channels receives two pushes. The channelID
     * argument, not the stored channel key, goes into every push.
     */
    static void getSubscriptions(String channelID, String publisher, String url, String nickname)
    {
        final String channelId = channelID;
        final String publisherId = publisher;
        final String mUrl= url;
        final String mNickname = nickname;
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ValueEventListener postListener;
        DatabaseReference  roomRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("subscriptions");

        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
                if (map == null)
                    return;
                // notify every subscriber
                for (final Map.Entry<String, Object> entry : map.entrySet())
                {
                    HashMap<String,Object>data = (HashMap<String,Object>)entry.getValue();
                    for (String key : data.keySet())
                    {
                        getSendUserInfo(key,publisherId,channelId,mUrl,mNickname);
                    }
                }



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        roomRef.addListenerForSingleValueEvent(postListener );
    }

    /**
     * Registers an auth-state listener that runs createEmail whenever it reports a signed-in user.
     * The listener is added on every call and stays registered, so each registration can start
     * createEmail again on later auth changes.
     */
    static void loginEmail(final Context c, String username, String password)
    {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("login", "onAuthStateChanged:signed_in:" + user.getUid());
                    createEmail(c);
                } else {
                    // User is signed out
                    Log.d("login", "onAuthStateChanged:signed_out");
                }
            }
        };
        mAuth.addAuthStateListener(authListener);



    }

    /**
     * Uploads a local file to Storage at path, then chains a download-URL request. Rethrowing the
     * upload's exception in the continuation makes the chained task fail, so the completion
     * listener sees success only when both steps worked. On success the URL is kept in downPath
     * and sent to uploadDelegate. On failure nothing is reported.
     */
    static void uploadThumb(File profileFile, String path)
    {
        final FirebaseStorage storage = FirebaseStorage.getInstance();

        if (storage == null)
            return;
        // Create a storage reference from our app
        final StorageReference storageRef = storage.getReference();

        final StorageReference imageRef = storageRef.child(path );
        UploadTask uploadTask;

        uploadTask = imageRef.putFile(Uri.fromFile(profileFile));
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return imageRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    String mDownUrl = downloadUri.toString();
                    Log.d("UserService",mDownUrl);
                    downPath = mDownUrl;
                    if (uploadDelegate != null)
                        uploadDelegate.onUploadFinish(downPath);

                }
            }
        });



    }

    /**
     * Copies accessKey, secretKey and name from the bucket node into the private BUCKET
     * preferences as ACCESS, SECRET and BUCKET, in one synchronous commit. The bucket node must
     * exist, because the snapshot map is used directly.
     */
    static void getBucketInfo(final Context c)
    {
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("bucket");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();


                String access = (String)map.get("accessKey");
                String secret = (String)map.get("secretKey");
                String bucket = (String)map.get("name");

                SharedPreferences settings;
                settings = c.getSharedPreferences("BUCKET",  Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("ACCESS", access);
                editor.putString("SECRET", secret);
                editor.putString("BUCKET", bucket);
                editor.commit();

                Log.w("getBucketInfo","getBucketInfo");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });
    }

    /**
     * Reads one user once and hands delegate a one-element list holding the token, username and
     * image URL. The user node must exist and delegate must be set before the call.
     */
    static void show(Context c, String uid)
    {
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        final ArrayList<User> users  = new ArrayList<>();
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                User u = new User();
                HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();

                u.accesstoken = (String)map.get("token");
                u.username = (String)map.get("username");
                u.profile_url = (String)map.get("image_url");
                users.add(u);
                delegate.onUserListFinish(users);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });
    }

    /**
     * Uid of the signed-in user. It requires one to be present, and starClicked calls it from
     * inside its transaction.
     */
    public static String getUid()
    {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        return mAuth.getCurrentUser().getUid();
    }

    /**
     * Toggles the current user's star on room rid inside one transaction. A uid already present in
     * stars means unstar and likes minus 1; an absent uid means star and likes plus 1. Example:
     * likes 5 with no entry for this uid stores 6 and adds the uid. The computed count is kept in
     * likeCnt and, when the transaction completes, copied to the room owner ouid by
     * starUserClicked.
     */
    static void starClicked(final String rid, final String ouid)
    {
        FirebaseDatabase.getInstance().getReference().child("rooms").child(rid).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map = (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                Room room = new Room();
                room.likes = (long)map.get("likes");
                if (map.get("stars") != null)
                    room.stars = (Map<String, Boolean>) map.get("stars");

                if (room.stars.containsKey(getUid())) {
                    // Unstar the post and remove self from stars
                    room.likes = room.likes - 1;
                    room.stars.remove(getUid());
                } else {
                    // Star the post and add self to stars
                    room.likes = room.likes + 1;
                    room.stars.put(getUid(), true);
                }

                map.put("likes",room.likes);
                map.put("stars",room.stars);
                // Set on every attempt, so after retries likeCnt holds the value from the last
                // attempt. That is the value committed when the transaction succeeds.
                likeCnt = room.likes;
                mutableData.setValue(map);

                // Set value and report transaction success
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                starUserClicked(ouid,likeCnt);
            }
        });

    }

    /**
     * Sets the owner's likes to the room's like count instead of adding to it, so the user's likes
     * mirror this one room's count. A missing user node is left absent.
     */
    static void starUserClicked(String ouid,final Long likeCount)
    {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseDatabase.getInstance().getReference().child("users").child(ouid).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map = (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                map.put("likes",likeCount);
                mutableData.setValue(map);

                // Set value and report transaction success
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
            }
        });

    }

    /**
     * Adds ruby to users/<userId>/diamond in a transaction and then, from that transaction's
     * onComplete, adds the same amount to the room's diamond total. onComplete does not inspect
     * its error or committed flag, so the room step runs whatever the user step's outcome.
     */
    static void updateRuby(String userId, final Long ruby, final String roomId)
    {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        final DatabaseReference postRef = mDatabase.child("users").child(userId);

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map= (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                User  user = new User();
                user.diamond = map.get("diamond") == null ? 0L : (long)map.get("diamond");
                user.diamond += ruby ;
                map.put("diamond",user.diamond);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                updateRoomRuby(roomId, ruby);
            }
        });
    }

    /**
     * Adds ruby to the room's diamond in a transaction. createRoom seeds the value at 0, and a
     * missing value counts as 0.
     */
    static void updateRoomRuby(String roomId,final Long ruby)
    {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        final DatabaseReference postRef = mDatabase.child("rooms").child(roomId);

        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                HashMap<String,Object> map= (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                User  user = new User();
                user.diamond = map.get("diamond") == null ? 0L : (long)map.get("diamond");
                user.diamond += ruby ;
                map.put("diamond",user.diamond);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Appends a chat message under a new push key in rooms/<chID>/chats. Push keys sort by
     * creation time, which gives getChats its order.
     */
    static void sendChat(String chID, String name, String msg, String profile, String country)
    {
        DatabaseReference chatRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(chID).child("chats").push();
        Map<String, Object> map = new HashMap<>();
        map.put("name",name);
        map.put("msg",msg);
        map.put("profile_path",profile);
        map.put("country",country);
        chatRef.setValue(map);
    }

    /**
     * Keeps a listener on the room's chats node and delivers the complete message list to
     * chatDelegate on every change.
     */
    static void getChats(String chID)
    {
        DatabaseReference chatsRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(chID).child("chats");

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list is built on each change, so the delegate always receives the full
                // history, not only new messages. A missing chats node yields an empty list.
                final ArrayList<ChatList> chats = new ArrayList<>();
                // push keys sort by time, so the children come oldest first
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    HashMap<String,Object> data = (HashMap<String,Object>)child.getValue();
                    ChatList chat = new ChatList();
                    chat.name = (String) data.get("name");
                    chat.msg = (String) data.get("msg");
                    chat.profile_path = (String) data.get("profile_path");
                    chat.country = (String) data.get("country");
                    chats.add(chat);
                }
                if (chatDelegate != null)
                    chatDelegate.onChatListFinish(chats);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }   ;

        chatsRef.addValueEventListener(postListener );
    }
}
