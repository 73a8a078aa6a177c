/*
 * Bottom sheet that lets the user block a channel's publisher or report the room. The caller
 * creates it with getInstance and sets publisher, channelID and type before showing it. Each
 * button opens a MaterialDialog confirmation. On OK, the handler plays a click, passes channelID
 * and publisher to UserService, and finishes the hosting activity. CANCEL only plays the click.
 */
package com.prinovex.youmake;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialog  extends BottomSheetDialogFragment {
    /**
     * Must be set before either confirmation runs, since both handlers pass it unchanged to
     * UserService.
     */
    public String publisher;
    public String channelID;
    /**
     * A value of 1 hides the report button; any other value shows both buttons.
     */
    public int type = 0;
    /**
     * Returns a fresh sheet with no arguments bundle, so callers fill the public fields directly.
     */
    public static BottomSheetDialog getInstance(){
        return new BottomSheetDialog();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_bottom_sheet_dialog,
                viewGroup, false);
        Button block = (Button)view.findViewById(R.id.block);
        Button report = (Button)view.findViewById(R.id.report);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content colour is read anew on each click and only tints the confirmation
                // text.
                int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);

                new MaterialDialog.Builder(getActivity())
                        .title("Information")
                        .content("Are you sure you want to block this user?")
                        .positiveText("OK")
                        .negativeText("CANCEL")
                        .titleColor(Color.BLACK)
                        .contentColor(colorPrimary)
                        .backgroundColor(Color.WHITE)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                UserService.playSound(getActivity(), "click.wav");
                                // After blocking, the hosting activity is finished, not just the
                                // sheet, so the screen that showed this publisher closes too.
                                UserService.setBlockUser(channelID, publisher);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancelling changes nothing except playing the click sound.
                                UserService.playSound(getActivity(), "click.wav");
                            }
                        })
                        .show();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);

                new MaterialDialog.Builder(getActivity())
                        .title("Information")
                        .content("Are you sure you want to Report this room?")
                        .positiveText("OK")
                        .negativeText("CANCEL")
                        .titleColor(Color.BLACK)
                        .contentColor(colorPrimary)
                        .backgroundColor(Color.WHITE)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                UserService.playSound(getActivity(), "click.wav");

                                // Reporting sends the same channelID and publisher pair, but
                                // through UserService.flag, and then closes the host activity the
                                // same way.
                                UserService.flag(channelID, publisher);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                UserService.playSound(getActivity(), "click.wav");
                            }
                        })
                        .show();
            }
        });

        // The check runs at view creation, so type must already be set when the sheet is shown.
        if(type == 1)
            report.setVisibility(View.GONE);
        return view;
    }
}
