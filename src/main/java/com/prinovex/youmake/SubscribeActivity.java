/*
 * Hosts a two-page subscription screen: a pager whose first page is a SubscribeFragment and second
 * a RubyFragment, kept in step with a top tab strip. Tab taps and the close button each play a
 * click sound before acting, and closing finishes the activity with a fade. The back button does
 * nothing, so the close button is the exit the screen offers. startAnimation builds a looping
 * frame animation on the image view and posts Starter to begin it.
 */
package com.prinovex.youmake;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.gms.ads.AdView;

public class SubscribeActivity extends AppCompatActivity {

    ImageButton closeBt;
    Button monthBt, yearBt;

    /**
     * Built by startAnimation and started by Starter, so Starter must only run after
     * startAnimation has assigned it or run() hits a null.
     */
    AnimationDrawable animation;
    String licenseKey;
    BillingProcessor bp;
    AdView adView;

    ViewPager vp;
    private NavigationTabStrip mTopNavigationTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        closeBt = findViewById(R.id.prev);
        vp = findViewById(R.id.pager);
        // The adapter creates the pages on demand; setCurrentItem(0) opens the pager on the
        // subscription page.
        vp.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        vp.setCurrentItem(0);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(SubscribeActivity.this, "click.wav");
                Close();
            }
        });

        mTopNavigationTabStrip = findViewById(R.id.nts_top);
        // Puts the strip on tab 0 so it matches the pager page chosen just above.
        mTopNavigationTabStrip.setTabIndex(0, true);
        // Only the start of a selection is handled; tab index maps one-to-one to pager page, and
        // any index other than 0 or 1 is ignored.
        mTopNavigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                if (index == 0) {
                    UserService.playSound(SubscribeActivity.this, "click.wav");
                    vp.setCurrentItem(0);
                }
                else if (index == 1) {
                    UserService.playSound(SubscribeActivity.this, "click.wav");
                    vp.setCurrentItem(1);
                }
            }
            @Override
            public void onEndTabSelected(String title, int index) {
            }
        });

    }


    /**
     * overridePendingTransition is called right after finish so the fade applies to this
     * activity's exit.
     */
    void Close(){
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * getCount must stay equal to the number of cases in getItem; a position outside 0 to 1 gets
     * null.
     */
    private class pagerAdapter extends FragmentStatePagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is returned on each call because the state adapter may destroy pages
            // and ask for them again.
            switch (position) {
                case 0:

                    return new SubscribeFragment();

                case 1:
                    return new RubyFragment();


                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    // Back button is intentionally ignored
    @Override
    public void onBackPressed() {
    }


    /**
     * Posted to the image view so the drawable starts after it has been set on the view, not
     * mid-setup.
     */
    class Starter implements Runnable
    {
        public void run()
        {
            animation.start();
        }
    }

    /**
     * Adds 27 frames (org2, b2, a0 to a9, m0 to m14) at 800 ms each, so one full loop takes 27 ×
     * 800 = 21,600 ms before it repeats.
     */
    private void startAnimation(){
        animation = new AnimationDrawable();

        animation.addFrame(getResources().getDrawable(R.drawable.org2), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.b2), 800);

        animation.addFrame(getResources().getDrawable(R.drawable.a0), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a1), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a2), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a3), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a4), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a5), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a6), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a7), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a8), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.a9), 800);

        animation.addFrame(getResources().getDrawable(R.drawable.m0), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m1), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m2), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m3), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m4), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m5), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m6), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m7), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m8), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m9), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m10), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m11), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m12), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m13), 800);
        animation.addFrame(getResources().getDrawable(R.drawable.m14), 800);

        // false makes the sequence loop instead of stopping on its last frame.
        animation.setOneShot(false);

        ImageView iv = findViewById(R.id.proimg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 90);
        lp.alignWithParent = true;
        iv.setImageDrawable(animation);
        iv.post(new SubscribeActivity.Starter());
    }
}
