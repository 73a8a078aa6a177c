/*
 * Shows a user profile whose data comes back through UserService callbacks. On resume the activity
 * registers itself as the user-info delegate and requests info for the USER_ID extra; on pause it
 * unregisters. onUserInfoFinish fills the header, caches the avatar URL and remembers the channel
 * id used by the live button. A top tab strip chooses which fragment switchView puts in the
 * content container, and the chosen tab is re-applied on every resume. onVodListFinish rebuilds
 * the grid adapter from a newest-first list, and onVodClick maps a grid position back to that list
 * to open the player.
 */
package com.prinovex.youmake;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileActivity extends AppCompatActivity implements UsersCallback, VodCallback, VodListAdaptor.ItemClickListener {

    ImageView   myLiveBt;
    ImageView   changeBt;
    ImageButton closeBt;
    ImageView   profileImg;
    TextView    name;
    TextView    like;
    TextView    diamond;
    TextView    subscriptions;

    String userId = "";
    String image_path = "";

    RecyclerView        vodList;
    /**
     * Adapter data kept in the same order as vods, so a grid position indexes both lists.
     */
    List<VodList>       vodDatas = new ArrayList<>();
    VodListAdaptor      vodAdaptor;
    ArrayList<Vod>      vods;
    String              channelID;
    private NavigationTabStrip mTopNavigationTabStrip;
    private ViewPager mViewPager;
    /**
     * Last selected tab, re-applied by onResume so returning to the screen keeps the same tab.
     */
    int                         index = 0;
    FragmentManager fm;

    FragmentTransaction tran;

    /**
     * getCount returns 1, so only position 0 is ever requested, and both cases build the same
     * GalleryFragment.
     */
    private class pagerAdapter extends FragmentStatePagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return GalleryFragment.newInstance(0, "");
                case 1:
                    return GalleryFragment.newInstance(0, "");
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        closeBt = (ImageButton) findViewById(R.id.prev);
        profileImg = (ImageView) findViewById(R.id.coverImg);
        name = (TextView) findViewById(R.id.name);
        like = (TextView) findViewById(R.id.likeCnt);
        changeBt = (ImageView) findViewById(R.id.Change);
        vodList = (RecyclerView) findViewById(R.id.vodList);
        diamond = (TextView) findViewById(R.id.diaCnt);
        subscriptions = (TextView) findViewById(R.id.subCnt);
        myLiveBt = (ImageView) findViewById(R.id.live);
        mTopNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.nts_top);
        mViewPager = (ViewPager) findViewById(R.id.vp);

        Intent intent = getIntent();
        // Null if the launching intent has no USER_ID extra; it is then passed as is to
        // getUserInfo on each resume.
        userId = intent.getStringExtra("USER_ID");
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(ProfileActivity.this, "click.wav");
                Close();
            }
        });


        changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(ProfileActivity.this, "click.wav");
                gotoChange();
            }
        });
        myLiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(ProfileActivity.this, "click.wav");

                gotoLive();

            }
        });


        // The pager only holds two blank views; the real tab content is placed in contentContainer
        // by switchView.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches only
                // when it is that same view.
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(getBaseContext());
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Starts on tab 0, matching the initial value of index.
        mTopNavigationTabStrip.setTabIndex(0, true);
        mTopNavigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String s, int i) {
                // Stored before switching so onResume can restore this tab later.
                index = i;
                switchView(index);
            }

            @Override
            public void onEndTabSelected(String s, int i) {

            }
        });




    }

    /**
     * Each call opens a new transaction and replaces whatever fragment is in the container, so
     * only one tab's fragment is shown at a time. For any index other than 0 or 1 nothing is
     * committed. Tab 0 reads the signed-in Firebase user's uid, so it needs a user to be signed
     * in.
     */
    void switchView(int index) {
        fm = getSupportFragmentManager();
        tran = fm.beginTransaction();
        if (index == 0) {
            VodFragment recentFragment = VodFragment.newInstance(1, FirebaseAuth.getInstance().getCurrentUser().getUid());
            tran.replace(R.id.contentContainer,recentFragment).commit();
        }
        if (index == 1) {
            GalleryFragment saveFragment = GalleryFragment.newInstance(1, "");
            tran.replace(R.id.contentContainer,saveFragment).commit();
        }

    }

    /**
     * Passes the name currently shown and the last avatar URL from onUserInfoFinish. image_path is
     * still empty if user info has not arrived yet.
     */
    void gotoChange() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("NAME", name.getText().toString());
        intent.putExtra("IMAGE_PATH", image_path);
        intent.putExtra("USER_ID", currentUser.getUid());
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * The MY_ROOM flag in the MY_ROOM preferences decides the target. When the flag is missing or
     * false it reads as false and opens the add-live screen; when true it opens the user's live
     * list.
     */
    void gotoLive() {
        SharedPreferences pref = getSharedPreferences("MY_ROOM", Activity.MODE_PRIVATE);

        Boolean myRoom = pref.getBoolean("MY_ROOM", false);
        if (myRoom != true) {
            //Add live activity
            gotoAddLive();
        } else {
            Intent intent = new Intent(this, MyLiveListActivity.class);
            // channelID is set only by onUserInfoFinish, so it is null until user info has arrived.
            intent.putExtra("CHANNEL_ID", channelID);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }

    }

    void gotoAddLive() {
        Intent intent = new Intent(this, AddLiveActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * finish comes before the transition override so the fade applies to this activity's exit.
     */
    void Close() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate is set before the request so the reply reaches this screen.
        UserService.userInfoDelegate = this;
        UserService.getUserInfo(userId);
        // Rebuilds the fragment for the remembered tab on every resume, not only the first.
        switchView(index);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared so a reply that arrives while paused is not delivered to this activity.
        UserService.userInfoDelegate = null;

    }

    /**
     * Empty body: the back key does nothing, and the close button is the way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Values under 1000 are returned as plain digits. Otherwise exp is the power of 1000 and picks
     * the suffix. For example, 1500 gives exp 1, which formats 1.5 with 'k' as "1.5 k"; 2500000
     * gives exp 2 and "2.5 M". The format uses the default locale, so the decimal separator can
     * vary.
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
        // Stores the avatar URL under key "MY" in the "MY" preferences; commit writes
        // synchronously before returning.
        SharedPreferences myReference = getSharedPreferences("MY", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = myReference.edit();
        editor.putString("MY", user.profile_url);
        editor.commit();


        Glide.with(this).load(user.profile_url)
                .placeholder(R.drawable.profile)
                .apply(new RequestOptions().circleCrop())
                .into(profileImg);

        // Set last; gotoLive sends it as CHANNEL_ID, so it stays null until this callback has run
        // once.
        channelID = user.channelID;
    }




    @Override
    public void onVodListFinish(ArrayList<Vod> vods) {
        // With no entries the list is cleared and a fresh adapter is set, without a click
        // listener.
        if (vods.size() == 0) {
            vodDatas.clear();
            vodAdaptor = new VodListAdaptor(this, vodDatas);
            vodList.setAdapter(vodAdaptor);
            return;
        }

        // Sorts the caller's list in place, newest first. For example, timestamps 100, 300, 200
        // become 300, 200, 100.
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

        // A new list rather than clearing the old one, so the previous adapter keeps its own data
        // until it is replaced.
        vodDatas = new ArrayList<>();
        this.vods = vods;
        // Copies each Vod into a VodList in sorted order; the Vod uid goes into the cover field.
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

        vodAdaptor = new VodListAdaptor(this, vodDatas);
        vodAdaptor.setClickListener(this);
        vodList.setAdapter(vodAdaptor);
    }

    @Override
    public void onVodClick(View view, int position) {
        UserService.playSound(this, "click.wav");
        // Relies on the adapter rows being in the same order as vods; both are built from the same
        // sorted list.
        Vod vod = vods.get(position);
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("player_path", vod.uid);
        intent.putExtra("channel", vod.channelID);
        intent.putExtra("publisher", vod.publisher);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
