// Stand-in for roughike's BottomBar (not served here): the tabs of the XML named by the layout
// attribute bb_tabXmlResource (<tab id title icon/>), each a tappable title over its icon.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {
    private int selectedId;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int xml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();
        if (xml == 0) return;
        try (XmlResourceParser parser = context.getResources().getXml(xml)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG || !parser.getName().equals("tab")) continue;
                final int id = parser.getAttributeResourceValue(null, "id", 0);
                TextView tab = new TextView(context);
                tab.setId(id);
                tab.setGravity(Gravity.CENTER);
                // The title must be a string resource here: a literal title gives resource 0,
                // getString throws, and the constructor fails with bad bb_tabXmlResource, whereas
                // BottomBar accepts plain text.
                tab.setText(context.getString(parser.getAttributeResourceValue(null, "title", 0)));
                tab.setCompoundDrawablesWithIntrinsicBounds(0, parser.getAttributeResourceValue(null, "icon", 0), 0, 0);
                tab.setOnClickListener(v -> onTap(id));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                if (selectedId == 0) selectedId = id;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad bb_tabXmlResource", e);
        }
    }

    private void onTap(int id) {
        if (id == selectedId) {
            if (reselectListener != null) reselectListener.onTabReSelected(id);
            return;
        }
        // No tab is drawn as selected here; only the stored id changes.
        selectedId = id;
        if (selectListener != null) selectListener.onTabSelected(id);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (selectedId != 0) listener.onTabSelected(selectedId);
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }
}
