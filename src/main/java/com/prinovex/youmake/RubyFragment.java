/*
 * Shows the signed-in user's diamond count as "x N" in the Ruby tab. Each resume registers this
 * fragment as UserService's info receiver and asks for the current user's record. onUserInfoFinish
 * then writes the count into the view found in onCreateView. When no one is signed in, nothing is
 * requested and the text stays as laid out.
 */
package com.prinovex.youmake;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The Ruby tab: the signed-in user's ruby balance.
 */
public class RubyFragment extends Fragment implements UsersCallback {
    TextView number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ruby, container, false);
        number = view.findViewById(R.id.number);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            // The receiver must be set before the request so the answer reaches this fragment; the
            // field holds one receiver, so the screen that registered last gets the result.
            UserService.userInfoDelegate = this;
            UserService.getUserInfo(currentUser.getUid());
        }
    }

    @Override
    public void onUserInfoFinish(User user) {
        if (number != null)
            number.setText(String.format("x %d", user.diamond));
    }
}
