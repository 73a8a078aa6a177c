/*
 * Shows the signed-in user's own profile inside a fragment. The uid is taken from FirebaseAuth
 * when the view is created. On resume the fragment registers as both the user-info and the vod
 * delegate of UserService and requests both; on pause it clears them. The replies fill the header
 * and a three-column VOD grid. Buttons open profile editing or a live screen, and tapping a grid
 * cell opens the player for the matching sorted entry.
 */
package com.prinovex.youmake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileFragment extends Fragment implements UsersCallback, VodCallback, VodListAdaptor.ItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ImageView   myLiveBt;
    ImageView   changeBt;
    ImageView   profileImg;
    TextView    name;
    TextView    like;
    TextView    diamond;
    TextView    subscriptions;

    String userId = "";
    String image_path = "";
    RecyclerView        vodList;
    List<VodList>       vodDatas = new ArrayList<>();
    VodListAdaptor      vodAdaptor;
    ArrayList<Vod>      vods;
    String              channelID;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RubyFragment.
     */
    public static RubyFragment newInstance(String param1, String param2) {
        RubyFragment fragment = new RubyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor; both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        profileImg = (ImageView) view.findViewById(R.id.coverImg);
        name = (TextView) view.findViewById(R.id.name);
        like = (TextView) view.findViewById(R.id.likeCnt);
        changeBt = (ImageView) view.findViewById(R.id.Change);
        vodList = (RecyclerView) view.findViewById(R.id.vodList);
        diamond = (TextView) view.findViewById(R.id.diaCnt);
        subscriptions = (TextView) view.findViewById(R.id.subCnt);
        myLiveBt = (ImageView) view.findViewById(R.id.live);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Requires a signed-in user, since getCurrentUser is dereferenced directly. The uid is
        // fixed each time the view is created.
        userId = currentUser.getUid();

        changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(getActivity(), "click.wav");
                gotoChange();
            }
        });
        myLiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(getActivity(), "click.wav");
                gotoLive();
            }
        });
        // Three columns per row, with spacing supplied by VodDecoration.
        vodList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        vodList.addItemDecoration(new VodDecoration());


        return view;
    }

    void gotoChange() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        // The name shown now, plus image_path, which stays empty until the first user-info reply.
        intent.putExtra("NAME", name.getText().toString());
        intent.putExtra("IMAGE_PATH", image_path);
        intent.putExtra("USER_ID", currentUser.getUid());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    void gotoLive() {
        // MY_ROOM false or missing leads to the add-live screen; true opens the live list with the
        // remembered channel id.
        SharedPreferences pref = getActivity().getSharedPreferences("MY_ROOM", Activity.MODE_PRIVATE);

        Boolean myRoom = pref.getBoolean("MY_ROOM", false);
        if (myRoom != true) {
            //Add live activity
            gotoAddLive();
        } else {
            UserService.playSound(getActivity(), "click.wav");

            Intent intent = new Intent(getActivity(), MyLiveListActivity.class);
            // channelID is null until onUserInfoFinish has run.
            intent.putExtra("CHANNEL_ID", channelID);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }

    }

    void gotoAddLive() {
        Intent intent = new Intent(getActivity(), AddLiveActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both delegates are set before the two requests so their replies come back to this
        // fragment.
        UserService.userInfoDelegate = this;
        UserService.vodDelegate = this;

        UserService.getUserInfo(userId);
        UserService.getUserVods();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared together so replies arriving while paused are dropped rather than touching this
        // fragment's views.
        UserService.userInfoDelegate = null;
        UserService.vodDelegate = null;
    }



    /**
     * Same compact format as the profile activity: 999 stays "999", and 1500 becomes "1.5 k" (exp
     * 1, suffix 'k').
     */
    private String numberCalculation(long number) {
        if (number < 1000) return "" + number;
        int exp = (int) (Math.log(number) / Math.log(1000));
        return String.format("%.1f %c", number / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    @Override
    public void onUserInfoFinish(User user) {
        name.setText(user.username);

        String l = numberCalculation(user.likes);
        like.setText(l);

        image_path = user.profile_url;
        String d = numberCalculation(user.diamond);
        diamond.setText(d);


        String s = numberCalculation(user.subscriptionN);
        subscriptions.setText(s);
        // Needs the fragment to be attached to an activity. The URL is cached under key "MY" with
        // a synchronous commit.
        SharedPreferences myReference = getActivity().getSharedPreferences("MY", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = myReference.edit();
        editor.putString("MY", user.profile_url);
        editor.commit();


        Glide.with(this).load(user.profile_url)
                .placeholder(R.drawable.profile)
                .apply(new RequestOptions().circleCrop())
                .into(profileImg);

        channelID = user.channelID;
    }


    @Override
    public void onVodListFinish(ArrayList<Vod> vods) {
        // An empty reply still swaps in a fresh adapter, so stale cells disappear.
        if (vods.size() == 0) {
            vodDatas.clear();
            vodAdaptor = new VodListAdaptor(getActivity(), vodDatas);
            vodList.setAdapter(vodAdaptor);
            return;
        }

        // Newest first: a larger timestamp sorts earlier, and equal timestamps keep their relative
        // order because the sort is stable.
        Collections.sort(vods, new Comparator<Vod>() {
            @Override
            public int compare(Vod v1, Vod v2) {
                if (v1.timestamp > v2.timestamp)
                    return -1;
                if (v1.timestamp < v2.timestamp)
                    return 1;
                return 0;
            }
        });

        if ( this.vods != null && this.vods.size() > 0) {
            this.vods.clear();
        }

        // vodDatas and vods end up index-aligned, which onVodClick depends on.
        vodDatas = new ArrayList<>();
        this.vods = vods;
        for ( int i = 0 ; i < vods.size(); i ++ ) {
            Vod entry = vods.get(i);
            VodList vod = new VodList();
            vod.cover = entry.uid;
            vod.publisherID = entry.publisher;
            vod.timestamp = entry.timestamp;
            vod.name = entry.name;
            vod.thumb = entry.thumb;
            vod.country = entry.country;
            vodDatas.add(vod);
        }

        vodAdaptor = new VodListAdaptor(getActivity(), vodDatas);
        vodAdaptor.setClickListener(this);
        vodList.setAdapter(vodAdaptor);
    }

    @Override
    public void onVodClick(View view, int position) {
        UserService.playSound(getActivity(), "click.wav");
        // The position from the adapter indexes the sorted vods list directly.
        Vod vod = vods.get(position);
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("player_path", vod.uid);
        intent.putExtra("channel", vod.channelID);
        intent.putExtra("publisher", vod.publisher);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
