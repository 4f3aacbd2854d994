/*
 * Shows a mixed list of messages, users and comments in one RecyclerView and picks each row's view
 * type from the item's class. Users get like_item rows with an avatar and a nickname; messages and
 * comments both use comment_item rows, filled with the poster's or commenter's avatar, name,
 * formatted time and text. Every holder is created with the current MixedClickListener, and taps
 * on the avatar, the name or the row reach it with the tapped view and the holder, so
 * setOnItemClickListener must come before rows are created.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.model.MsgCommentVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPTextView;

import java.util.List;

public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; RecyclerView needs them only to be distinct from one another.
     */
    private static final int TYPE_COMMENT = 401;
    private static final int TYPE_MESSAGE = 402;
    private static final int TYPE_USER = 403;

    private final String logTag = getClass().getSimpleName();
    private Context context;
    /**
     * A raw list in which each element must be a MessageVO, a UserVO or a MsgCommentVO, since
     * every other class is treated as a comment.
     */
    private List items;
    private MixedClickListener listener;

    public MixedListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(MixedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a MessageVO nor a UserVO falls through to the comment type and
        // is cast to MsgCommentVO when bound.
        if (items.get(position) instanceof MessageVO) {
            return TYPE_MESSAGE;
        } else if (items.get(position) instanceof UserVO) {
            return TYPE_USER;
        } else {
            return TYPE_COMMENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_COMMENT:
                final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                final MsgCommentVO msgCommentVO = (MsgCommentVO) items.get(position);

                ImageInfoVO avatar = msgCommentVO.getCommenter().getAvatar();
                // A missing avatar falls back to the default avatar drawable; the message and user
                // branches below apply the same rule.
                String url = avatar == null ? Utils.drawableUri(R.drawable.img_avatar_male_default) : Utils.toFullUrl(avatar.getUri());
                ImageLoader.getInstance().displayImage(url, commentViewHolder.avatar);

                commentViewHolder.posterName.setText(msgCommentVO.getCommenter().getNickname());
                // Comments show their comment date; messages below show their posted date.
                commentViewHolder.postTime.setText(Utils.formatPostTime(context, msgCommentVO.getCommentDate()));
                commentViewHolder.content.setText(msgCommentVO.getContent());
                break;
            case TYPE_MESSAGE:
                // Messages are bound into a CommentViewHolder because onCreateViewHolder builds
                // comment_item rows for the message type as well.
                final CommentViewHolder messageViewHolder = (CommentViewHolder) holder;
                final MessageVO messageVO = (MessageVO) items.get(position);

                ImageInfoVO posterAvatar = messageVO.getPoster().getAvatar();
                String posterAvatarUrl = posterAvatar == null ? Utils.drawableUri(R.drawable.img_avatar_male_default) : Utils.toFullUrl(posterAvatar.getUri());
                ImageLoader.getInstance().displayImage(posterAvatarUrl, messageViewHolder.avatar);

                messageViewHolder.posterName.setText(messageVO.getPoster().getNickname());
                messageViewHolder.postTime.setText(Utils.formatPostTime(context, messageVO.getPostedDate()));
                messageViewHolder.content.setText(messageVO.getContent());
                break;
            case TYPE_USER:
                final UserViewHolder userViewHolder = (UserViewHolder) holder;
                final UserVO userVO = (UserVO) items.get(position);
                ImageInfoVO imageInfoVO = userVO.getAvatar();
                String userAvatarUrl = imageInfoVO == null ? Utils.drawableUri(R.drawable.img_avatar_male_default) : Utils.toFullUrl(imageInfoVO.getUri());
                ImageLoader.getInstance().displayImage(userAvatarUrl, userViewHolder.avatar);

                userViewHolder.nickname.setText(userVO.getNickname());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        switch (viewType) {
            case TYPE_USER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_item, parent, false);
                viewHolder = new UserViewHolder(v, listener);
                break;
            case TYPE_COMMENT:
            // TYPE_MESSAGE has no case of its own and lands on this default, which is why message
            // rows are CommentViewHolders.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
                viewHolder = new CommentViewHolder(v, listener);
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for like_item rows; it reads the same view ids as LikeListAdapter's holder.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView nickname;
        private MixedClickListener listener;

        public UserViewHolder(View v, MixedClickListener listener) {
            super(v);

            this.listener = listener;

            avatar = (ImageView) v.findViewById(R.id.imgview_user_avatar);
            nickname = (TextView) v.findViewById(R.id.txtview_poster_name);

            avatar.setOnClickListener(this);
            nickname.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored on a holder that has no adapter position, such as one being
            // removed.
            if (this.listener != null && position > RecyclerView.NO_POSITION) {
                listener.onItemClick(v, UserViewHolder.this);
            }
        }

    }

    public interface MixedClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder);
    }

    /**
     * Holder for comment_item rows, used for both comments and messages.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView posterName;
        BPTextView content;
        TextView postTime;

        private MixedClickListener listener;

        public CommentViewHolder(View v, MixedClickListener listener) {
            super(v);

            this.listener = listener;

            avatar = (ImageView) v.findViewById(R.id.imgview_user_avatar);
            content = (BPTextView) v.findViewById(R.id.txtview_comment_content);
            posterName = (TextView) v.findViewById(R.id.txtview_poster_name);
            postTime = (TextView) v.findViewById(R.id.txtview_post_datetime);

            // Only the avatar, the name and the row are clickable; the content text gets no
            // listener here.
            avatar.setOnClickListener(this);
            posterName.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (this.listener != null && position > RecyclerView.NO_POSITION) {
                listener.onItemClick(v, CommentViewHolder.this);
            }
        }
    }
}
