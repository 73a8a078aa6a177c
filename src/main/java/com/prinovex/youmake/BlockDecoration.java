/*
 * Adds a fixed 40-pixel gap beneath every row, the same at any screen density.
 */
package com.prinovex.youmake;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BlockDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 40;
    }
}
