/*
 * RecyclerView adapter for chat rows. Each row is inflated from chat_row and bound with the name,
 * message and country flag of the ChatList at its position. Row clicks set bClick and are
 * forwarded, with the adapter position, to an optional ItemClickListener. The data list is kept by
 * reference, so the caller's later changes appear once the adapter is notified.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haipq.android.flagkit.FlagImageView;

import java.util.Collections;
import java.util.List;

public class ChatListAdaptor extends RecyclerView.Adapter<ChatListAdaptor.ViewHolder> {

    /**
     * The constructor replaces this empty default with the caller's list as given, not a copy.
     */
    public List<ChatList> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Set true on any row click and never reset in this class.
     */
    boolean bClick = false;
    /**
     * Reset to false each time a new view holder is created.
     */
    public boolean bDown = false;
    Context context;
    MainActivity activity;

    // data is passed into the constructor
    public ChatListAdaptor(Context context, List<ChatList> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.chat_row, parent, false);
        return new ViewHolder(view);
    }

    // binds name, message and flag of each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatList chat = mData.get(position);
        holder.name.setText(chat.name);
        holder.message.setText(chat.msg);
        // The country string is handed to FlagImageView as a country code, so it should be a
        // two-letter code such as "US".
        holder.flag.setCountryCode(chat.country);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomImageView backView;
        public ImageView memberView;
        public TextView message;
        public TextView name;
        public FlagImageView flag;
        public ProgressBar loadingView;
        public ViewHolder(View itemView) {
            super(itemView);
           bDown = false;
            memberView = (ImageView) itemView.findViewById(R.id.member);
            message = (TextView) itemView.findViewById(R.id.message);
            name = (TextView) itemView.findViewById(R.id.name);
            flag = (FlagImageView) itemView.findViewById(R.id.flagView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            bClick = true;
            // Without a listener, a click only sets bClick. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) when the row is being removed.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ChatList getItem(int id) {
        // The id is an index into mData, so an out-of-range id throws IndexOutOfBoundsException.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }



    // callback for row click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
