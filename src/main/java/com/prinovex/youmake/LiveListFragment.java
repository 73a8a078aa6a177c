/*
 * Shows rooms as a single-column list and opens LiveActivity for the room that is tapped. When a
 * Firebase user is signed in, onResume makes the fragment UserService.delegate and calls
 * UserService.getRooms. A room list handed to onRoomListFinish is turned into LiveList items and
 * shown through a fresh adapter. onPause clears the delegate that onResume set. rooms and
 * liveDatas are filled in the same order, which lets a click position index rooms directly.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class LiveListFragment extends Fragment implements LiveListAdaptor.ItemClickListener, UserCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LiveListAdaptor liveAdaptor;
    RecyclerView liveList;

    /**
     * Rooms from the last non-empty result, kept in the same order as liveDatas so that a list
     * position maps to its Room.
     */
    ArrayList<Room> rooms;

    private String mParam1;
    private String mParam2;

    public LiveListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LiveListFragment.
     */
    public static LiveListFragment newInstance(String param1, String param2) {
        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    List<LiveList> liveDatas = new ArrayList<>();

    /**
     * With one column the grid lays out as a plain vertical list.
     */
    void initRecycleView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        liveList.setLayoutManager(layoutManager);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_live_list, container, false);
        liveList = v.findViewById(R.id.liveList);
        liveList.addItemDecoration(new LiveDecoration());
        initRecycleView();

        // Set here as well as in onResume, which sets it again only when a Firebase user is signed
        // in.
        UserService.delegate = this;
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onResume() {
        super.onResume();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        // With no signed-in user, no request is made and the current list stays as it is.
        if(currentUser != null) {
            UserService.delegate = this;
            UserService.getRooms();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the paused fragment is no longer UserService's delegate; onResume restores
        // it.
        UserService.delegate = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        UserService.playSound(getActivity(), "click.wav");

        // Positions match rooms because onRoomListFinish builds liveDatas from data in the same
        // order.
        Room item = rooms.get(position);

        Intent live = new Intent(getActivity(), LiveActivity.class);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        // A user signed out meanwhile has no room to enter.
        if (mAuth.getCurrentUser() == null)
            return;
        // LiveActivity receives the room key, the current user's UID, the publisher and the title
        // as extras.
        live.putExtra("channelID", item.key);
        live.putExtra("userID", mAuth.getCurrentUser().getUid());
        live.putExtra("publisherID", item.publisher);
        live.putExtra("channelName", item.title);
        startActivity(live);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onUserListFinish(ArrayList<User> users) {

    }

    @Override
    public void onVodListFinish(ArrayList<Vod> data) {

    }

    @Override
    public void onRoomListFinish(ArrayList<Room> data) {
        // An empty result is ignored, leaving the previous rooms and adapter on screen.
        if(data.size() == 0) {
            return;
        }

        if(rooms != null && rooms.size() > 0) {
            rooms.clear();
        }

        // Each non-empty result gets a new list and a new adapter; the old ones are not updated.
        liveDatas = new ArrayList<>();
        this.rooms = data;

        for(int i=0;i<data.size();i++) {
            Room room = data.get(i);

            LiveList live = new LiveList();

            live.title = room.title;
            // A null cover becomes an empty string.
            live.cover = "";
            if(room.cover != null) {
                live.cover = room.cover;
            }
            // room.live becomes the status that the adapter compares with 0 to pick the offline
            // icon.
            live.status = room.live;
            live.name = room.name;
            live.like = room.like;
            live.key = room.key;
            live.country = room.country;
            liveDatas.add(live);
        }

        // The click listener has to be set on every new adapter, because the previous one is
        // dropped.
        liveAdaptor = new LiveListAdaptor(getActivity(), liveDatas);
        liveAdaptor.setClickListener(this);
        liveList.setAdapter(liveAdaptor);
    }

}
