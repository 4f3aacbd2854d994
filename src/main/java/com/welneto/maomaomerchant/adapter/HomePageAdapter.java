/*
 * Shows home-page tiles in a RecyclerView, each drawing an item's drawable above its description
 * text. Taps reach the listener through the ViewHolder, which passes itself so that the caller can
 * read the adapter position. The listener is handed to each holder when it is created, so it must
 * be set before holders exist. A later setListener call does not reach holders that already exist.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.HomePageItem;

import java.util.List;

/**
 * A RecyclerView adapter for HomeFragment.
 */
public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();

    private List<HomePageItem> items;
    private OnItemClickListener listener;
    private Context context;

    /**
     * Constructor
     *
     * @param list
     */
    public HomePageAdapter(Context context, List<HomePageItem> list) {
        items = list;
        this.context = context;
    }

    /**
     * Set listener for item click
     *
     * @param listener listener for item click
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomePageViewHolder itemviewHolder = (HomePageViewHolder) holder;
        HomePageItem item = items.get(position);

        // getItemImgResID must return a valid drawable resource id. The icon is set as the top
        // compound drawable with its intrinsic size.
        Drawable icon = ContextCompat.getDrawable(context, item.getItemImgResID());
        itemviewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        itemviewHolder.titleView.setText(item.getItemDesc());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_page_item, parent, false);
        // Captures the listener that is current at creation time.
        return new HomePageViewHolder(itemView, listener);
    }

    /**
     * Handles clicks on the whole tile view.
     */
    public static class HomePageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;

        private OnItemClickListener listener;

        public HomePageViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            this.listener = listener;

            titleView = (TextView) itemView.findViewById(R.id.txtview_home_item);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = this.getAdapterPosition();
            // Positions are NO_POSITION (-1) while the holder is detached or its item is pending
            // removal, so clicks in that state are dropped.
            if (listener != null && position > RecyclerView.NO_POSITION) {
                listener.onItemClicked(view, this);
            }
        }
    }

    /**
     * Listener for item click.
     */
    public interface OnItemClickListener {
        /**
         * Event handler for item click.
         *
         * @param view
         * @param holder
         */
        void onItemClicked(View view, RecyclerView.ViewHolder holder);
    }

} // end of class definition
