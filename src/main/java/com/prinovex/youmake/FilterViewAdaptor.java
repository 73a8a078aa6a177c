/*
 * RecyclerView adapter for a list of Data items, shown as round images inflated from filter_row.
 * onBindViewHolder loads each item's imageURL with Glide, using the stiker drawable as a
 * placeholder. Each new view holder plays a 300ms slide-in from the left. A tap hands the view and
 * adapter position to the listener set with setClickListener, and exceptions that listener throws
 * are printed rather than passed on.
 */
package com.prinovex.youmake;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentSender;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

/*
    Recycler view adaptor
 */

public class FilterViewAdaptor extends RecyclerView.Adapter<FilterViewAdaptor.ViewHolder>  {

    /**
     * Replaced by the constructor's list, which is kept by reference, so the caller's changes show
     * after a notify.
     */
    private List<Data> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Reset to false each time a view holder is created.
     */
    public boolean bDown = false;
    Context context;
    public FilterViewAdaptor(Context context, List<Data> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.filter_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Glide centre-crops the image and shows the stiker drawable while imageURL loads.
        Data data = mData.get(position);
        Glide.with(context).load(data.imageURL).centerCrop().placeholder(R.drawable.stiker).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public Data getItem(int iPos){
        return mData.get(iPos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView imageView;
        public ProgressBar loadingView;
        public TextView txtView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imgView);
            // Every holder creation resets the adapter-wide bDown flag.
            bDown = false;
            itemView.setOnClickListener(this);

            // Moves the row from -5000px to its place. This runs once per created holder, so
            // recycled rows don't slide in again.
            ObjectAnimator slideIn = ObjectAnimator.ofFloat(itemView, "translationX", -5000f, 0f);
            slideIn.setDuration(300);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(slideIn);
            animatorSet.start();
        }
        @Override
        public void onClick(View view) {
            if (mClickListener != null)
            {
                try {
                    // getAdapterPosition can be -1 if the item left the adapter before the tap;
                    // the value is passed on unchanged.
                    mClickListener.onItemClick(view, getAdapterPosition());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public interface ItemClickListener {
        /**
         * Declared to throw RemoteException and SendIntentException, which ViewHolder.onClick
         * catches and prints.
         */
        void onItemClick(View view, int position) throws RemoteException, IntentSender.SendIntentException;
    }
    /**
     * Passing null turns off tap handling, since onClick checks for a listener first.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
