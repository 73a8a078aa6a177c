// Stand-in for Firebase Storage (not served here): files are copied into a "storage" folder under
// the app's files dir, and a download URL is that copy's file:// Uri.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                instance = new FirebaseStorage(new File(app.getFilesDir(), "storage"));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
