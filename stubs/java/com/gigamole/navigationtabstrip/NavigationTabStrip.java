// Stand-in for NavigationTabStrip (not served here): one tab a title of the layout attribute
// nts_titles; the selected tab is drawn in bold.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationTabStrip extends LinearLayout {
    private CharSequence[] titles = new CharSequence[0];
    private OnTabStripSelectedIndexListener listener;

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationTabStrip);
        if (a.getTextArray(R.styleable.NavigationTabStrip_nts_titles) != null)
            titles = a.getTextArray(R.styleable.NavigationTabStrip_nts_titles);
        a.recycle();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setTabIndex(index, true));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    public void setTabIndex(int index, boolean force) {
        if (index < 0 || index >= titles.length) return;
        for (int i = 0; i < getChildCount(); i++)
            ((TextView) getChildAt(i)).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        if (listener != null) {
            // Both callbacks fire at once here, with no animation between them, unlike the
            // library, which reports the start and the end of its tab animation.
            listener.onStartTabSelected(titles[index].toString(), index);
            listener.onEndTabSelected(titles[index].toString(), index);
        }
    }
}
