/*
 * Binds a list of users to like_item rows in a RecyclerView, showing each avatar, or a default
 * drawable when it is missing, and the nickname. Taps on the avatar, the nickname or the row all
 * reach one LikeClickListener, which receives the tapped view and the holder so it can look up the
 * adapter position. The listener is handed to each holder when the holder is created, so
 * setOnItemClickListener must be called before rows are first laid out; holders created earlier
 * keep the listener they were built with.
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
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;

import java.util.List;

/**
 * Adapter for Like RecyclerView.
 */
public class LikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = getClass().getSimpleName();
    /**
     * The caller's list, read by position; a null list counts as zero items.
     */
    private List<UserVO> users;
    private Context context;
    private LikeClickListener listener;

    public LikeListAdapter(Context context, List<UserVO> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnItemClickListener(LikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LikeViewHolder likeViewHolder = (LikeViewHolder) holder;
        // RecyclerView binds only positions below getItemCount, so the index is within users.
        final UserVO userVO = users.get(position);
        final ImageInfoVO avatar = userVO.getAvatar();

        String url = avatar == null ? Utils.drawableUri(R.drawable.img_avatar_male_default) : Utils.toFullUrl(avatar.getUri());
        ImageLoader.getInstance().displayImage(url, likeViewHolder.avatar);

        likeViewHolder.nickname.setText(userVO.getNickname());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_item, parent, false);
        // The current listener is captured here, so each holder keeps whatever listener was set
        // when it was created.
        return new LikeViewHolder(v, listener);
    }

    public interface LikeClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder likeViewHolder);
    }

    public static class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView nickname;

        private LikeClickListener listener;

        public LikeViewHolder(View v, LikeClickListener listener) {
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
            // NO_POSITION is -1, so taps are dropped on a holder that no longer has an adapter
            // position, such as one being removed.
            if (this.listener != null && position > RecyclerView.NO_POSITION) {
                listener.onItemClick(v, LikeViewHolder.this);
            }
        }
    }
}
