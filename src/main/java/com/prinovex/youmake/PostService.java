/*
 * Static helpers that read and write gallery posts in Firebase Realtime Database and upload their
 * media to Firebase Storage. Results go to static delegates that screens set before calling:
 * delegate gets post lists, loadingDelegate hears when a new post is written, and viewsDelegate
 * gets refreshed counts and like state after increaseViews or toggleLike. Creating a post reserves
 * a key, uploads the media, then the thumbnail, then writes the record, each step inside the
 * previous one's callback. Counters change only inside transactions, so concurrent users do not
 * overwrite each other's counts.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts of the gallery, kept under posts/<key> with the fields of Post.toMap. Likers are kept
 * under posts/<key>/likes/<uid>.
 */
public class PostService {

    /**
     * Shared by every screen; whichever screen set one last receives its answers.
     */
    static ServiceCallback      delegate;
    static LoadingCallback      loadingDelegate;
    static ViewsCallback        viewsDelegate;
    /**
     * While stop is true, fetched post lists are dropped instead of delivered.
     */
    static boolean              stop = false;

    static void postAll(Context c)
    {
        // A null posterId keeps every post.
        getPosts(null);
    }

    static void timeline(Context c)
    {
        // The timeline is the posts whose poster uid is the signed-in user's; this needs a
        // signed-in user.
        getPosts(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    static void getPosts(final String posterId)
    {
        // Reads the whole posts node once and filters on the device.
        DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference().child("posts");
        postsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Post> posts = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Post post = readPost(child);
                    // Posts without a poster appear only in the unfiltered list.
                    if (posterId == null || (post.poster != null && posterId.equals(post.poster.uid)))
                        posts.add(post);
                }
                if (!stop && delegate != null)
                    delegate.onFinish(posts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });
    }

    static Post readPost(DataSnapshot dataSnapshot)
    {
        // post.key comes from the node's name; isLiked is worked out from the raw likes map and is
        // true only when a user is signed in and their uid is among the likers.
        Post post = dataSnapshot.getValue(Post.class);
        post.key = dataSnapshot.getKey();
        HashMap<String,Object> map = (HashMap<String,Object>)dataSnapshot.getValue();
        HashMap<String,Object> likes = (HashMap<String,Object>)map.get("likes");
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        post.isLiked = likes != null && currentUser != null && likes.containsKey(currentUser.getUid());
        return post;
    }

    /**
     * The ratio_mode that HomeAdaptor reads: 2 for a square (or wider) picture, 1 for 3:4 and 0
     * for a taller one.
     */
    static long ratioMode(int width, int height)
    {
        // Height over width: 1000×1000 gives 1.0 and mode 2, 900×1200 gives 1.33 and mode 1,
        // 720×1280 gives 1.78 and mode 0; a width of 0 gives infinity or NaN, which both fall
        // through to 0.
        float ratio = (float) height / width;
        if (ratio <= 1.0f)
            return 2;
        return ratio <= 1.5f ? 1 : 0;
    }

