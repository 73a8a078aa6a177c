/*
 * Adds 10 pixels of space below every RecyclerView item, separating chat rows; no other side is
 * offset.
 */
package com.prinovex.youmake;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChatDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 10;
    }

}
