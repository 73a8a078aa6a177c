/*
 * Binds VodList rows to grid cells. Each cell shows a short-style date, a rounded film image under
 * a rounded thumbnail loaded from thumb, and, for type 0, a country flag and a name. The image
 * size is derived from a third of the screen width, matching the three-column grids that use this
 * adapter. Taps go from ViewHolder.onClick to the ItemClickListener passed to setClickListener,
 * together with the adapter position. Owners set type after construction and before attaching the
 * adapter, and onBindViewHolder reads it.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.thunder413.datetimeutils.DateTimeStyle;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.haipq.android.flagkit.FlagImageView;

import java.util.Collections;
import java.util.List;

public class VodListAdaptor extends RecyclerView.Adapter<VodListAdaptor.ViewHolder> implements UsersCallback {
    public List<VodList> mData = Collections.emptyList();
    Context context;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    boolean bClick = false;
    public boolean bDown = false;
    MainActivity activity;
    /**
     * 0 shows the flag and name; any other value hides both.
     */
    int type = 0;

    // data is passed into the constructor
    public VodListAdaptor(Context context, List<VodList> data) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, not copied, so changes the caller makes later
        // show up at the next bind.
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vod_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        VodList vod = mData.get(position);

        String url = vod.thumb;

        // The time zone is set through DateTimeUtils' static setter on every bind, so all dates
        // are formatted in UTC; formatDate turns the timestamp into a date string, which
        // formatWithStyle then reshapes into the short style.
        DateTimeUtils.setTimeZone("UTC");
        String date = DateTimeUtils.formatDate(vod.timestamp);
        String dateText = DateTimeUtils.formatWithStyle(date, DateTimeStyle.SHORT);
        holder.date.setText(dateText);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // For a screen 1080 pixels wide, cellWidth is 360, so both images are set to 300 by 300;
        // the 60 subtracted equals the left and right padding from the default VodDecoration.
        // cellWidth/cellWidth is 1 for any nonzero width, which makes the cells square.
        float cellWidth = displayMetrics.widthPixels / 3.0F;

        holder.coverView.setWidth(cellWidth-60);
        holder.coverView.setHeight(cellWidth-60);
        holder.coverView.setHeightRatio(cellWidth/cellWidth);

        holder.filmView.setWidth(cellWidth-60);
        holder.filmView.setHeight(cellWidth-60);
        holder.filmView.setHeightRatio(cellWidth/cellWidth);

        // type is fixed for each adapter, so every cell takes the same branch.
        if ( type == 0){
            holder.flag.setCountryCode(vod.country);
            holder.name.setText(vod.name);
        }
        else{
            holder.flag.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
        }

        // The film drawable serves as its own placeholder and is rounded by 30 pixels, while the
        // thumbnail from thumb is rounded by 20.
        Glide.with(context).load(R.drawable.film).
                placeholder(R.drawable.film)
                .apply(new RequestOptions().transform(new RoundedCorners(30)))
                .into(holder.filmView);

        Glide.with(context).load(url)
                .apply(new RequestOptions().transform(new RoundedCorners(20)))
                .into(holder.coverView);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // mData must not be null: the field starts as an empty list, but the constructor replaces
        // it with whatever the caller passes.
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomImageView filmView;
        public CustomImageView coverView;
        public TextView titleView;
        public ProgressBar loadingView;
        public ImageView statusView;
        public FlagImageView flag;
        public TextView date;
        public TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            bDown = false;
            // Only these five views are looked up; the other view fields keep their default null.
            filmView = (CustomImageView) itemView.findViewById(R.id.cover0);
            coverView = (CustomImageView) itemView.findViewById(R.id.cover);
            flag = (FlagImageView) itemView.findViewById(R.id.flagView);
            date =  (TextView) itemView.findViewById(R.id.date);
            name = (TextView) itemView.findViewById(R.id.name);

            // The whole cell is clickable, and the holder itself handles the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            bClick = true;
            // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or the
            // adapter replaced. Such a click is ignored.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) mClickListener.onVodClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public VodList getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside 0 to size-1.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * position indexes the adapter's list, which the owning fragments build in the same order
         * as their Vod list.
         */
        void onVodClick(View view, int position);
    }

    @Override
    public void onUserInfoFinish(User user) {

    }
}
