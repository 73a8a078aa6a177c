/*
 * Robolectric tests cover settings, the blocked list, daily and ad rewards, the VIP purchase, the
 * subscribe tabs and FragmentUtility. home() starts HomeActivity through an ActivityController so
 * tests can pause and resume it. started and startedOf drain the screen's started intents to find
 * one by target class. Several tests seed users/<me>/login and diamond to steer the reward check
 * made when HomeActivity starts, then read the balance back.
 */
package com.prinovex.youmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsRewardsTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stores APP_START, runs HomeActivity through setup() and idles, returning the controller so
     * callers can pause and resume it.
     */
    ActivityController<HomeActivity> home() {
        app.getSharedPreferences("APP_START", 0).edit().putBoolean("APP_START", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    static List<Intent> started(Activity activity) {
        List<Intent> all = new ArrayList<>();
        // Calls next until it returns null; inserting at index 0 reverses the order next gives.
        // The queue is emptied, so a later call sees only newer starts.
        for (Intent i; (i = next(activity)) != null; ) all.add(0, i);
        return all;
    }

    /**
     * Returns the first intent in started()'s order whose component names the class, or null;
     * intents without a component are skipped.
     */
    static Intent startedOf(Activity activity, Class<?> type) {
        for (Intent i : started(activity))
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    @Test
    public void settingsOpensTheBlockedList() {
        signUp("me@example.com");
        HomeActivity home = home().get();
        home.findViewById(R.id.settings).performClick();
        // The settings intent is picked out of everything home started, so other starts on launch
        // do not get in the way.
        SettingsActivity settings = start(SettingsActivity.class, startedOf(home, SettingsActivity.class));
        settings.findViewById(R.id.blocked).performClick();
        assertEquals(BlockedActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    /** The names on the blocked list's rows, as laid out on the screen. */
    static List<String> rows(BlockedActivity blocked) {
        // layOut runs before reading so the list's children exist; names come from the laid-out
        // children in screen order.
        RecyclerView list = blocked.findViewById(R.id.blockList);
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    @Test
    public void unblockingOneOfTwoLeavesExactlyTheOther() {
        String me = signUp("me@example.com");
        put("users/p1/username", "Pat");
        put("users/p2/username", "Sam");
        // Two blocks through UserService, each storing a user-side and a room-side record.
        UserService.setBlockUser("r1", "p1");
        UserService.setBlockUser("r2", "p2");
        idle();
        home();
        BlockedActivity blocked = start(BlockedActivity.class, new Intent(app, BlockedActivity.class));
        RecyclerView list = blocked.findViewById(R.id.blockList);
        assertEquals(2, rows(blocked).size());
        // Pat's row position, which need not be 0.
        int row = rows(blocked).indexOf("Pat");

        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.unblock).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Only p1's records go, on both sides; p2's user-side and room-side entries remain.
        assertEquals(java.util.Arrays.asList("Sam"), rows(blocked));
        assertNull(value("users/" + me + "/blockedUesrs/p1"));
        assertNull(value("rooms/r1/blockedUesrs/" + me));
        assertEquals("r2", value("users/" + me + "/blockedUesrs/p2/channelID"));
        assertEquals(true, value("rooms/r2/blockedUesrs/" + me + "/blocked"));
        blocked.findViewById(R.id.prev).performClick();
        // A fresh screen reloads from storage and still lists only Sam.
        assertEquals(java.util.Arrays.asList("Sam"), rows(start(BlockedActivity.class, new Intent(app, BlockedActivity.class))));
    }

    @Test
    public void dailyRewardComesAfterADayAndNotWithinIt() {
        String me = signUp("me@example.com");
        put("users/" + me + "/diamond", 42);
        // Last login an hour ago: no reward screen and the balance stays 42.
        put("users/" + me + "/login", System.currentTimeMillis() - 60 * 60 * 1000L);
        HomeActivity home = home().get();
        assertNull(startedOf(home, RewardActivity.class));
        assertEquals(42L, value("users/" + me + "/diamond"));

        // Two days ago: a reward of 1 to 10 is shown and added, e.g. 6 takes 42 to 48.
        put("users/" + me + "/login", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        home = home().get();
        Intent reward = startedOf(home, RewardActivity.class);
        int rubies = reward.getIntExtra("RUBYS", 0);
        assertTrue(rubies >= 1 && rubies <= 10);
        assertEquals(42L + rubies, value("users/" + me + "/diamond"));

        // a user with no balance yet gets the reward as the balance
        String you = signUp("you@example.com");
        put("users/" + you + "/login", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        rubies = startedOf(home().get(), RewardActivity.class).getIntExtra("RUBYS", 0);
        assertEquals((long) rubies, value("users/" + you + "/diamond"));
    }

    @Test
    public void anEarnedAdRewardAddsARuby() {
        String me = signUp("me@example.com");
        put("users/" + me + "/diamond", 3);
        put("users/" + me + "/login", System.currentTimeMillis());
        HomeActivity home = home().get();
        // Clears the launch starts so the RewardActivity found later comes from earnedReward.
        started(home);
        // An earned ad adds one ruby, 3 to 4, and shows a reward of 1.
        home.earnedReward();
        idle();
        assertEquals(4L, value("users/" + me + "/diamond"));
        assertEquals(1, startedOf(home, RewardActivity.class).getIntExtra("RUBYS", 0));
    }

    @Test
    public void aPaidPurchaseHidesTheBannerAndUnpaidLeavesIt() {
        signUp("me@example.com");
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        SubscribeActivity subscribe = start(SubscribeActivity.class, startedOf(home, SubscribeActivity.class));
        ViewPager pager = subscribe.findViewById(R.id.pager);
        // instantiateItem with position 0 yields the pager's VIP page fragment.
        SubscribeFragment vip = (SubscribeFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, 0);
        // Pressing the month button alone completes no purchase, so after a resume the banner
        // stays visible.
        vip.monthBt.performClick();
        idle();
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());

        // the billing service is not reachable here: the test reports the purchase as paid
        vip.onProductPurchased("com.prinovex.youmakeipm", null);
        // The pause and resume give HomeActivity a fresh resume, after which BUY_VIP is 1 and the
        // banner is gone.
        controller.pause().resume();
        idle();
        assertEquals(1, app.getSharedPreferences("BUY_VIP", 0).getInt("BUY_VIP", 0));
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theVipAnimationStopsWithItsScreen() {
        signUp("me@example.com");
        ActivityController<SubscribeActivity> controller = Robolectric.buildActivity(SubscribeActivity.class).setup();
        idle();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        SubscribeFragment vip = (SubscribeFragment) pager.getAdapter().instantiateItem(pager, 0);
        assertNotNull(vip.timer);
        controller.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException on schedule once cancelled, so the throw
        // shows that destroying the screen cancelled the VIP timer.
        assertThrows(IllegalStateException.class, () -> vip.timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void rubyTabShowsTheBalance() {
        String me = signUp("me@example.com");
        put("users/" + me + "/diamond", 7);
        SubscribeActivity subscribe = start(SubscribeActivity.class, new Intent(app, SubscribeActivity.class));
        ((ViewGroup) subscribe.findViewById(R.id.nts_top)).getChildAt(1).performClick();
        idle();
        ViewPager pager = subscribe.findViewById(R.id.pager);
        Fragment ruby = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(ruby instanceof RubyFragment);
        // The ruby page shows the seeded balance as "x 7".
        assertEquals("x 7", ((TextView) ruby.getView().findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void fragmentUtilityAddsAFragmentAndIgnoresNull() {
        HomeActivity home = home().get();
        android.app.Fragment fragment = new android.app.Fragment();
        FragmentUtility.attachTo((Activity) home, fragment, "tagged");
        // A null fragment is accepted without error and adds nothing under its tag.
        FragmentUtility.attachTo(home, null, "none");
        idle();
        assertSame(fragment, home.getFragmentManager().findFragmentByTag("tagged"));
        assertNull(home.getFragmentManager().findFragmentByTag("none"));
    }
}
