/*
 * Binds a list of Post items into RecyclerView cells, each showing a rounded thumbnail loaded
 * through Glide plus a flag and, when type is 0, the poster's name and a shortened like count.
 * type sets the cell shape: 0 gives half-width cells whose height follows ratio_mode, and any
 * other value gives square third-width cells with the like count hidden. Taps go through
 * MasonryView to the registered ItemClickListener with the adapter position. Callers fill posts
 * and type directly; the context used for sizing and loading is taken from the parent in
 * onCreateViewHolder.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.haipq.android.flagkit.FlagImageView;

import java.util.ArrayList;

public class HomeAdaptor extends RecyclerView.Adapter<HomeAdaptor.MasonryView> {


    private static final String TAG = "HomeAdapter";
    private ItemClickListener mClickListener;

    private Context context;

    Context mContext;

    ArrayList<Post> posts = new ArrayList<>();
    int type = 0;

    public HomeAdaptor(Context context) {

    }

    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();

    @NonNull
    @Override
    public MasonryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate the layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        // onBindViewHolder relies on this context, which is set because RecyclerView always
        // creates a holder before binding it.
        context = parent.getContext();
        return new MasonryView(view);

    }

    /**
     * Values under 1000 are returned as plain digits; larger ones are scaled by the highest whole
     * power of 1000, so 1500 gives exponent 1 and 1.5 k, and 2500000 gives exponent 2 and 2.5 M.
     */
    private String numberCalculation(long value)
    {
        if(value < 1000)
        {
            return ""+value;
        }

        // scale by powers of 1000 and append the matching suffix
        double doubleValue = value;
        int exponent = (int) (Math.log(doubleValue) / Math.log(1000.0));
        return String.format("%.1f %c", doubleValue / Math.pow(1000.0, exponent),
                "kMGTPE".charAt(exponent - 1));
    }


    @Override
    public void onBindViewHolder(final MasonryView holder, int position) {

        Post item = posts.get(position);
        if (item.poster.country != null && item.poster.country.length() > 0) {
            // The rewrite changes the shared Post object, so it persists for later binds; in type
            // 0 the flag is then set again from item.country.
            if (item.poster.country.equals("AG")) {
                item.poster.country = "MM";
            }
            holder.flag.setCountryCode(item.poster.country);
        }


        // PROPORTIONS - ratio
        if (type == 0) {
            // With widthPixels 1080, a cell is 540 wide and 960 tall at the default 16:9, 720 tall
            // for ratio_mode 1 and 540 for ratio_mode 2; width and height each lose 60 pixels,
            // while the ratio uses the unreduced sizes, for example 960 / 540 ≈ 1.78.
            float displayWidth = context.getResources().getDisplayMetrics().widthPixels / 2.0f;
            float cellHeight = displayWidth * 16 / 9;

            // custom ratio
            if(item.ratio_mode.longValue() == 1) {
                cellHeight = displayWidth * 4 / 3;
            }
            if(item.ratio_mode.longValue() == 2) {
                cellHeight = displayWidth;
            }

            holder.imageView.setWidth(displayWidth - 60);
            holder.imageView.setHeight(cellHeight - 60);
            holder.imageView.setHeightRatio(cellHeight / displayWidth);
        } else {
            // The ratio here is always 1, giving square cells a third of the screen wide.
            float displayWidth = context.getResources().getDisplayMetrics().widthPixels / 3.0f;
            double size = displayWidth - 60;
            holder.imageView.setWidth(size);
            holder.imageView.setHeight(size);
            holder.imageView.setHeightRatio(displayWidth / displayWidth);
        }

        // The cast requires background_round to be a shape drawable; clipping to its outline
        // rounds the thumbnail's corners.
        GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.background_round);
        holder.imageView.setBackground(drawable);
        holder.imageView.setClipToOutline(true);

        if (type == 0) {
            holder.flag.setCountryCode(item.country);
            holder.textView.setText(item.poster.username);
            holder.like.setText(numberCalculation(item.like_count.longValue()));
        }
        else {
            holder.flag.setCountryCode("");
            holder.like.setVisibility(View.GONE);
            holder.likeImg.setVisibility(View.GONE);
        }

        Glide.with(context).load(item.thumb_url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.imageView);

    }


    @Override
    public int getItemCount() {
        return posts.size();
    }

    public void setClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomImageView imageView;
        FlagImageView flag;
        TextView textView;
        TextView like;
        ImageView likeImg;

        public MasonryView(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pimage);
            flag = itemView.findViewById(R.id.flagView);
            textView = itemView.findViewById(R.id.name);
            like = itemView.findViewById(R.id.like);
            likeImg = itemView.findViewById(R.id.love);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // Skips the callback when no listener is set or the holder has no adapter position.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder {
        CustomImageView pImage;
        Button btnGo;
    }



}
