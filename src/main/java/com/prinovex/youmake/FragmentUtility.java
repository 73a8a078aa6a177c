/*
 * Static helpers that add a framework android.app.Fragment to an activity under a tag, without a
 * container view. There are two overloads, one for FragmentActivity and one for Activity, and both
 * use the activity's framework fragment manager. Each returns without doing anything when the
 * activity, fragment or tag is null.
 */
package com.prinovex.youmake;

import android.app.Activity;
import android.app.Fragment;

import androidx.fragment.app.FragmentActivity;

public class FragmentUtility {
    public static void attachTo(FragmentActivity activity, Fragment fragment, String tag) {
        if (activity == null || fragment == null || tag == null) {
            return;
        }
        // commit() only schedules the transaction, so the fragment is added later on the main
        // thread, not before this method returns.
        activity.getFragmentManager().beginTransaction()
                .add(fragment, tag).commit();
    }
    public static void attachTo(Activity activity, Fragment fragment, String tag) {
        if (activity == null || fragment == null || tag == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction()
                .add(fragment, tag).commit();
    }
}
