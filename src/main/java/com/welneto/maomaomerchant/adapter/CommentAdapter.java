/*
 * Binds a list of shop comments into RecyclerView rows, each with the poster's avatar, nickname,
 * formatted post time, text and rating. Below that, each row holds a nested list of sub-comment
 * views. The views are reused, inflated or trimmed inside the row's container so their count
 * matches that comment's sub-comments. Each holder takes the listener that is set when it is
 * created, so setClickListener has to be called before rows are built. Clicks on the avatar, name,
 * main container and every sub-comment view all go through the holder's onClick to
 * CommentClickListener, and the caller tells them apart by the view passed.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopCommentVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPTextView;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private List<PetShopCommentVO> comments;
    public CommentAdapter(Context context, List<PetShopCommentVO> comments) {
        this.context = context;
        this.comments = comments;
    }




    /**
     * Copied into each holder by onCreateViewHolder, so replacing it later does not reach holders
     * that already exist.
     */
    private CommentClickListener clickListener;
    public void setClickListener(CommentClickListener l){
        this.clickListener = l;
    }
    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return comments == null ? 0 : comments.size();
    }

    /**
     * All comment rows use the same view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 401;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns CommentViewHolder.
        final CommentViewHolder vh = (CommentViewHolder)holder;
        final PetShopCommentVO comment = comments.get(position);
        // With no avatar the bundled default drawable URI is loaded; otherwise the stored URI is
        // expanded with Utils.toFullUrl before loading.
        ImageInfoVO avatar = comment.getUser().getAvatar();
        ImageLoader.getInstance().displayImage(avatar == null
                ? Utils.drawableUri(R.drawable.img_avatar_male_default)
                : Utils.toFullUrl(avatar.getUri()), vh.avatarView);
        vh.posterNameView.setText(comment.getUser().getNickname());
        vh.postDateTimeView.setText(Utils.formatPostTime(context, comment.getCommentDate()));
        vh.contentView.setText(comment.getContent());
        vh.ratingBar.setRating(comment.getRating());

        /* sub comment starts */
        List<PetShopCommentVO> subComments = comment.getSubComments();
        if (subComments != null && subComments.size() > 0) {
            for (int i = 0; i < subComments.size(); i++) {

                // Child views left from an earlier bind of this recycled row are reused by index,
                // and only missing positions are inflated. For example, a row that showed three
                // sub-comments and now has two reuses children 0 and 1, and the third is removed
                // below.
                View child = vh.subCommentContainer.getChildAt(i);
                if (child != null) {
                } else {
                    child = LayoutInflater.from(context).inflate(R.layout.sub_comment_item, vh.subCommentContainer, false);
                    vh.subCommentContainer.addView(child);
                    // The listener is attached only when the child is first created; reused
                    // children keep it. The captured vh is the holder that owns this container, so
                    // it stays correct when the row is rebound.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vh.onClick(v);
                        }
                    });
                }

                TextView txtViewCommenterName = (TextView)child.findViewById(R.id.txtview_sub_cmt_commenter_name);
                txtViewCommenterName.setText(subComments.get(i).getUser().getNickname());

                BPTextView txtViewContent = (BPTextView)child.findViewById(R.id.txtview_sub_cmt_content);
                txtViewContent.setText(subComments.get(i).getContent());

                // The owner badge shows only when the sub-comment's author is the signed-in user
                // and Utils.isPetShopOwner() holds. Otherwise it is set to GONE, which also resets
                // a badge left on a reused child.
                if (Utils.isSameUser(MaoMaoApplication.getInstance().getUserVO(), subComments.get(i).getUser()) && Utils.isPetShopOwner()) {
                    child.findViewById(R.id.txtview_petshop_owner_indicator).setVisibility(View.VISIBLE);
                } else {
                    child.findViewById(R.id.txtview_petshop_owner_indicator).setVisibility(View.GONE);
                }
            }

            // Extra children from a longer earlier bind are dropped. With 5 children and 2
            // sub-comments, removeViews(2, 3) removes indices 2 to 4.
            if (vh.subCommentContainer.getChildCount() > subComments.size()) {
                vh.subCommentContainer.removeViews(subComments.size(), vh.subCommentContainer.getChildCount() - subComments.size());
            }
            vh.subCommentContainer.setVisibility(View.VISIBLE);
        } else {
            // With no sub-comments the container is emptied; its visibility is left as it was.
            vh.subCommentContainer.removeAllViews();
        }
        /* sub comment ends */
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);

        // The listener is passed in here, which is why it must be set before the RecyclerView
        // creates holders.
        return new CommentViewHolder(v, clickListener);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private CommentClickListener clickListener;
        ImageView avatarView;
        BPTextView contentView;
        TextView posterNameView;
        TextView postDateTimeView;
        RatingBar ratingBar;
        ViewGroup subCommentContainer;
        public CommentViewHolder(View v, CommentClickListener listener) {
            super(v);
            clickListener = listener;
            avatarView = (ImageView)v.findViewById(R.id.imgview_user_avatar);
            contentView = (BPTextView)v.findViewById(R.id.txtview_comment_content);
            posterNameView = (TextView)v.findViewById(R.id.txtview_poster_name);
            postDateTimeView = (TextView)v.findViewById(R.id.txtview_post_datetime);
            ratingBar = (RatingBar)v.findViewById(R.id.petshop_rating);
            subCommentContainer = (ViewGroup)v.findViewById(R.id.sub_comment_container);
            avatarView.setOnClickListener(this);
            posterNameView.setOnClickListener(this);
            v.findViewById(R.id.main_comment_container).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is not
            // bound to an adapter item, for example during a pending removal, and such clicks are
            // dropped.
            if(clickListener != null && position > RecyclerView.NO_POSITION){
                clickListener.onItemClick(v, this);
            }
        }
    }
    /**
     * Make a commentClickListener so the adapter capsule click listener, user of adapter need implement commentClickListener to get call back
     */
    public interface CommentClickListener {
        /**
         * The holder is passed so the callback can read getAdapterPosition and find the comment in
         * the caller's list.
         */
        void onItemClick(View v, RecyclerView.ViewHolder holder);
    }
}
