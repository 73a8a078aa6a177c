/*
 * Adds equal spacing on all four sides of every RecyclerView item: 30 pixels for type 0, and none
 * for any other type.
 */
package com.prinovex.youmake;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VodDecoration extends RecyclerView.ItemDecoration {
    int type = 0;

    public VodDecoration(){
    }

    public VodDecoration(int type){
        this.type  = type;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets are raw pixels, not dp, so two neighbouring cells end up 60 pixels apart on
        // any screen density.
        if ( type == 0){
            outRect.left = 30;
            outRect.right = 30;
            outRect.bottom = 30;
            outRect.top = 30;
        }
        else{
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = 0;
        }
    }
}
