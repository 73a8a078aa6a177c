/*
 * Fragment form of the go-live screen: it shows a default cover and holds the same upload,
 * room-creation and LiveActivity launch steps as the activity, driven by UserService callbacks.
 * Its host activity must implement OnFragmentInteractionListener or onAttach throws. The pool
 * delegate is registered in onCreateView and cleared in onDestroyView, and a pending upload
 * delegate is dropped in onDetach. Callbacks therefore reach it only while it has a view or is
 * attached.
 */
package com.prinovex.youmake;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

public class AddLiveFragment extends Fragment implements PoolCallback, UploadCallback {
    ImageButton changeBt, startBt;
    ImageView cover;
    TextView roomName;
    
    String extension = "";
    File coverFile = null;
    
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Copied from the arguments in onCreate; both stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    
    String poolId;
    
    KProgressHUD hud;
    
    private OnFragmentInteractionListener mListener;
    
    public AddLiveFragment() {
        // Required empty public constructor
    }
    
    /**
     * Stores both strings in the arguments Bundle, which Android restores when it recreates the
     * fragment, unlike constructor parameters.
     */
    public static AddLiveFragment newInstance(String param1, String param2) {
        AddLiveFragment fragment = new AddLiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    
    /**
     * Same finish path as the activity, except this screen is not closed and stays beneath
     * LiveActivity.
     */
    @Override
    public void onUploadFinish(String downPath) {
        UserService.uploadDelegate = null;
        UserService.downPath = downPath;
        createRoom(downPath);
        
        hud.dismiss();
        
        // The fragment is still attached here: onDetach stops the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserService.roomName = roomName.getText().toString();
                
                startLive();
            }
        });
        
    }
    
    /**
     * The upload is named "<uid>_<room name>", and the delegate is registered before the upload
     * starts.
     */
    void upload() {
        String filename = FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + roomName.getText().toString();
        
        UserService.uploadDelegate = this;
        UserService.uploadThumb(coverFile, filename);
    }
    
    /**
     * densityDpi / 160 scaling, e.g. 80 dp at 480 dpi is 240 px.
     */
    public float convertDpToPixel(float dp){
        return dp * ( (float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT );
    }
    
    /**
     * Inflates without attaching, since the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_live, container, false);
        
        changeBt = view.findViewById(R.id.change);
        cover = view.findViewById(R.id.coverImg);
        roomName = view.findViewById(R.id.room_name);
        startBt = view.findViewById(R.id.start);
    
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.transform(new RoundedCorners(10));
        
        Glide.with(this).load(R.drawable.cover2).apply(requestOptions)
                .placeholder(R.drawable.cover2).into(cover);
    
    
        // Registration happens on each view creation, so the latest view created owns the pool
        // callback until its view is destroyed.
        UserService.poolDelegate = this;
        // Built on the host activity, which is attached by the time onCreateView runs.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Preparing live broadcast ...")
                .setCancellable(false)
                .setAnimationSpeed(2);
        
        return view;
    }
    
    /**
     * Reaches the host only between onAttach and onDetach, since mListener is null outside that
     * span.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    
    /**
     * Fails at once with a RuntimeException naming the host when it lacks the listener interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // An upload that ends after the fragment has left has no screen to go on from.
        if (UserService.uploadDelegate == this)
            UserService.uploadDelegate = null;
    }

    /**
     * The identity check leaves alone a delegate that another screen registered since.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (UserService.poolDelegate == this)
            UserService.poolDelegate = null;
    }
    
    /**
     * Creates the room from the typed name, uid, download path and locale country, then sets
     * MY_ROOM true in the host's MY_ROOM preferences with a synchronous commit.
     */
    void createRoom(String downPath) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String country = getResources().getConfiguration().locale.getCountry();
        
        UserService.createRoom(roomName.getText().toString(), uid, downPath, country);
        
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_ROOM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        editor.putBoolean("MY_ROOM", true);
        editor.commit();
    }
    
    /**
     * SIM ISO country, upper-cased, read through the host activity.
     */
    public String getCurrentCountry(){
        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase();
    }
    
    /**
     * Square crop, about 1024 KB compression, at most 256 × 256 px, started from this fragment.
     */
    void viewImagePicker() {
        ImagePicker.Companion.with(this)
                .cropSquare()
                .compress(1024)
                .maxResultSize(256, 256)
                .start();
    }
    
    /**
     * Launches LiveActivity with the current user as both user and publisher; the fade is set on
     * the host because overridePendingTransition is an Activity method.
     */
    void startLive() {
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        
        FirebaseAuth auth = FirebaseAuth.getInstance();
        
        intent.putExtra("channelID", UserService.channelId);
        intent.putExtra("userID", auth.getCurrentUser().getUid());
        intent.putExtra("publisherID", auth.getCurrentUser().getUid());
        intent.putExtra("channelName", roomName.getText().toString() );
        intent.putExtra("StartLive", true);
        
        startActivity(intent);
    
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    /**
     * Content URIs map the resolver's MIME type to an extension; other URIs use the path's suffix.
     * The URI must carry a scheme.
     */
    public String getFileExtension(Context context, Uri uri) {
        String extension;
        
        //Check uri format to avoid null
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            
        }
        
        return extension;
    }
    
    /**
     * Keeps the pool id while this fragment is the pool delegate.
     */
    @Override
    public void onGetPool(String poolId) {
        this.poolId = poolId;
    }
    
    /**
     * Implemented by the host activity; onButtonPressed is its only caller here.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    
    
}