    static void createPhoto(final Context c, File image, final File thumb, final String name, final String profile)
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so the photo's size is read without loading its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        // media_type 0 marks a photo; the thumbnail file is uploaded as given.
        createPost(c, image, thumb, 0L, ratioMode(bounds.outWidth, bounds.outHeight), name, profile);
    }

    static void createVideo(final Context c, File video, Bitmap thumb, final String name, final String profile)
    {
        // The thumbnail bitmap is written to the cache folder as <video name>_t.jpg at quality 90
        // so it can be uploaded as a file; if that fails, no post is made.
        File thumbFile = new File(c.getCacheDir(), video.getName() + "_t.jpg");
        try (FileOutputStream fos = new FileOutputStream(thumbFile)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            Log.w("posts", "thumbnail not written", e);
            return;
        }
        // media_type 1 marks a video, which DetailPhoto plays; its ratio comes from the
        // thumbnail's size.
        createPost(c, video, thumbFile, 1L, ratioMode(thumb.getWidth(), thumb.getHeight()), name, profile);
    }

    /**
     * Uploads the media and its thumbnail, then writes the post and tells loadingDelegate.
     */
    static void createPost(final Context c, File media, final File thumb, final long mediaType, final long ratioMode,
                           final String name, final String profile)
    {
        // push() makes the key before any upload, so both files can be named after it in Storage.
        final DatabaseReference postRef = FirebaseDatabase.getInstance().getReference().child("posts").push();
        final String key = postRef.getKey();
        // The thumbnail upload starts only once the media's URL is known, and the record is
        // written only after both; a failed upload is logged and ends the chain, with no post and
        // no loading answer.
        upload(media, "posts/" + key + "_" + media.getName(), new UploadCallback() {
            @Override
            public void onUploadFinish(final String mediaUrl) {
                upload(thumb, "posts/" + key + "_" + thumb.getName(), new UploadCallback() {
                    @Override
                    public void onUploadFinish(String thumbUrl) {
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        String country = c.getResources().getConfiguration().locale.getCountry();
                        Post post = new Post();
                        post.created_at = (double) System.currentTimeMillis();
                        post.image_url = mediaUrl;
                        post.thumb_url = thumbUrl;
                        post.views_count = 0L;
                        post.like_count = 0L;
                        post.media_type = mediaType;
                        post.ratio_mode = ratioMode;
                        // Needs a signed-in user; the country comes from the device locale, not
                        // from the profile.
                        post.poster = new User(currentUser.getUid(), name, profile, country);
                        post.country = country;
                        // loadingDelegate is told as soon as the write is issued, without waiting
                        // for the database to confirm it.
                        postRef.setValue(post.toMap());
                        if (loadingDelegate != null)
                            loadingDelegate.onFinish();
                    }
                });
            }
        });
    }

    static void upload(File file, String path, final UploadCallback done)
    {
        final StorageReference fileRef = FirebaseStorage.getInstance().getReference().child(path);
        UploadTask uploadTask = fileRef.putFile(Uri.fromFile(file));
        // continueWithTask turns the finished upload into a request for its download URL;
        // rethrowing a failure makes the chain fail, so onComplete logs it.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return fileRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful())
                    done.onUploadFinish(task.getResult().toString());
                else
                    Log.w("posts", "upload failed", task.getException());
            }
        });
    }

    static void increaseViews(String key)
    {
        final DatabaseReference postRef = FirebaseDatabase.getInstance().getReference().child("posts").child(key);
        // Firebase reruns the transaction when another write conflicts; a missing count starts at
        // 1.
        postRef.child("views_count").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long views = (Long) mutableData.getValue();
                mutableData.setValue(views == null ? 1 : views + 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // After the count changes, the whole post is read again and sent to viewsDelegate;
                // this read also happens when the transaction failed.
                reportPost(postRef);
            }
        });
    }

    static void toggleLike(String key)
    {
        // Requires a signed-in user.
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference postRef = FirebaseDatabase.getInstance().getReference().child("posts").child(key);
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // The first run can see no local data and get null; returning it unchanged lets
                // Firebase rerun the handler with the server's value.
                HashMap<String,Object> map = (HashMap<String,Object>)mutableData.getValue();
                if (map == null)
                    return Transaction.success(mutableData);
                HashMap<String,Object> likes = (HashMap<String,Object>)map.get("likes");
                if (likes == null)
                    likes = new HashMap<>();
                // A missing like_count counts as 0.
                long count = map.get("like_count") == null ? 0 : (long) map.get("like_count");
                // Presence of the uid decides the toggle: present means unlike and one less,
                // absent means like and one more; for example, like_count 4 with this uid among
                // the likers becomes 3.
                if (likes.containsKey(uid)) {
                    likes.remove(uid);
                    count -= 1;
                } else {
                    likes.put(uid, true);
                    count += 1;
                }
                map.put("likes", likes);
                map.put("like_count", count);
                mutableData.setValue(map);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // The committed snapshot is read back so isLiked and the counts match the server;
                // like state is reported before the counts.
                Post post = readPost(dataSnapshot);
                if (viewsDelegate != null) {
                    viewsDelegate.onLikedFinish(post.isLiked);
                    viewsDelegate.onFinish(post);
                }
            }
        });
    }

    static void reportPost(DatabaseReference postRef)
    {
        postRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A deleted post, whose value is null, is not reported.
                if (dataSnapshot.getValue() != null && viewsDelegate != null)
                    viewsDelegate.onFinish(readPost(dataSnapshot));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });
    }
}
