/*
 * Shows a three-column grid of videos and opens PlayerActivity for the one that is tapped. On each
 * resume the fragment registers as UserService.vodDelegate and requests videos: getUserVods with
 * no argument when the first argument is 0, and with the second argument otherwise. onPause clears
 * the delegate again. Results arrive in onVodListFinish, which sorts them newest first, keeps them
 * in vods for looking up clicks and builds a fresh VodListAdaptor from VodList rows made in the
 * same order. A click's adapter position indexes vods directly, so both lists must keep the same
 * order.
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


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VodFragment extends Fragment implements VodCallback, VodListAdaptor.ItemClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam1 decides which getUserVods call onResume makes and the adapter type: 1 hides flag and
     * name, any other value shows them.
     */
    private int mParam1;
    private String mParam2;

    RecyclerView vodList;
    VodListAdaptor vodAdaptor;
    ArrayList<Vod> vods;
    List<VodList> vodDatas = new ArrayList<>();
    int type = 0;
    String publisherID = "";

    public VodFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle so they survive when the fragment is re-created; onCreate
     * reads them back.
     */
    public static VodFragment newInstance(int param1, String param2) {
        VodFragment fragment = new VodFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        vodList = (RecyclerView) view.findViewById(R.id.vodList);
        vodList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The default VodDecoration puts 30 pixels around each cell, which matches the 60 pixels
        // VodListAdaptor subtracts from the cell width.
        vodList.addItemDecoration(new VodDecoration());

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

        // The delegate is registered again on every resume because onPause sets it to null; while
        // the fragment is paused, the static field holds no listener.
        UserService.vodDelegate = this;

        if ( mParam1 == 0){
            UserService.getUserVods();
        }
        else{
            UserService.getUserVods(mParam2);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        UserService.vodDelegate = null;
    }

    // 이 함수는 사용자가 목록에서 임의의 한개 비디오를 선택하였을때 호출된다.
    @Override
    public void onVodClick(View view, int position) {
        UserService.playSound(getActivity(), "click.wav");

        // position comes from an adapter built from vods in the same sorted order, so the index
        // picks the tapped entry.
        Vod vod = vods.get(position);

        Intent intent = new Intent(getActivity(), PlayerActivity.class);

        intent.putExtra("player_path", vod.uid);
        intent.putExtra("channel", vod.channelID);
        intent.putExtra("publisher", vod.publisher);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    // 비디오 리스트 가져오기가 끝났을때 호출
    @Override
    public void onVodListFinish(ArrayList<Vod> vodItems) {
        // An empty result installs an adapter over an empty list so that old rows disappear; no
        // click listener is needed because there are no rows to tap.
        if ( vodItems.size() == 0)
        {
            vodDatas.clear();
            vodAdaptor = new VodListAdaptor(getActivity(), vodDatas);

            vodList.setAdapter(vodAdaptor);
            return;
        }

        // 날자별로 소토를 바꾸는 부분
        Collections.sort(vodItems, new Comparator<Vod>() {
            @Override
            public int compare(Vod lhs, Vod rhs) {
                // Sorts in descending order: for timestamps 200 and 100 the comparator returns -1,
                // so 200 comes first; equal timestamps keep their incoming order because
                // Collections.sort is stable.
                if(lhs.timestamp>rhs.timestamp)
                {
                    return -1;
                }else if(lhs.timestamp<rhs.timestamp)
                {
                    return 1;
                }else
                {
                    return 0;
                }
            }
        });

        if (vods != null && vods.size() > 0 )
        {
            vods.clear();
        }

        // A new list is made instead of clearing the old one, because the previous adapter still
        // holds the old list as its data.
        vodDatas = new ArrayList<>();

        vods = vodItems;

        for(int i = 0; i < vodItems.size(); i++){
            Vod vod = vodItems.get(i);

            // Each Vod becomes one row, with uid stored as cover and publisher as publisherID;
            // title and status stay null.
            VodList vodData = new VodList();
            vodData.cover = vod.uid;
            vodData.publisherID = vod.publisher;
            vodData.timestamp = vod.timestamp;
            vodData.name = vod.name;
            vodData.thumb = vod.thumb;
            vodData.country = vod.country;
            vodDatas.add(vodData);
        }

        vodAdaptor = new VodListAdaptor(getActivity(), vodDatas);
        // The type is set before setAdapter, so the first bind already shows or hides flag and
        // name correctly.
        if ( mParam1 == 1)
            vodAdaptor.type = 1;
        else
            vodAdaptor.type = 0;

        vodAdaptor.setClickListener(this);

        // Replacing the adapter rebinds every visible row instead of diffing against the old data.
        vodList.setAdapter(vodAdaptor);
    }
}
