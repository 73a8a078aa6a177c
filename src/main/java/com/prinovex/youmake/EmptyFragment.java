/*
 * Inflates a layout whose sign-in button plays the click sound and opens LoginActivity with a fade
 * transition. It keeps no state of its own.
 */
package com.prinovex.youmake;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * What the home screen shows while nobody is signed in: a short text and a sign-in button.
 */
public class EmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        Button loginBt = view.findViewById(R.id.loginBt);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(getActivity(), "click.wav");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // The fade is set on the host activity, since the transition belongs to the
                // activity that starts the next screen.
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        return view;
    }
}
