/*
 * Binds UserVO records into card views for a RecyclerView. The avatar loads through ImageLoader,
 * with a default drawable when the user has none. Follows, fans, nickname and description come
 * from each row's user. Post and pet counts come from the currentUser given at construction. The
 * follow button is shown only for users other than the one signed in through MaoMaoApplication.
 * Clicks on the counts and the follow button reach OnItemClickListener with the view and the
 * holder. The listener is handed to each holder when it is created, so setListener must be called
 * before holders exist for them to pick it up.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;

import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();

    public static interface OnItemClickListener {
        public void onItemClick(View view, RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Captured by each holder in onCreateViewHolder; changing it later does not reach holders
     * already created.
     */
    private OnItemClickListener listener;
    private Context context;
    private List<UserVO> users;
    private UserVO currentUser;

    public UserInfoAdapter(Context context, List<UserVO> users, UserVO currentUser) {
        this.context = context;
        this.users = users;
        this.currentUser = currentUser;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates UserInfoViewHolder.
        UserInfoViewHolder userInfoViewHolder = (UserInfoViewHolder) viewHolder;

        UserVO user = users.get(position);

        ImageLoader.getInstance().displayImage(
                user.getAvatar() == null ? Utils.drawableUri(R.drawable.img_avatar_male_default) :
                        Utils.toFullUrl(user.getAvatar().getUri()), userInfoViewHolder.avatarView);
        // Posts and pets show currentUser's counts on every row, not the row user's.
        userInfoViewHolder.postsView.setText(context.getString(R.string.user_info_posts, currentUser.getMessageCount()));
        userInfoViewHolder.petsView.setText(context.getString(R.string.user_info_pets, currentUser.getPetCount()));
        userInfoViewHolder.followsView.setText(context.getString(R.string.user_info_follows, user.getFollowCount()));
        userInfoViewHolder.fansView.setText(context.getString(R.string.user_info_fans, user.getFansCount()));
        userInfoViewHolder.nickNameView.setText(user.getNickname());
        userInfoViewHolder.descView.setText(user.getDesc());

        UserVO signedInUser = MaoMaoApplication.getInstance().getUserVO();
        // With no signed-in user the id is null, equals returns false, and the button is shown.
        // user.getId() must be non-null.
        String signedInUserId = signedInUser == null ? null : signedInUser.getId();
        // The button is shown for other users and hidden on the signed-in user's own card, so a
        // recycled holder does not keep the visibility it had before.
        if (!user.getId().equals(signedInUserId)) {// 非当前用户
            userInfoViewHolder.followButton.setVisibility(View.VISIBLE);
            // The selected state marks an existing follow; it is true only when getIsFollowed is
            // exactly the string "true".
            userInfoViewHolder.followButton.setSelected("true".equals(user.getIsFollowed()));
        } else {
            userInfoViewHolder.followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_info_cardview, viewGroup, false);
        return new UserInfoViewHolder(view, listener);
    }

    public static class UserInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener clickListener;
        TextView postsView;
        TextView followsView;
        TextView petsView;
        TextView fansView;
        ImageView avatarView;
        TextView nickNameView;
        TextView descView;
        ImageButton followButton;

        public UserInfoViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            postsView = (TextView) itemView.findViewById(R.id.txtview_user_info_posts);
            followsView = (TextView) itemView.findViewById(R.id.txtview_user_info_follows);
            petsView = (TextView) itemView.findViewById(R.id.txtview_user_info_pets);
            fansView = (TextView) itemView.findViewById(R.id.txtview_user_info_fans);

            avatarView = (ImageView) itemView.findViewById(R.id.imgview_user_avatar);
            nickNameView = (TextView) itemView.findViewById(R.id.txtview_user_nick_name);
            descView = (TextView) itemView.findViewById(R.id.txtview_user_desc);

            followButton = (ImageButton) itemView.findViewById(R.id.btn_follow);

            postsView.setOnClickListener(this);
            followsView.setOnClickListener(this);
            fansView.setOnClickListener(this);
            petsView.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is -1, so clicks on a holder no longer bound to an adapter position are
            // ignored.
            if (clickListener != null && position > RecyclerView.NO_POSITION) {
                clickListener.onItemClick(view, this);
            }
        }
    }
}
