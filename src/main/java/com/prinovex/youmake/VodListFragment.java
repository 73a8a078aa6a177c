/*
 * Shows videos from UserService.getVods in a three-column grid, newest first, and opens
 * PlayerActivity for the one that is tapped. The fragment registers as UserService.vodDelegate and
 * requests the list in onCreateView and again in every onResume; onPause clears the delegate.
 * onVodListFinish sorts the results, keeps them in vods for looking up clicks, and installs a
 * fresh VodListAdaptor over VodList rows built in the same order. An empty result returns early,
 * so the rows already on screen stay as they were.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VodListFragment extends Fragment implements VodListAdaptor.ItemClickListener, VodCallback {
    TextView date;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays 0 when no arguments are given; 1 makes the adapter hide flag and name, and any other
     * value shows them.
     */
    private int mParam1 = 0;
    private String mParam2;
    FlagImageView flag;
    RecyclerView vodList;
    RecyclerView liveList;
    VodListAdaptor vodAdaptor;

    ArrayList<Vod> vods;
    List<VodList> vodDatas = new ArrayList<>();

    public VodListFragment() {
        // Required empty public constructor
    }

    public static VodListFragment newInstance(int param1, String param2) {
        VodListFragment fragment = new VodListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Three columns match the cell width that VodListAdaptor derives from a third of the screen
     * width.
     */
    void initRecycleView(){
        vodList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vod_list, container, false);
        vodList = (RecyclerView) view.findViewById(R.id.vodList);
        flag = (FlagImageView) view.findViewById(R.id.flagView);
        date = (TextView) view.findViewById(R.id.date);

        // Decorations stack, so this is added here, where the RecyclerView is new, and not on
        // every resume.
        vodList.addItemDecoration(new VodDecoration());

        UserService.vodDelegate = this;

        initRecycleView();
        // On first display onResume follows right after, so the list is requested twice, and each
        // answer rebuilds the adapter.
        UserService.getVods();
        return view;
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

        // The delegate is registered again because onPause sets it to null.
        UserService.vodDelegate = this;

        UserService.getVods();
    }

    @Override
    public void onPause() {
        super.onPause();

        UserService.vodDelegate = null;
    }

    @Override
    public void onVodClick(View view, int position) {
        UserService.playSound(getActivity(), "click.wav");

        // The adapter was built from vods in the same sorted order, so position picks the tapped
        // entry.
        Vod vod = vods.get(position);

        Intent intent = new Intent(getActivity(), PlayerActivity.class);

        intent.putExtra("player_path", vod.uid);
        intent.putExtra("channel", vod.channelID);
        intent.putExtra("publisher", vod.publisher);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);


    }

    public void onRoomListFinish(ArrayList<Room> rooms) {

    }

    public void onUserListFinish(ArrayList<User> users) {

    }

    @Override
    public void onVodListFinish(ArrayList<Vod> vodItems) {
        // Returns before touching vods or the adapter, so an empty answer leaves the previous grid
        // on screen.
        if ( vodItems.size() == 0)
            return;

        Collections.sort(vodItems, new Comparator<Vod>() {
            @Override
            public int compare(Vod lhs, Vod rhs) {
                // Newer timestamps sort first; for timestamps 200 and 100 the comparator returns
                // -1, and ties keep their incoming order because Collections.sort is stable.
                if(lhs.timestamp>rhs.timestamp)
                {
                    return -1;
                }else if(lhs.timestamp<rhs.timestamp) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });

        if (vods != null && vods.size() > 0 )
            vods.clear();

        // A new list, because the old adapter still refers to the previous one.
        vodDatas = new ArrayList<>();

        vods = vodItems;

        for(int i = 0; i < vodItems.size(); i++){
            Vod vod = vodItems.get(i);

            VodList vodData = new VodList();
            // uid becomes cover and publisher becomes publisherID; title and status are left null.
            vodData.cover = vod.uid;
            vodData.publisherID = vod.publisher;
            vodData.timestamp = vod.timestamp;
            vodData.name = vod.name;
            vodData.thumb = vod.thumb;
            vodData.country = vod.country;
            vodDatas.add(vodData);
        }

        vodAdaptor = new VodListAdaptor(getActivity(), vodDatas);

        // The type is set before setAdapter so that the first bind already uses it.
        if ( mParam1 == 1)
            vodAdaptor.type = 1;
        else
            vodAdaptor.type = 0;

        vodAdaptor.setClickListener(this);

        vodList.setAdapter(vodAdaptor);
        // invalidate only asks for a redraw; setAdapter has already caused every row to be
        // rebound.
        vodList.invalidate();
    }
}
