/*
 * Shows blocked entries from a list it shares with its creator, each row with a name and a
 * circle-cropped profile image. A row's unblock button asks for confirmation. On OK the entry's
 * ids go to UserService.deleteBlockUser and the entry is removed from mData, the very list passed
 * to the constructor. Tapping a row sets bClick and reports its position to the click listener if
 * one is set.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

public class BlockListAdaptor extends RecyclerView.Adapter<BlockListAdaptor.ViewHolder> {
    /**
     * Replaced by the constructor's list; the empty default cannot itself be modified.
     */
    public List<BlockList> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    boolean bClick = false;
    /**
     * Reset to false each time a ViewHolder is created.
     */
    public boolean bDown = false;
    Context context;
    MainActivity activity;
    
    
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView message;
        public ImageView memberView, profile;
        public CustomImageView backView;
        public ProgressBar loadingView;
        public Button unblockBt;
    
        /**
         * The row position is read when OK is pressed, not when the dialog opens, so removals made
         * meanwhile are counted. remove(Object) drops this exact item because BlockList keeps
         * Object's identity equals, and notifyItemRemoved at the same index keeps the RecyclerView
         * in step with mData.
         */
        void showUnblockAlert() {
            int colorPrimary = context.getResources().getColor(R.color.colorPrimaryDark);
        
            new MaterialDialog.Builder(context)
                    .title("Information")
                    .content("Are you sure you want to Unblock this user?")
                    .positiveText("OK")
                    .negativeText("CANCEL")
                    .titleColor(Color.BLACK)
                    .contentColor(colorPrimary)
                    .backgroundColor(Color.WHITE)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            UserService.playSound(context, "click.wav");
    
                            int pos = getAdapterPosition();
                            BlockList item = mData.get(pos);
    
                            UserService.deleteBlockUser(item.channelID, item.publisher);
                            
                            mData.remove(item);
                            notifyItemRemoved(pos);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            UserService.playSound(context, "click.wav");
                        }
                    })
                    .show();
        }
    
        public ViewHolder(View itemView) {
            super(itemView);
            bDown = false;
    
            memberView = (ImageView)itemView.findViewById(R.id.member);
            message = (TextView)itemView.findViewById(R.id.message);
            name = (TextView)itemView.findViewById(R.id.name);
            profile = (ImageView)itemView.findViewById(R.id.profile);
            unblockBt = (Button) itemView.findViewById(R.id.unblock);
            itemView.setOnClickListener(this);
            
            unblockBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnblockAlert();
                }
            });
        }
        
        @Override
        public void onClick(View view) {
            // bClick is set even when no listener is registered.
            bClick = true;
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    
    
    // data is passed into the constructor
    public BlockListAdaptor(Context context, List<BlockList> data) {
        this.mInflater = LayoutInflater.from(context);
        // Keeps a reference to the list, not a copy, so unblocking removes entries from the
        // caller's list too.
        this.mData = data;
        this.context = context;
    }
    
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row view itself.
        View view = mInflater.inflate(R.layout.blocked_row, parent, false);
        return new ViewHolder(view);
    }
    
    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binds only the name and image; Glide cancels any earlier load into the same recycled
        // ImageView.
        BlockList item = mData.get(position);
        holder.name.setText(item.name);
    
        RequestOptions options = new RequestOptions().circleCrop();
        Glide.with(context).load(item.profile_path).apply(options).into(holder.profile);
    }
    
    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }
    
    /**
     * id is a list index, not an identifier.
     */
    public BlockList getItem(int id) {
        return mData.get(id);
    }
    
    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Passing null turns off click reporting.
        this.mClickListener = itemClickListener;
    }
    
    public interface ItemClickListener {
        void onItemClick(View view, int row);
    }
}
