/*
 * Sign-in screen offering Facebook, Google and email/password login, each ending in a Firebase
 * Auth sign-in. On success, every path calls UserService.create and UserService.getBucketInfo,
 * sets the UserService.isInvalidate and isProfileInvalidate flags, and closes the screen; a failed
 * email or Facebook sign-in shows a toast. UserService.loginDelegate points at this activity, and
 * onCreateAccountFinished is the only LoginCallback method with a body. Depending on the GOTO_LIVE
 * extra, it either opens HomeActivity and then runs the reward transaction, or runs the
 * transaction alone. That transaction credits 100 when the user's record has no diamond field.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements LoginCallback {

    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    EditText email, password;

    LoginButton loginButton;
    SignInButton googleSigninBt;
    Button registerBt, emailLoginBt;
    KProgressHUD hud;

    Integer loginPublish;
    ImageButton closeBt;

    CallbackManager callbackManager;

    /**
     * Request code for the Google sign-in activity; onActivityResult passes every other code to
     * Facebook's callbackManager.
     */
    int RC_SIGN_IN = 1004;
    TextView info;

    /**
     * Read from the GOTO_LIVE extra in onCreate, and true when the extra is absent.
     */
    Boolean bGotoLive = true;

    /**
     * Left empty, so the back button does nothing here; the close button or a successful sign-in
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onLoginFinished() {

    }

    @Override
    public void onCreateAccountFinished() {
        // With GOTO_LIVE true, gotoLive opens HomeActivity and then calls giveReward; with false,
        // only the reward transaction runs.
        if (bGotoLive)
            gotoLive();
        else
            giveReward();
    }

    @Override
    public void onLoginFailed() {

    }

    /**
     * Needs a signed-in Firebase user, because getCurrentUser() is dereferenced without a check.
     */
    void giveReward() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String userID = mAuth.getCurrentUser().getUid();
        // The transaction runs on the users/<uid> node of that user.
        DatabaseReference user = mDatabase.child("users").child(userID);

        // Firebase can call doTransaction more than once for one transaction. Everything inside
        // it, including setDiamondAndLogin and gotoReward, runs again on each attempt.
        user.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                HashMap data = (HashMap<String, Object>)mutableData.getValue();
                // The first run may see no cached data: Firebase then runs it again with the
                // stored user.
                if (data == null)
                    return Transaction.success(mutableData);

                // A missing diamond field triggers a 100 credit through UserService, while an
                // existing value is left alone.
                Object diamond = data.get("diamond");
                if(diamond == null) {
                    UserService.setDiamondAndLogin(100L);
                }

                // Reached whether or not the diamond field existed, so the reward screen opens in
                // both cases.
                gotoReward();

                // The data is returned unchanged, so the transaction writes back what it read; any
                // credit goes through setDiamondAndLogin.
                return Transaction.success(mutableData);
            }

            // The outcome of the transaction is not checked.
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

            }
        });

    }

    /**
     * Opens RewardActivity with the message text and the amount as the MSG and RUBYS extras.
     */
    void gotoReward() {
        Intent reward = new Intent(LoginActivity.this, RewardActivity.class);

        // The 100 in the message and in RUBYS must match the 100L passed to setDiamondAndLogin.
        reward.putExtra("MSG", String.format("Thank you for Sign in and reward %d Ruby.\nCongratulations.", 100));
        reward.putExtra("RUBYS", 100);
        startActivity(reward);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    /**
     * Points UserService's login callback at this activity. It is called before the Google and
     * email sign-ins, and again after a successful Google credential sign-in.
     */
    void setLoginDelegate() {
        UserService.loginDelegate = LoginActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView inflates the layout that holds its
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        bGotoLive = getIntent().getBooleanExtra("GOTO_LIVE", true);

        closeBt =(ImageButton)findViewById(R.id.prev);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(LoginActivity.this, "click.wav");
                Close();
            }
        });

        mAuth = FirebaseAuth.getInstance();

        // This single HUD is shown and dismissed by every sign-in path. The user cannot cancel it,
        // so each outcome of each path has to dismiss it.
        hud = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Sign In YouMake ...")
                .setCancellable(false)
                .setAnimationSpeed(2);

        // callbackManager connects the Facebook LoginButton to onActivityResult, which forwards
        // non-Google results to it.
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        googleSigninBt = findViewById(R.id.gmail);
        registerBt = findViewById(R.id.register);
        emailLoginBt = findViewById(R.id.loginBt);
        info = findViewById(R.id.info);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        // Each time this screen is created, the SUB_COUNT preference is reset to 0; commit writes
        // it synchronously.
        SharedPreferences sp = getSharedPreferences("SUB_COUNT", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SUB_COUNT", 0);
        editor.commit();

        // Callbacks for Facebook login
        UserService.loginDelegate = LoginActivity.this;
        loginButton.setReadPermissions("email");
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // This is facebook login and it is successful.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // This is facebook login and it is canceled.
            }

            @Override
            public void onError(FacebookException exception) {
                // This is facebook login and it is failed.
            }
        });

        googleSigninBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(LoginActivity.this, "click.wav");
                setLoginDelegate();

                hud.show();
                // initGmail has to run before gmailLogin, which uses the mGoogleSignInClient that
                // initGmail builds; the client is rebuilt on every tap.
                LoginActivity.this.initGmail();
                LoginActivity.this.gmailLogin();
            }
        });

        emailLoginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The HUD is shown before the fields are checked, so the empty-field branch has to
                // dismiss it.
                hud.show();
                UserService.playSound(LoginActivity.this, "click.wav");
                setLoginDelegate();
                String emailText = email.getText().toString();
                String passwordText = password.getText().toString();

                // An empty email or password returns without any message.
                if(emailText == null || emailText.isEmpty() || passwordText == null || passwordText.isEmpty())
                {
                    hud.dismiss();
                    return;
                }

                mAuth.signInWithEmailAndPassword(emailText, passwordText)
                        .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    hud.dismiss();
                                    UserService.create(LoginActivity.this);
                                    UserService.isProfileInvalidate = true;
                                    UserService.isInvalidate = true;
                                    UserService.getBucketInfo(LoginActivity.this);

                                    Close();
                                } else {
                                    hud.dismiss();
                                    // The toast adds the Firebase exception's message after the
                                    // fixed prefix.
                                    Toast.makeText(LoginActivity.this, "Authentication failed. " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });

        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UserService.playSound(LoginActivity.this, "click.wav");
                // Account creation is handled by EmailLoginActivity, and this screen stays open
                // beneath it.
                Intent intent = new Intent(LoginActivity.this, EmailLoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UserService.playSound(LoginActivity.this, "click.wav");
                Intent intent = new Intent(LoginActivity.this, InfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    // Handles the results of the Google and Facebook logins.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is gmail login.
        if (requestCode == RC_SIGN_IN) {
            // Cancelling or failing throws ApiException, which only dismisses the HUD.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);

                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                hud.dismiss();
            }
        } else {
            // Any other request code goes to Facebook's callbackManager, which passes it on to the
            // FacebookCallback registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes the activity and applies the fade transition as it leaves.
     */
    void Close() {

        LoginActivity.this.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * The live list (HomeActivity) starts first, then the reward transaction runs.
     */
    void gotoLive() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        giveReward();
    }

    /**
     * setLoginDelegate is not called here, because onCreate already set the delegate. The HUD
     * covers only the Firebase sign-in.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        hud.show();

        // The Facebook access token is exchanged for a Firebase credential.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            UserService.create(LoginActivity.this);
                            UserService.isInvalidate = true;
                            UserService.isProfileInvalidate = true;

                            UserService.getBucketInfo(LoginActivity.this);

                            hud.dismiss();
                            Close();
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(LoginActivity.this, "Authentication failed." + task.getException(), Toast.LENGTH_SHORT).show();

                            hud.dismiss();

                        }
                    }
                });
    }

    public void initGmail() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * The result comes back to onActivityResult with the RC_SIGN_IN code.
     */
    public void gmailLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the Google ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The delegate is set again before UserService.create, as the button
                            // handler did.
                            setLoginDelegate();
                            UserService.create(LoginActivity.this);
                            UserService.getBucketInfo(LoginActivity.this);
                            UserService.isInvalidate = true;
                            UserService.isProfileInvalidate = true;

                            hud.dismiss();
                            Close();
                        } else {
                            // A failed Firebase sign-in is only logged under the tag Test, so the
                            // user sees the HUD close with no message.
                            Log.w("Test", "signInWithCredential:failure", task.getException());

                            hud.dismiss();

                        }
                    }
                });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
        }
    }


}
