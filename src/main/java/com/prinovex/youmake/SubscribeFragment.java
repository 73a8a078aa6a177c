/*
 * Offers monthly and yearly subscriptions and shows a cycling promo image. onCreateView calls
 * initUI, which sets up a BillingProcessor whose initialization callback writes prices into the
 * buttons, posts Starter to start a one-second frame timer, and calls initSubs to connect a
 * BillingClient and load the two subscription details. Button taps launch the billing flow only
 * after those details have arrived. The end flag, switched by onResume and onPause, decides
 * whether timer ticks change the image, and onDestroyView cancels the timer. A purchase reported
 * by the BillingProcessor stores BUY_VIP = 1 in shared preferences.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SubscribeFragment extends Fragment implements BillingProcessor.IBillingHandler, PurchasesUpdatedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ImageButton closeBt;
    Button monthBt, yearBt;
    public AnimationDrawable animation;
    /**
     * Shared by setTimer and Starter; each start replaces these references, so onDestroyView
     * cancels only the most recent timer.
     */
    TimerTask tt;
    Timer timer;
    private BillingClient billingClient;
    /**
     * Filled by the SKU query in initSubs; null until it answers, which the buy methods check.
     */
    SkuDetails subsY, subsM;

    LiveListAdaptor liveAdaptor;
    List<LiveList> liveDatas = new ArrayList<>();
    RecyclerView liveList;
    ArrayList<Room> rooms;
    /**
     * Advanced by setTimer's task: index %= 12 then ++ keeps it in 1..12 after the first tick (12
     * → 0 → 1).
     */
    int index = 0;
    String licenseKey;
    /**
     * True while resumed; Starter changes the image only when this is true.
     */
    public Boolean end = true;


    /**
     * The 25 frames Starter steps through at one per second, a 25-second cycle.
     */
    int[] frames = {R.drawable.a0, R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9,
            R.drawable.m0, R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10, R.drawable.m11, R.drawable.m12, R.drawable.m13, R.drawable.m14};

    BillingProcessor bp;

    private String mParam1;
    private String mParam2;

    public SubscribeFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the two values into the arguments bundle so they survive recreation; onCreate reads
     * them back.
     */
    public static SubscribeFragment newInstance(String param1, String param2) {
        SubscribeFragment fragment = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Single-column grid; liveList must already be assigned before this is called.
     */
    void initRecycleView() {
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
        liveList.setLayoutManager(llm);
        liveList.setLayoutManager(llm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the no-arg constructor, as the pager
        // adapter does, so both params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * The buttons are looked up before the BillingProcessor is created because
     * onBillingInitialized writes their labels.
     */
    void initUI(View v) {
        monthBt = v.findViewById(R.id.month);
        yearBt = v.findViewById(R.id.year);

        AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);


        licenseKey = "YOUR_LICENSE_KEY";
        bp = new BillingProcessor(getActivity(), licenseKey, "YOUR_MERCHANT_ID", this);
        bp.initialize();


        ImageView iv = v.findViewById(R.id.proimg);

        // Image cycling starts before the billing connection, so it does not wait on billing
        // setup.
        startAnimation(v);
        initSubs();
    }


    private void startAnimation(View v) {
        ImageView iv = v.findViewById(R.id.proimg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 90);
        lp.alignWithParent = true;
        iv.setImageDrawable(animation);
        iv.post(new SubscribeFragment.Starter(iv));
    }

    /**
     * Reloads org2 into the image every 200 ms through Glide.
     */
    void setTimer(View v) {
        tt = new TimerTask() {
            @Override
            public void run() {
                playAnimation(v);
                index %= 12;
                index++;
            }
        };
        timer = new Timer();
        timer.schedule(tt, 0, 200);
    }

    void playAnimation(View v) {
        ImageView iv = v.findViewById(R.id.proimg);
        Glide.with(getActivity()).load(R.drawable.org2).into(iv);
    }


    /**
     * The connection is asynchronous; only an OK setup queries the two subscription IDs. The reply
     * is matched by ID into subsM and subsY, other IDs are skipped, and a disconnect leaves both
     * as they were.
     */
    void initSubs() {
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    List<String> skuList = new ArrayList<>();
                    skuList.add("com.prinovex.youmakeipm");
                    skuList.add("com.prinovex.youmakevip12");

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();

                                        if (sku.equals("com.prinovex.youmakeipm")) {
                                            subsM = skuDetails;
                                        } else if (sku.equals("com.prinovex.youmakevip12")) {
                                            subsY = skuDetails;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_subscribe, container, false);

        // initUI must come first because it assigns monthBt and yearBt, which the listeners below
        // are attached to.
        initUI(v);

        monthBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(getActivity(), "click.wav");
                buyMonthVIP();
            }
        });
        yearBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserService.playSound(getActivity(), "click.wav");
                buyYearVIP();
            }
        });
        return v;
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
    public void onDestroyView() {
        super.onDestroyView();
        // The timer started for this view stops with it.
        if (timer != null)
            timer.cancel();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming lets Starter change frames again.
        end = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        // While paused the timer keeps ticking, but frames stay unchanged.
        end = false;
        UserService.delegate = null;
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {


    }

    void buyMonthVIP() {
        // SKU details arrive asynchronously; skip until they are loaded
        if (subsM != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(subsM).build();
            billingClient.launchBillingFlow(getActivity(), params);
        }
    }

    void buyYearVIP() {
        // Same guard as the monthly purchase: a tap before the query answers does nothing.
        if (subsY != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(subsY).build();
            billingClient.launchBillingFlow(getActivity(), params);
        }
    }

    @Override
    public void onProductPurchased(String productID, TransactionDetails details) {
            // Sets the flag whatever productID is; commit writes synchronously before returning.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("BUY_VIP", Context.MODE_PRIVATE).edit();
            editor.putInt("BUY_VIP", 1);
            editor.commit();
    }

    @Override
    public void onBillingInitialized() {
        // Labels each button with the store's price text plus a period suffix, e.g. a priceText of
        // "$4.99" gives "$4.99 / Month"; a null lookup keeps the layout's label.
        com.anjlab.android.iab.v3.SkuDetails skuDetailsMonth = bp.getSubscriptionListingDetails("com.prinovex.youmakeipm");
        if (skuDetailsMonth != null) {
            String price = skuDetailsMonth.priceText + " / Month";
            monthBt.setText(price);
        }

        com.anjlab.android.iab.v3.SkuDetails skuDetailsYear = bp.getSubscriptionListingDetails("com.prinovex.youmakevip12");
        if (skuDetailsYear != null) {
            String price = skuDetailsYear.priceText + " / Year";
            yearBt.setText(price);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    /**
     * Keeps its own index, which shadows the fragment's field. The timer thread hands each tick to
     * the UI thread, and ticks are skipped once getActivity() is null.
     */
    class Starter implements Runnable {
        ImageView imgView;
        int index = 0;

        Starter(ImageView imgView) {
            this.imgView = imgView;
        }

        @Override
        public void run() {
            tt = new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wraps before use: with 25 frames, index 25 becomes 0. index
                                // still increments while end is false, so paused ticks advance the
                                // position without showing it.
                                index = index % frames.length;
                                if(end == true) {
                                    final DrawableCrossFadeFactory factory =
                                            new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

                                    imgView.setImageResource(frames[index]);
                                }
                                index++;
                            }
                        });
                }
            };

            // Overwrites the shared timer field so that onDestroyView cancels this one.
            timer = new Timer();
            timer.schedule(tt, 0, 1000);
        }
    }
}
