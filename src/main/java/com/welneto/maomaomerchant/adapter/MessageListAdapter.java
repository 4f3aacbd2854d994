/*
 * Binds a feed of messages to message_item rows: text, one row of image thumbnails, the poster's
 * avatar, name and post time, an optional forwarded message with its own images, forward, comment
 * and like counts, and an optional pet circle label. Column count, tile spacing and tile size come
 * from resources, and the tile size is read once and cached in imageSize. Tapping a thumbnail
 * opens ImageViewerActivity with the full URLs of all the message's images and the tapped index.
 * Each holder gets the click and long-click listeners when it is created and routes taps on
 * several child views to one click listener, passing the tapped view so the caller can tell them
 * apart.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for message RecyclerView
 */
public class MessageListAdapter extends RecyclerView.Adapter {

    private final String logTag = getClass().getSimpleName();
    /**
     * Tile edge in pixels; -1 until the first non-empty grid is bound, then reused for every later
     * grid.
     */
    private int imageSize = -1;
    /**
     * Maximum number of tiles per grid, from the grid_col_nums integer resource.
     */
    private int columnCount = -1;
    /**
     * Padding in pixels around tiles, from the img_grid_spacing dimension.
     */
    private int spacing = -1;
    private Context context;
    /**
     * The caller's list, read by position; null counts as zero messages.
     */
    private List<MessageVO> messages;
    private MessageClickListener clickListener;
    private MessageLongClickListener longClickListener;

    public MessageListAdapter(Context context, List<MessageVO> messages) {
        this.context = context;
        this.messages = messages;
        // Must come after context is set, since both helpers read resources through it.
        this.columnCount = getColumnCount();
        this.spacing = getSpacing();
    }

    /**
     * Both listeners are captured when holders are created, so this must be called before rows are
     * first created.
     */
    public void setListeners(MessageClickListener clickListener, MessageLongClickListener longClickListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    private int getColumnCount() {
        return context.getResources().getInteger(R.integer.grid_col_nums);
    }

    private int measureImageSize(GridLayout grid) {
        // Reads the tile size from the msg_list_img_size dimension and caches it so later binds
        // skip the lookup.
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.msg_list_img_size);
        return imageSize;
    }

    /**
     * Fills a GridLayout with one row of square thumbnails, at most columnCount of them, and sizes
     * the grid to one tile's height.
     */
    private void bindImageGrid(List<ImageInfoVO> imageList, GridLayout imageGrid,
                               int columnCount, int spacing) {
        // A null or empty list collapses the grid to zero height and returns before its children
        // are touched.
        if (Utils.isListEmpty(imageList)) {
            imageGrid.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return;
        }

        final int imgCount = imageList.size();
        final int imgSize;
        if (imageSize < 0) {
            imgSize = measureImageSize(imageGrid);
        } else {
            imgSize = imageSize;
        }
        final LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                imgSize, imgSize);


