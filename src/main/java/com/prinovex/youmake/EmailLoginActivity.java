/*
 * Registers a new account with an email and password through FirebaseAuth. On a tap of the
 * register button, it shows a HUD and checks that both fields are filled. It then creates the user
 * and waits for the result. On success, UserService.create sets up the user, the two UserService
 * flags are set, and the screen finishes. On failure, a toast shows the reason and the screen
 * finishes too. The HUD is dismissed on each of these paths.
 */
package com.prinovex.youmake;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;

public class EmailLoginActivity extends AppCompatActivity {
    Button registerBt;
    ImageView prevBt;
    EditText email;
    EditText password;
    EditText name;
    TextView privacy;
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        // The HUD can't be cancelled, so each branch of the register handler dismisses it itself.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Log In Beauty Camera ...")
                .setCancellable(false)
                .setAnimationSpeed(2);
        registerBt = findViewById(R.id.registerBt);
        prevBt = findViewById(R.id.close);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        name = findViewById(R.id.name);
        privacy = findViewById(R.id.privacy);

        // The name field is found but isn't read by this handler; only email and password go to
        // FirebaseAuth.
        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EmailLoginActivity.this, "click.wav");
                String mailAddress = email.getText().toString();
                String password_ = password.getText().toString();
                // The HUD is shown before the field check, so the else branch must dismiss it when
                // a field is empty.
                hud.show();
                // Only emptiness is checked here; a malformed address or a password Firebase
                // refuses comes back through the failure branch.
                if (mailAddress != null && password_ != null && !mailAddress.isEmpty() && !password_.isEmpty()){
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();

                    mAuth.createUserWithEmailAndPassword(mailAddress, password_)
                            .addOnCompleteListener(EmailLoginActivity.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        // Account created: set up the user data
                                        // UserService.create runs before the two flags are set.
                                        UserService.create(EmailLoginActivity.this);
                                        UserService.isInvalidate = true;
                                        UserService.isFinalize = true;
                                        hud.dismiss();
                                        finish();
                                    } else {
                                        // Registration failed: say why and close the screen
                                        hud.dismiss();
                                        // The toast appends the exception message Firebase reports
                                        // for the failed task.
                                        Toast.makeText(EmailLoginActivity.this, "Registration failed. " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                        finish();
                                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                    }
                                }
                            });
                }
                else
                    hud.dismiss();
            }
        });

        prevBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EmailLoginActivity.this, "click.wav");
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        // The privacy text only plays the click sound.
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(EmailLoginActivity.this, "click.wav");
            }
        });
    }

    /**
     * Empty body: back presses are ignored, so the screen closes only through the close button or
     * the end of registration.
     */
    @Override
    public void onBackPressed() {

    }
}
