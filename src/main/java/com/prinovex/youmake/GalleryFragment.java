/*
 * Shows a grid of posts to the signed-in Firebase user, requesting them through static PostService
 * calls and receiving them in the ServiceCallback onFinish. While visible, the fragment sets
 * itself as PostService.delegate and clears PostService.stop; onPause sets stop and clears
 * delegate, then hides the grid. mParam1 chooses the feed: 0 fetches all posts into a two-column
 * staggered grid, any other value fetches the timeline into a three-column grid. The "index" value
 * saved under TOPNAV preferences chooses the sort order applied in onFinish. Signed-out users get
 * a gray label and an empty image instead, and a completed purchase writes unlock flags to BUY_VIP
 * preferences.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.haipq.android.flagkit.FlagImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFragment extends Fragment implements ServiceCallback, HomeAdaptor.ItemClickListener, BillingProcessor.IBillingHandler {
    AsymmetricGridView listView;
    RecyclerView mGridView;
    PostService pService;
    HomeAdaptor adapter;

    TextView label;
    ImageView emptyImg;
    BillingProcessor bp;
    Button loginBt;

    SpacesItemDecoration decoration;
    private String mParam2;
    private int mParam1;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    /**
     * Sort mode read from TOPNAV preferences in configure: 2 sorts by created_at, 1 by
     * views_count, both descending, and any other value leaves posts in the order PostService
     * delivered them.
     */
    public int index;



    FlagImageView flag;
    public GalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle so they survive the fragment being re-created; onCreate reads
     * them back into mParam1 and mParam2.
     */
    public static GalleryFragment newInstance(int param1, String param2) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments mParam1 stays 0, so the fragment behaves as the all-posts feed.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the static delegate detaches this fragment from PostService results while
        // paused; onResume and configure set both fields again.
        PostService.stop =true;
        PostService.delegate = null;
        mGridView.setVisibility(View.GONE);
        mGridView.invalidate();
    }
    /**
     * Starts a fetch when a user is signed in, and the results come back through onFinish. Signed
     * out, it re-creates the view with detach and attach if mData holds posts, then shows the
     * placeholder label and image.
     */
    public void configure() {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null) {
            mGridView.setVisibility(View.VISIBLE);
            PostService.delegate = this;
            SharedPreferences togglePref = getActivity().getSharedPreferences("TOPNAV", Context.MODE_PRIVATE);
            // The default of 1 means a user with no saved choice gets posts ordered by view count.
            index = togglePref.getInt("index",1);
            PostService.stop = false;

            // postAll receives the application context while timeline receives the activity
            // itself.
            if(mParam1 == 0)
                PostService.postAll(getActivity().getApplicationContext());
            else
                PostService.timeline(getActivity());

        } else {
            if(mData != null && !mData.isEmpty()) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.detach(this).attach(this).commit();
            }
            mGridView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setTextColor(Color.GRAY);
            emptyImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a signed-in user triggers configure here, but the delegate is set regardless of sign-in
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        PostService.stop = false;
        PostService.delegate = this;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null) {
            mGridView.setVisibility(View.VISIBLE);
            mGridView.invalidate();

            UserService.isInvalidate=false;
            configure();
        }
    }

    /**
     * Grid visibility reflects sign-in state at inflation time; configure and onFinish adjust it
     * later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        emptyImg = (ImageView) rootView.findViewById(R.id.empty);
        mGridView = (RecyclerView) rootView.findViewById(R.id.grid_view);
        label = (TextView) rootView.findViewById(R.id.label);
        loginBt = (Button)rootView.findViewById(R.id.loginBt);
        flag = (FlagImageView) rootView.findViewById(R.id.flagView);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null) {
            mGridView.invalidate();
            mGridView.setVisibility(View.VISIBLE);
        } else {

            mGridView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Spacing decoration is attached here once the view exists. An adapter left from an
        // earlier view has its posts cleared, so the grid starts empty until the fetch in
        // configure refills it.
        mGridView = (RecyclerView) getView().findViewById(R.id.grid_view);
        SpacesItemDecoration decoration = new SpacesItemDecoration(30);
        mGridView.addItemDecoration(decoration);
        if(adapter != null) {
            adapter.posts.clear();
            adapter.notifyDataSetChanged();
            mGridView.invalidate();
        }
        configure();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private ArrayList<Post> mData;

    private HomeAdaptor mAdapter;
    private boolean mHasRequestedMore;
    /**
     * Sorts the incoming list in place, then builds a fresh adapter and layout manager rather than
     * updating the old one. For example, with index 2 and created_at values 5, 9, 7, the list
     * becomes 9, 7, 5.
     */
    @Override
    public void onFinish(final ArrayList<Post> posts) {



        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if(index == 2) {
            // The comparator returns -1 when lhs is larger, so larger values come first. Ties
            // compare as 0, and Collections.sort is stable, so tied posts keep their delivered
            // order.
            Collections.sort(posts, new Comparator<Post>() {
                @Override
                public int compare(Post lhs, Post rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    return lhs.created_at > rhs.created_at ? -1 : (lhs.created_at < rhs.created_at ) ? 1 : 0;
                }
            });

        } else if(index == 1){
            Collections.sort(posts, new Comparator<Post>() {
                @Override
                public int compare(Post lhs, Post rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    return lhs.views_count > rhs.views_count ? -1 : (lhs.views_count < rhs.views_count ) ? 1 : 0;
                }
            });
        }

        // When the user is signed out, the detach and attach re-run onCreateView, so the views
        // pick up the signed-out state; the adapter below is still installed afterwards.
        if(currentUser != null) {
            if(adapter != null) {
                adapter.posts.clear();
                adapter.notifyDataSetChanged();
            }
            mGridView.invalidate();
            mGridView.setVisibility(View.VISIBLE);

        } else {
            mGridView.setVisibility(View.GONE);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }

        // adapter.type is set to match the layout: 0 with two staggered columns for all posts, 1
        // with a fixed three-column grid for the timeline.
        if(mParam1 == 0) {

            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

            mGridView.setLayoutManager(layoutManager);
            adapter = new HomeAdaptor(getActivity());
            adapter.type = 0;

        } else {
            mGridView.setLayoutManager(new GridLayoutManager(getActivity(),3));
            adapter = new HomeAdaptor(getActivity());
            adapter.type = 1;
        }

        adapter.setClickListener(this);
        // The adapter keeps the sorted list itself, so click positions in onItemClick index into
        // that same order.
        adapter.posts = posts;

        mGridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the list from the most recent onFinish; the chosen Post goes to
        // DetailPhoto as the "post" extra, with fade animations for the transition.
        Post post = adapter.posts.get(position);
        Intent toDetail = new Intent(getActivity(), DetailPhoto.class);
        toDetail.putExtra("post", post);
        startActivity(toDetail);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Any productId unlocks everything: BUY_VIP is set to 1 and every listed pack flag to true.
     * commit writes the changes synchronously before returning.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        SharedPreferences togglePref = getActivity().getSharedPreferences("BUY_VIP", Context.MODE_PRIVATE);
        SharedPreferences.Editor togglePrefsEditor = togglePref.edit();
        togglePrefsEditor.putInt("BUY_VIP", 1);
        togglePrefsEditor.putBoolean("com.prinovex.total", true);
        togglePrefsEditor.putBoolean("com.prinovex.vintagepack", true);
        togglePrefsEditor.putBoolean("com.prinovex.hazefilterpack", true);
        togglePrefsEditor.putBoolean("com.prinovex.modernfilterpack", true);
        togglePrefsEditor.putBoolean("com.prinovex.studiofilterpack", true);
        togglePrefsEditor.putBoolean("com.prinovex.weddingfilterpack", true);
        togglePrefsEditor.putBoolean("com.prinovex.floralfilterpack", true);
        togglePrefsEditor.putBoolean("com.prinovex.maskpack", true);
        togglePrefsEditor.commit();
    }

    /**
     * The remaining billing callbacks do nothing, so restores, errors and initialization leave
     * preferences unchanged.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

}
