// Stand-in for Firebase's FirebaseAuthException: why a sign-in failed.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    FirebaseAuthException(String message) {
        super(message);
    }
}