        // The grid is exactly one tile tall, which matches the loop below placing at most
        // columnCount tiles in a single row.
        final LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, imgSize);
        imageGrid.setLayoutParams(gridParams);

        // Removes the tiles of whatever message this recycled row showed before.
        imageGrid.removeAllViews();
        // Every image's full URL goes into the viewer list, including images that get no tile, so
        // the viewer receives all of them.
        ArrayList<String> imgUrls = new ArrayList<>();
        for (ImageInfoVO imageInfoVO : imageList) {
            imgUrls.add(Utils.toFullUrl(imageInfoVO.getUri()));
        }
        // Example: with 5 images and 3 columns, tiles 0 to 2 are shown, and images 3 and 4 are
        // reachable only through the viewer list.
        for (int i = 0; i < imgCount && i < columnCount; i++) {
            // A final copy of i, because the click handler needs this tile's own index.
            final int currentPos = i;
            ImageView imgView = (ImageView) LayoutInflater.from(context).inflate(R.layout.
                    simple_imgview, imageGrid, false);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            // First-row tiles get top and bottom spacing and all tiles get right spacing, but only
            // the first column gets left spacing, so neighbours are one spacing apart, not two.
            // With spacing 4, tile 0 has 4 on every side and tile 1 has 0 on the left and 4 on the
            // right.
            if (currentPos < columnCount) {
                if (currentPos % columnCount == 0) {
                    imgView.setPadding(spacing, spacing, spacing, spacing);
                } else {
                    imgView.setPadding(0, spacing, spacing, spacing);
                }
            } else {
                if (currentPos % columnCount == 0) {
                    imgView.setPadding(spacing, 0, spacing, spacing);
                } else {
                    imgView.setPadding(0, 0, spacing, spacing);
                }
            }
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras carry the full URL list and the tapped index under plain string
                    // keys, so the receiving activity must read these exact names.
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list", imgUrls);
                    intent.putExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", currentPos);
                    context.startActivity(intent);
                }
            });
            imageGrid.addView(imgView, imgLayoutParams);
            // Tiles load a thumbnail URL built for the tile's pixel size, while the viewer
            // receives the full URLs.
            ImageLoader.getInstance().displayImage(Utils.buildThumbnailUrl(imageList.get(i).getUri(), imgSize, imgSize), imgView);
        }
    }


    private int getSpacing() {
        return context.getResources().getDimensionPixelSize(R.dimen.img_grid_spacing);
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_item, viewGroup, false);
        // Passes in the listeners as they are right now; later calls to setListeners do not reach
        // this holder.
        return new MessageViewHolder(v, clickListener, longClickListener);
    }

    public void bindMessage(MessageViewHolder messageViewHolder, int position) {
        // The message and its poster must be non-null, since their fields are read without checks
        // below.
        final MessageVO messageVO = messages.get(position);

        // Message content
        messageViewHolder.content.setText(messageVO.getContent());

        // Message images
        bindImageGrid(messageVO.getImages(), messageViewHolder.imageGrid, columnCount, spacing);

        // Message poster
        messageViewHolder.posterName.setText(messageVO.getPoster().getNickname());
        messageViewHolder.postTime.setText(Utils.formatPostTime(context, messageVO.getPostedDate()));
        ImageInfoVO avatarImageInfoVO = messageVO.getPoster().getAvatar();
        String url = (avatarImageInfoVO == null) ?
                Utils.drawableUri(R.drawable.img_avatar_male_default)
                : Utils.toFullUrl(avatarImageInfoVO.getUri());
        ImageLoader.getInstance().displayImage(url, messageViewHolder.avatar);

        // Forward content
        final String fwMsgId = messageVO.getFwMsgId();
        final MessageVO fwMessageVO = messageVO.getFwMsgVO();
        // The forward block is shown whenever a forwarded id is present, even when the forwarded
        // message itself is missing.
        if (fwMsgId != null) {
            if (fwMessageVO != null) {
                messageViewHolder.forwardPosterName.setText(fwMessageVO.getPoster().getNickname());
                messageViewHolder.forwardContent.setText(fwMessageVO.getContent());

                bindImageGrid(fwMessageVO.getImages(),
                        messageViewHolder.forwardImageGrid,
                        columnCount,
                        spacing);
            } else {//Forward message has been deleted
                messageViewHolder.forwardPosterName.setText("");
                // Passing null collapses the forward grid; the zero column count and spacing are
                // never read because the empty check returns first.
                bindImageGrid(null, messageViewHolder.forwardImageGrid, 0, 0);
                messageViewHolder.forwardContent.setText(context.getString(R.string.text_fwd_msg_deleted));
            }
            // Visibility is set on both branches because rows are recycled and may still show a
            // previous message's forward block.
            messageViewHolder.forwardLayout.setVisibility(View.VISIBLE);
        } else {
            messageViewHolder.forwardLayout.setVisibility(View.GONE);
        }

        // Forward count
        messageViewHolder.forwardCount.setText(String.valueOf(messageVO.getForwardCount()));

        // Comment count
        messageViewHolder.commentCount.setText(String.valueOf(messageVO.getCommentCount()));

        // Like count
        messageViewHolder.likeCount.setText(String.valueOf(messageVO.getLikeCount()));

        // Like
        messageViewHolder.likeCount.setActivated("true".equals(messageVO.getLiked()));

        // Pet circle
        if (!Utils.isEmpty(messageVO.getPetCircle())) {
            // The label is shown and hidden on both branches for the same recycling reason as the
            // forward block.
            messageViewHolder.petCircle.setText(messageVO.getPetCircle());
            messageViewHolder.petCircle.setVisibility(View.VISIBLE);
        } else {
            messageViewHolder.petCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder.
        bindMessage((MessageViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMessageViewHolder(viewGroup, i);
    }

    public interface MessageClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder messageViewHolder);
    }

    public interface MessageLongClickListener {
        /**
         * The returned value tells the framework whether the long press was consumed.
         */
        boolean onItemLongClick(View v, RecyclerView.ViewHolder messageViewHolder);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        private MessageClickListener clickListener;
        private MessageLongClickListener longClickListener;

        BPTextView content;
        GridLayout imageGrid;
        ImageView avatar;
        TextView posterName;
        TextView postTime;
        TextView commentCount;
        TextView likeCount;
        TextView forwardCount;
        LinearLayout forwardLayout;
        TextView forwardContent;
        TextView forwardPosterName;
        GridLayout forwardImageGrid;
        TextView petCircle;
        ImageView extraAction;

        public MessageViewHolder(View v, MessageClickListener clickListener,
                                 MessageLongClickListener longClickListener) {
            super(v);

            this.clickListener = clickListener;
            this.longClickListener = longClickListener;

            // Several of these views get listeners below, so their ids must exist in message_item.
            content = (BPTextView) v.findViewById(R.id.message_text);
            imageGrid = (GridLayout) v.findViewById(R.id.message_img_grid);
            posterName = (TextView) v.findViewById(R.id.txtview_poster_name);
            postTime = (TextView) v.findViewById(R.id.txtview_post_datetime);
            avatar = (ImageView) v.findViewById(R.id.imgview_user_avatar);
            commentCount = (TextView) v.findViewById(R.id.txtview_comment);
            likeCount = (TextView) v.findViewById(R.id.txtview_like);
            forwardCount = (TextView) v.findViewById(R.id.txtview_forward);
            forwardLayout = (LinearLayout) v.findViewById(R.id.fwd_message);
            forwardContent = (TextView) v.findViewById(R.id.fwd_message_text);
            forwardImageGrid = (GridLayout) v.findViewById(R.id.fwd_message_img_grid);
            forwardPosterName = (TextView) v.findViewById(R.id.fwd_txtview_poster_name);
            petCircle = (TextView) v.findViewById(R.id.txtview_pet_circle);
            extraAction = (ImageView) v.findViewById(R.id.imgview_msg_extra_action);

            // The avatar, the name, the forward, comment and like frames, the extra-action icon,
            // the forwarded block and the whole row share one click handler; the caller tells them
            // apart by the view it receives.
            avatar.setOnClickListener(this);
            posterName.setOnClickListener(this);
            v.findViewById(R.id.frame_layout_forward).setOnClickListener(this);
            v.findViewById(R.id.frame_layout_comment).setOnClickListener(this);
            v.findViewById(R.id.frame_layout_like).setOnClickListener(this);
            extraAction.setOnClickListener(this);
            extraAction.setVisibility(View.VISIBLE);
            forwardLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // Only the row as a whole reacts to long presses.
            itemView.setOnLongClickListener(this);

        }

        /**
         * Lets a caller update the like counter, whose text and activated state bindMessage sets
         * from getLikeCount() and from getLiked() being the string "true".
         */
        public TextView getLikeView() {
            return likeCount;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored on a holder that no longer has an adapter position (NO_POSITION is
            // -1).
            if (this.clickListener != null && position > RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, MessageViewHolder.this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // The long press counts as handled only when a listener exists, the holder still has a
            // position and the listener itself returns true; otherwise it falls through to default
            // handling.
            return this.longClickListener != null && position > RecyclerView.NO_POSITION && longClickListener.onItemLongClick(v, MessageViewHolder.this);
        }
    }
}
