package com.prinovex.youmake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for a list of round images. Clicks go to onMaskClick, and the distinct name lets one
 * class implement this listener and FilterViewAdaptor's together.
 */
public class MaskViewAdaptor extends RecyclerView.Adapter<MaskViewAdaptor.ViewHolder> {

    public List<Data> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;

    MainActivity activity;

    boolean bClick = false;
    public boolean bDown = false;

    // data is passed into the constructor
    public MaskViewAdaptor(Context context, List<Data> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row, parent, false);
        return new ViewHolder(view);
    }


    // binds the data to the image view in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Data item = mData.get(position);

        // The image is center-cropped from imageURL, with the stiker drawable shown until it
        // loads.
        RequestBuilder builder =
                Glide
                        .with(context)
                        .load(item.imageURL)
                        .centerCrop()
                        .placeholder(R.drawable.stiker);
        builder.into(holder.imageView);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public CircleImageView imageView;
        public ProgressBar loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            // ViewHolder is an inner class, so this resets the adapter's bDown each time a row
            // view is created.
            bDown = false;
            imageView = itemView.findViewById(R.id.imgView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            bClick = true;
            // getAdapterPosition can be NO_POSITION (-1) during removal. The click is ignored when
            // no listener is set.
            if (mClickListener != null) mClickListener.onMaskClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public Data getItem(int position) {
        return mData.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onMaskClick(View view, int position);
    }

}
