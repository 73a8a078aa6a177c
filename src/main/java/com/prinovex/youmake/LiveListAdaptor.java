/*
 * Feeds a RecyclerView with one card per LiveList item. onCreateViewHolder inflates live_row, and
 * onBindViewHolder fills in the title, the name, a shortened like count, a flag from the country
 * code and an online or offline icon, then loads a rounded background and the cover image through
 * Glide. Rows report clicks to the one ItemClickListener given to setClickListener, passing the
 * adapter position so the caller can index its own list in the same order. The adapter reads the
 * very list passed to its constructor, so later changes show only after the adapter is notified.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.haipq.android.flagkit.FlagImageView;

import java.util.Collections;
import java.util.List;

public class LiveListAdaptor extends RecyclerView.Adapter<LiveListAdaptor.ViewHolder> {

    /**
     * Starts as an immutable empty list and is replaced by the constructor; getItemCount and
     * getItem read it directly.
     */
    public List<LiveList> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;

    MainActivity activity;

    /**
     * Set to true by every row click.
     */
    boolean bClick = false;
    /**
     * Reset to false whenever a new ViewHolder is created.
     */
    public boolean bDown = false;

    // data is passed into the constructor
    public LiveListAdaptor(Context context, List<LiveList> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.live_row, parent, false);
        return new ViewHolder(view);
    }

    // formats a count with a k/M/G/... suffix
    private String numberCalculation(long count) {
        // Counts below 1000, negatives included, are returned as plain digits, which also keeps
        // the logarithm below from being taken of zero or a negative number.
        if (count < 1000) return "" + count;
        // exp is the power of 1000 that fits: for 1500, log(1500)/log(1000) ≈ 1.06 gives exp = 1;
        // for 2,500,000 it is ≈ 2.13, giving exp = 2. The largest long gives exp = 6, the last
        // letter of the suffix string.
        int exp = (int) (Math.log(count) / Math.log(1000));
        // The count is divided by 1000^exp and given the letter at exp - 1, so 1500 becomes "1.5
        // k" and 2,500,000 becomes "2.5 M". The decimal separator follows the default locale.
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LiveList item = mData.get(position);
        holder.titleView.setText(item.title);
        holder.nameView.setText(item.name);

        String likeString = numberCalculation(item.like);
        holder.likeView.setText(likeString);

        holder.flag.setCountryCode(item.country);

        // Status 0 shows the offline icon, and any other value shows the online icon.
        if(item.status == 0) {
            holder.statusView.setImageResource(R.drawable.offline);
        } else {
            holder.statusView.setImageResource(R.drawable.online);
        }

        // Screen width in pixels, used only for the background's height ratio.
        float width = context.getResources().getDisplayMetrics().widthPixels;

        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        holder.itemView.requestLayout();

        // The cast holds because LiveListFragment gives the list a GridLayoutManager. w and h are
        // the row's layout-param sizes, copied onto the background view.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        int w = params.width;
        int h = params.height;

        holder.backView.setWidth(w);
        holder.backView.setHeight(h);
        // width is a float, so this is float division: on a 1080-pixel-wide screen the ratio is
        // about 0.49.
        float ratio = 530 / width;
        holder.backView.setHeightRatio(ratio);
        RequestBuilder backBuilder =
                Glide.with(context)
                        .load(R.drawable.back)
                        .placeholder(R.drawable.back);

        // Both images get 30-pixel rounded corners, and the background uses the same drawable as
        // its source and its placeholder.
        backBuilder.apply(new RequestOptions().transform(new RoundedCorners(30)))
                .into(holder.backView);


        // The cover is loaded from item.cover, with live_logo_b shown until it arrives.
        RequestBuilder coverBuilder =
                Glide
                        .with(context)
                        .load(item.cover)
                        .placeholder(R.drawable.live_logo_b);

        coverBuilder.apply(new RequestOptions().transform(new RoundedCorners(30)))
                .into(holder.coverView);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ImageView coverView;
        public ImageView statusView;
        public TextView titleView;
        public TextView nameView;
        public TextView likeView;
        public CustomImageView backView;
        public FlagImageView flag;
        public ProgressBar loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            bDown = false;
            coverView = itemView.findViewById(R.id.cover);
            statusView = itemView.findViewById(R.id.status);
            titleView = itemView.findViewById(R.id.live_title);
            nameView = itemView.findViewById(R.id.name);
            likeView = itemView.findViewById(R.id.like);
            backView = itemView.findViewById(R.id.row_back);
            flag = itemView.findViewById(R.id.flagView);

            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            bClick = true;
            // getAdapterPosition can be NO_POSITION (-1) while the item is being removed or the
            // adapter replaced. Such a click is ignored, as is any click with no listener set.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public LiveList getItem(int position) {
        // There is no bounds check, so position must lie inside mData, such as a position passed
        // to onItemClick.
        return mData.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
