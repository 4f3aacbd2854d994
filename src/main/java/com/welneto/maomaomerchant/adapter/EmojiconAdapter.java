/*
 * Shows each emoji's text in a row inflated from bp_emojicon_item, reusing recycled rows through a
 * ViewHolder kept in the view tag. Taps are forwarded to an optional listener.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;

/**
 * Displays emojicons.
 */
public class EmojiconAdapter extends ArrayAdapter<Emojicon> {
    /**
     * Read inside getView, so rows created before this is set carry no click handler.
     */
    OnEmojiconClickListener listener;

    public EmojiconAdapter(Context context, List<Emojicon> data) {
        super(context, R.layout.bp_emojicon_item, data);
    }

    public void setListener(OnEmojiconClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Only a freshly inflated row needs its TextView looked up; recycled rows get it back from
        // the tag.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.bp_emojicon_item, null);
            holder = new ViewHolder();
            holder.icon = (TextView) v.findViewById(R.id.emojicon_icon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Emojicon emojicon = getItem(position);
        holder.icon.setText(emojicon.getEmoji());
        if (listener != null) {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at tap time from the position captured when the
                    // row was bound.
                    listener.onEmojiconClicked(getItem(position));
                }
            });
        }
        return v;
    }

    public interface OnEmojiconClickListener {
        void onEmojiconClicked(Emojicon emoji);
    }

    private static class ViewHolder {
        TextView icon;
    }
}
