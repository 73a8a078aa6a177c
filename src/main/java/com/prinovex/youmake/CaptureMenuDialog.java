/*
 * Bottom sheet that chooses between taking a picture and going live. The picture button opens
 * MainActivity. The live button reads the boolean "MY_ROOM" from the "MY_ROOM" preferences: true
 * opens MyLiveListActivity with channelID as the CHANNEL_ID extra, and false opens
 * AddLiveActivity. Every path plays a click, starts the activity with a fade and then dismisses
 * the sheet.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CaptureMenuDialog extends BottomSheetDialogFragment {
    public String publisher;
    /**
     * The caller sets this before showing; it is only forwarded on the live path when a room
     * already exists.
     */
    public String channelID;
    public int type = 0;
    public static CaptureMenuDialog getInstance(){
        return new CaptureMenuDialog();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_capturemenu,
                viewGroup, false);
        Button picture = (Button)view.findViewById(R.id.picture);
        Button live = (Button)view.findViewById(R.id.live);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserService.playSound(getActivity(), "click.wav");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                // Dismissing after starting the next screen keeps the sheet from still being open
                // when the user returns.
                dismiss();
            }
        });

        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pRef = getActivity().getSharedPreferences("MY_ROOM", Context.MODE_PRIVATE);
                // A missing flag defaults to false, so a user with no stored room is sent to
                // AddLiveActivity.
                Boolean myroom = pRef.getBoolean("MY_ROOM", false);

                UserService.playSound(getActivity(), "click.wav");
                if(myroom)
                {
                    Intent intent = new Intent(getActivity(), MyLiveListActivity.class);
                    intent.putExtra("CHANNEL_ID", channelID);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                    dismiss();
                }
                else {
                    Intent intent = new Intent(getActivity(), AddLiveActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                    dismiss();
                }
            }
        });

        return view;
    }
}
