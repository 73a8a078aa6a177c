// Stand-in for Firebase Authentication (not served here): accounts kept in this process; e-mail
// accounts by e-mail and password, Google and Facebook accounts by the token's name.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email))
            return failed("The email address is already in use by another account.");
        accounts.put(email, new FirebaseUser(UUID.randomUUID().toString(), null, email, null));
        passwords.put(email, password);
        return signIn(accounts.get(email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!accounts.containsKey(email) || !password.equals(passwords.get(email)))
            return failed("The password is invalid or the user does not have a password.");
        return signIn(accounts.get(email));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null) return failed("The supplied auth credential is empty.");
        String id = credential.provider + ":" + credential.token;
        if (!accounts.containsKey(id))
            accounts.put(id, new FirebaseUser(UUID.randomUUID().toString(), credential.token, null, null));
        return signIn(accounts.get(id));
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        // The task is already complete when returned, unlike Firebase, whose sign-in tasks finish
        // only after a round trip to its servers.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private void notifyListeners() {
        for (AuthStateListener l : new ArrayList<>(listeners))
            post(l);
    }

    private void post(final AuthStateListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new FirebaseAuthException(message));
        return source.getTask();
    }
}
