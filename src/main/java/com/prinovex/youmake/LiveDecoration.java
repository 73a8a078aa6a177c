package com.prinovex.youmake;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LiveDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Pads every live row by 30 px at the sides and 20 px below.
        outRect.left = 30;
        outRect.right = 30;
        outRect.bottom = 20;
    }
}
