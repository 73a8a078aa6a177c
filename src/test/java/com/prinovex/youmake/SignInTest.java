/*
 * Robolectric tests cover sign-in and registration: email sign-in, refused sign-in, the
 * registration reward, a taken email, Google and Facebook buttons, and the info screen. login()
 * starts LoginActivity and signIn fills its fields, presses the button and idles. Results are read
 * from FirebaseAuth's current user, stored values, shared preferences, the latest dialog or toast,
 * and the intents the screens started.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class SignInTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    LoginActivity login() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    /**
     * Types both fields, presses log in and idles so the sign-in result arrives before the caller
     * checks.
     */
    void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBt).performClick();
        idle();
    }

    @Test
    public void emailSignInWritesProfileAndBucketThenCloses() {
        String uid = signUp("ann@example.com");
        // The account stays in auth but its users record is deleted, so the profile found
        // afterwards must come from this sign-in.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(null);

        LoginActivity login = login();
        signIn(login, "ann@example.com", "secret1");

        assertTrue(login.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("ann@example.com", value("users/" + uid + "/username"));
        // Sign-in also stores a MY value and the exact BUCKET string shown.
        assertNotNull(app.getSharedPreferences("MY", 0).getString("MY", null));
        assertEquals("YOUR_BUCKET_NAME", app.getSharedPreferences("BUCKET", 0).getString("BUCKET", null));
    }

    @Test
    public void emptyFieldOrWrongPasswordLeavesTheScreenOpen() {
        signUp("bob@example.com");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = login();

        // Empty password: the latest dialog is not left showing and no one is signed in.
        signIn(login, "bob@example.com", "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A wrong password keeps the screen open and signed out.
        signIn(login, "bob@example.com", "wrong");
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void registrationGrantsRubiesOpensLiveListAndReward() {
        LoginActivity login = login();
        login.findViewById(R.id.register).performClick();
        Intent register = next(login);
        assertEquals(EmailLoginActivity.class.getName(), register.getComponent().getClassName());
        EmailLoginActivity email = start(EmailLoginActivity.class, register);
        ((EditText) email.findViewById(R.id.email)).setText("cat@example.com");
        ((EditText) email.findViewById(R.id.password)).setText("secret1");
        email.findViewById(R.id.registerBt).performClick();
        idle();
        assertTrue(email.isFinishing());

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // next(login) yields the reward before HomeActivity, the order these two starts come out
        // in.
        Intent reward = next(login);
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // A new account gets 100 rubies, both in the extra and stored.
        assertEquals(100, reward.getIntExtra("RUBYS", 0));
        assertEquals(100L, value("users/" + uid + "/diamond"));

        RewardActivity shown = start(RewardActivity.class, reward);
        assertEquals("x 100", ((TextView) shown.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void registeringATakenEmailSaysWhyAndClosesTheScreen() {
        signUp("dan@example.com");
        FirebaseAuth.getInstance().signOut();
        login();
        EmailLoginActivity email = start(EmailLoginActivity.class, new Intent(app, EmailLoginActivity.class));
        ((EditText) email.findViewById(R.id.email)).setText("dan@example.com");
        ((EditText) email.findViewById(R.id.password)).setText("other1");
        email.findViewById(R.id.registerBt).performClick();
        idle();
        // A taken email closes the screen signed out, with the reason in the toast.
        assertTrue(email.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Registration failed. The email address is already in use by another account.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleAccountSignsInThroughFirebaseAndACancelEndsTheWait() throws Exception {
        LoginActivity login = login();
        ((android.view.ViewGroup) login.findViewById(R.id.gmail)).getChildAt(0).performClick();
        idle();
        assertEquals(login.RC_SIGN_IN, shadowOf(login).getNextStartedActivityForResult().requestCode);
        Intent cancelled = new Intent();
        // A cancelled result must close the wait dialog and leave no user.
        cancelled.putExtra("googleSignInStatus", Status.RESULT_CANCELED);
        login.onActivityResult(login.RC_SIGN_IN, android.app.Activity.RESULT_CANCELED, cancelled);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Account JSON for the success result, built into an account by zaa.
        String json = "{\"id\":\"g1\",\"tokenId\":\"google-token-1\",\"email\":\"eve@example.com\","
                + "\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[\"email\"]}";
        Intent result = new Intent();
        result.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json));
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // A successful result signs in through Firebase and closes the screen.
        login.onActivityResult(login.RC_SIGN_IN, android.app.Activity.RESULT_OK, result);
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookButtonStartsFacebookLogin() {
        LoginActivity login = login();
        login.findViewById(R.id.login_button).performClick();
        idle();
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        // The button starts an activity whose class is in the com.facebook package.
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook."));
    }

    @Test
    public void infoShowsTheVersion() {
        LoginActivity login = login();
        login.findViewById(R.id.info).performClick();
        InfoActivity info = start(InfoActivity.class, next(login));
        // The info screen shows exactly this version text.
        assertEquals("Version 1.42", ((TextView) info.findViewById(R.id.version)).getText().toString());
    }
}
