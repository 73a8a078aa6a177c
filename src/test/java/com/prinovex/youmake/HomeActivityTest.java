package com.prinovex.youmake;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTestBase {
    @Test
    public void signedOutHomeOffersSignIn() {
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertNotNull(home.findViewById(R.id.home));
        assertNotNull(home.findViewById(R.id.me));
        View signIn = home.findViewById(R.id.contentContainer).findViewById(R.id.loginBt);
        assertEquals(View.GONE, home.findViewById(R.id.reward).getVisibility());
        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
