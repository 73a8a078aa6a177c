/*
 * Runs the main screen: a top tab strip swaps a live, VOD or gallery list fragment into the
 * content container, and a bottom bar leads to the home list, the profile or the capture flow,
 * falling back to a login view when no one is signed in. onCreate wires the listeners, starts
 * loading a rewarded ad, signs out any restored session on the first launch, and queries
 * subscription history, which can write a VIP flag into preferences. onResume refreshes user info,
 * calls initLayout, shows or hides the banner ad by that flag, and opens the subscription screen
 * once for non-VIP users. The persisted TOPNAV index and the tabSelIndex field decide which
 * fragment initLayout rebuilds, while rewardedAd and earned carry state from showing an ad to
 * granting its reward.
 */
package com.prinovex.youmake;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.Arrays;
import java.util.List;

/**
 * Gets user info through UsersCallback, purchase updates from the BillingClient through
 * PurchasesUpdatedListener, and BillingProcessor callbacks, of which only onProductPurchased acts.
 */
public class HomeActivity extends PermissionsActivity implements UsersCallback, BillingProcessor.IBillingHandler,
        PurchasesUpdatedListener {

    ImageView emptyImg;

    RelativeLayout menu;

    TextView titleView;

    EmptyFragment empty;
    /**
     * Hold the fragment most recently created for each top tab; every selection builds a new
     * instance rather than reusing these.
     */
    LiveListFragment home;
    GalleryFragment gallery;
    VodListFragment vod;
    ProfileFragment profile;

    private ImageButton rewardBt;

    /**
     * Shared by every method that swaps fragments; each of them begins a fresh transaction because
     * a FragmentTransaction can be committed only once.
     */
    FragmentManager fm;
    FragmentTransaction tran;

    /**
     * menuSelIndex mirrors the last top-tab choice; tabSelIndex records the bottom-bar choice that
     * initLayout restores, starting at -1 so initLayout changes nothing until the home tab sets it
     * to 0.
     */
    int menuSelIndex;
    int tabSelIndex;

    /**
     * Set by onUserInfoFinish and handed to the capture sheet, so it stays empty until user info
     * has arrived.
     */
    String channelId = "";

    /**
     * Set to this activity in onCreate and used to build the subscription intent in
     * onOptionsItemSelected.
     */
    Context context;

    private ViewPager mViewPager;
    private NavigationTabStrip mTopNavigationTabStrip;
    AdView mAdView;

    private void initUI() {
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mTopNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.nts_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before the LoginManager logout further down in onCreate.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_home);
        rewardBt = findViewById(R.id.reward);
        mAdView = findViewById(R.id.adView);
        // Must run after setContentView, since findViewById only finds views once the layout is
        // inflated.
        initUI();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Loading starts here so an ad may be ready when the reward button is first tapped.
        rewardedAd = createAndLoadRewardedAd();
        // The pager gets three blank placeholder views; fragment content goes into
        // contentContainer, not into these pages.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so a page matches its
                // object only by equality.
                return view.equals(o);
            }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
            @NonNull
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(getBaseContext());
                container.addView(view);
                return view;
            }
            @Override
            public int getCount() {
                return 3;
            }
        });

        tabSelIndex = -1;
        menu = findViewById(R.id.menu);

        // Restores the last chosen top tab, defaulting to 0 on a fresh install.
        final SharedPreferences prefs = this.getSharedPreferences("TOPNAV", Context.MODE_PRIVATE);
        int index = prefs.getInt("index", 0);
        mTopNavigationTabStrip.setTabIndex(index, true);
        menuSelIndex = 0;
        UserService.isInvalidate = false;
        mTopNavigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, final int index) {
                // commit writes synchronously, so a later initLayout reading TOPNAV sees this
                // index; an index outside 0 to 2 commits no transaction and leaves the content as
                // it was.
                final SharedPreferences prefs = getSharedPreferences("TOPNAV", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("index", index);
                editor.commit();

                fm = getSupportFragmentManager();
                tran = fm.beginTransaction();

                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    menu.setVisibility(View.VISIBLE);
                } else {
                    menu.setVisibility(View.GONE);
                }
                if (index == 0) {
                    home = new LiveListFragment();
                    tran.replace(R.id.contentContainer, home).commit();
                }
                if (index == 1) {
                    vod = new VodListFragment();
                    tran.replace(R.id.contentContainer, vod).commit();
                }

                if (index == 2) {
                    gallery = new GalleryFragment();
                    tran.replace(R.id.contentContainer, gallery).commit();
                }
                menuSelIndex = index;
            }

            @Override
            public void onEndTabSelected(String title, int index) {

            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The home-as-up slot shows a store icon instead of a back arrow; its taps arrive in
        // onOptionsItemSelected as android.R.id.home and open the subscription screen.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.store_rev);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        TextView titleTextView = findViewById(R.id.toolbar_title);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/gmarket.ttf");
        titleTextView.setTypeface(myTypeface);
        // Final so both the click listener and the bottom-bar listener can change its icon.
        final ImageButton settings = findViewById(R.id.settings);
        context = this;
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        final BottomBar bottomBar = findViewById(R.id.bottomBar);
        // Home shows the banner, sets the title and reruns initLayout with tabSelIndex 0; me opens
        // the signed-in user's profile or the login view; camera opens the capture flow.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int id) {
                if (id == R.id.home) {
                    mAdView.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.toolbar_title)).setText("Live");
                    settings.setImageResource(R.drawable.setting_rev);
                    tabSelIndex = 0;
                    initLayout();
                }
                if (id == R.id.me) {
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                        intent.putExtra("USER_ID", currentUser.getUid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    } else
                        loginView();
                }
                if (id == R.id.camera) {
                    settings.setImageResource(R.drawable.setting_rev);
                    setCameraSelect();
                }
            }
        });
        // Reselecting camera reopens the capture flow; reselecting me opens the profile only when
        // signed in and shows no login view otherwise.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int id) {
                if (id == R.id.camera) {
                    setCameraSelect();
                }

                if (id == R.id.me) {
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                        intent.putExtra("USER_ID", currentUser.getUid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }
            }
        });

        rewardBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(HomeActivity.this, "click.wav");
                gotoReward();
            }
        });

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        SharedPreferences startPrefs = getSharedPreferences("APP_START", Context.MODE_PRIVATE);
        SharedPreferences.Editor startEditor = startPrefs.edit();

        // The flag defaults to false, so the block below runs only until true has been committed,
        // which happens on the first launch.
        Boolean first = startPrefs.getBoolean("APP_START", false);
        if (first == false) { // first launch: sign out any restored session
            startEditor.putBoolean("APP_START", true);
            startEditor.commit();
            if (user != null) {
                auth.signOut();
                LoginManager.getInstance().logOut();

                user = auth.getCurrentUser();
            }
        }

        // setListener(this) routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Any subscription record carrying either SKU sets BUY_VIP to 1; this code
                    // only sets the flag and never clears it, and because the answer arrives
                    // asynchronously an onResume that runs first still reads the old value.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                            if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                && (list != null)){
                                for (PurchaseHistoryRecord purchase : list) {
                                    for (String sku : purchase.getSkus()) {
                                        if (sku.equals("com.prinovex.youmakeipm") || sku.equals("com.prinovex.youmakevip12")) {
                                            SharedPreferences prefs = getSharedPreferences("BUY_VIP", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putInt("BUY_VIP", 1);
                                            editor.commit();
                                        }
                                    }
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    private BillingClient billingClient;
    BillingProcessor bp;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // Each purchase goes to handlePurchase only when the result is OK and the list is
        // non-null; cancellations and other codes are just logged.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (list != null)) {

            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d("SUBS", "USER_CANCELED");
        } else {
            Log.d("SUBS", "else");
            // Handle any other error codes.
        }
    }

    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        }
         else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
             // pending purchases need no action here
        }
    }

    /**
     * Asks for camera, storage and audio access on every start, using the two permission strings
     * joined by a space as the rationale, with request code 100.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String cameraPermission = getResources().getString(R.string.camera_permission);
        String externalPermission = getResources().getString(R.string.external_permission);

        checkMultiplePermissions(Arrays.asList(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        ), cameraPermission + " " +externalPermission, 100, new MultiplePermissionsCallback() {
            @Override
            public void onAllPermissionsGranted() {

            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermissions) {
                Log.d("MainActity", "Permissions Denied!");
            }
        });

    }

    private RewardedAd rewardedAd;

    /**
     * loadAd returns at once, so the ad comes back while still loading; a load failure only shows
     * a toast.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rwAd = new RewardedAd(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                Toast.makeText(HomeActivity.this,
                        "Rewrad AD load failed.", Toast.LENGTH_SHORT).show();
            }
        };
        rwAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rwAd;
    }
    /**
     * Set by onUserEarnedReward and consumed when the ad closes; gotoReward resets it so a reward
     * from an earlier showing cannot carry over.
     */
    boolean earned = false;
    void gotoReward() {
        earned = false;
        if (rewardedAd != null) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onRewardedAdClosed() {
                    // A RewardedAd object can be shown only once, so a new one is loaded as soon
                    // as this one closes.
                    rewardedAd = createAndLoadRewardedAd();
                    // The reward is granted only after the ad closes, and earned is cleared first
                    // so a second close cannot grant it twice.
                    if (earned) {
                        earned = false;
                        earnedReward();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    earned = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    Toast.makeText(HomeActivity.this,
                            "Rewrad AD Show failed.", Toast.LENGTH_SHORT).show();
                    // an ad that never loaded is asked for again
                    rewardedAd = createAndLoadRewardedAd();
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            Toast.makeText(this,
                    "Rewrad AD load failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grants a fixed one ruby, then opens RewardActivity with the formatted message under MSG and
     * the count under RUBYS; with rubies = 1 the text reads earned 1 ruby.
     */
    void earnedReward() {
        int rubies = 1;
        UserService.giveReward(rubies);
        Intent intent = new Intent(this, RewardActivity.class);
        String msg = String.format("Watched rewarded ads and earned %d ruby.\n" +
                "Congratulations.", rubies);
        intent.putExtra("MSG", msg);
        intent.putExtra("RUBYS", rubies);
        startActivity(intent);
    }

    /**
     * Hides the top menu and fades an EmptyFragment into contentContainer in place of any list.
     */
    void loginView() {
        fm = getSupportFragmentManager();
        tran = fm.beginTransaction();
        menu.setVisibility(View.GONE);
        EmptyFragment empty = new EmptyFragment();
        tran.setCustomAnimations(R.anim.fadein,R.anim.fadeout);
        tran.replace(R.id.contentContainer,empty).commit();
    }

    /**
     * A signed-in user gets the capture sheet carrying the current channelId; anyone else is sent
     * to MainActivity.
     */
    void setCameraSelect() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            CaptureMenuDialog dialog = CaptureMenuDialog.getInstance();
            dialog.channelID = channelId;
            dialog.show(getSupportFragmentManager(), "captureSheet");
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);//will fade out Content Activity and fade in Main Activity
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here; every other item falls through to the
        // superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent intent = new Intent(context, SubscribeActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before initLayout; channelId still fills in later, through onUserInfoFinish.
        getUserInfo();
        initLayout();
        // The update dialog is non-cancelable, so the user has to pick one of its two buttons.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater
                .setTitleOnUpdateAvailable("Update available")
                .setContentOnUpdateAvailable("Check out the latest version available of You Live!")
                .setTitleOnUpdateNotAvailable("Update not available")
                .setContentOnUpdateNotAvailable("No update available. Check for updates again later!")
                .setButtonUpdate("Update Now")
                .setButtonDismiss("Cancel")
                .setCancelable(false)
                .start();

        SharedPreferences buyprefs = this.getSharedPreferences("BUY_VIP", Context.MODE_PRIVATE);
        // BUY_VIP defaults to 0, so users with no recorded purchase get a visible banner and a
        // fresh ad request on each resume.
        int buyVipFlag = buyprefs.getInt("BUY_VIP", 0);
        if (buyVipFlag == 0) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


        SharedPreferences subprefs = this.getSharedPreferences("SUB_COUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = subprefs.edit();
        // Opens the subscription screen once: on a fresh install subCount is 0 and buyVipFlag is
        // 0, so 1 is written before the screen starts and later resumes skip it; a user already
        // flagged VIP never triggers it.
        int subCount = subprefs.getInt("SUB_COUNT", 0);
        if (subCount == 0 && buyVipFlag == 0) {
            editor.putInt("SUB_COUNT", 1);
            editor.commit();
            Intent intent = new Intent(this, SubscribeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * With tabSelIndex 0 and a signed-in user, rebuilds the list for the saved top tab and shows
     * the menu and reward button; signed out, it hides the reward button and shows the login view.
     * With tabSelIndex 2, only a signed-out user is sent to the login view.
     */
    void initLayout() {
        if (tabSelIndex == 0) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                fm = getSupportFragmentManager();
                tran = fm.beginTransaction();
                menu.setVisibility(View.VISIBLE);

                    final SharedPreferences prefs = this.getSharedPreferences("TOPNAV", Context.MODE_PRIVATE);
                    int index = prefs.getInt("index", 0);
                    if (index == 0) {
                        home = new LiveListFragment();
                        // Only the live list fades in; the VOD and gallery swaps replace without
                        // animation.
                        tran.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        tran.replace(R.id.contentContainer, home).commit();
                    }
                    if (index == 1) {
                        vod = new VodListFragment();
                        tran.replace(R.id.contentContainer, vod).commit();
                    }

                    if (index == 2) {
                        gallery = new GalleryFragment();
                        tran.replace(R.id.contentContainer, gallery).commit();
                    }
                rewardBt.setVisibility(View.VISIBLE);
            } else {
                rewardBt.setVisibility(View.GONE);
                loginView();
            }

        }
        if (tabSelIndex == 2) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                loginView();
            }
        }
    }

    /**
     * Only for a signed-in user: registers this activity as the delegate so onUserInfoFinish
     * receives the result, and passes it to isReward as well.
     */
    void getUserInfo() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            UserService.userInfoDelegate = this;
            UserService.getUserInfo(firebaseUser.getUid());
            UserService.isReward(firebaseUser.getUid(), this);
        }

    }

    @Override
    public void onUserInfoFinish(User user) {
        channelId = user.channelID;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        SharedPreferences prefs = getSharedPreferences("BUY_VIP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("BUY_VIP", 1);
        editor.commit();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Serves a live list at position 0 and a VodFragment at position 1; any other position yields
     * null.
     */
    private class pagerAdapter extends FragmentStatePagerAdapter {
        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LiveListFragment();
                case 1:
                    return VodFragment.newInstance(0 ,"");
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            return 2;
        }
    }
}
