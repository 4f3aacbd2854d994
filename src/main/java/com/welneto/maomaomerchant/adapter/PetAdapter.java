/*
 * Binds pets into RecyclerView rows showing an avatar, the adoption date, the breed and type
 * descriptions, and the nickname. When a pet has no avatar, a no-image drawable is loaded instead.
 * A tap or long-press anywhere on a row is passed to PetClickListener together with the holder.
 * Each holder keeps the listener that was set when it was created, so setClickListener needs to
 * come before the rows are built.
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
import com.welneto.maomaomerchant.model.PetVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;

import java.util.List;

public class PetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private List<PetVO> pets;
    public PetAdapter(Context context, List<PetVO> pets) {
        this.context = context;
        this.pets = pets;
    }




    private PetClickListener clickListener;
    public void setClickListener(PetClickListener l){
        this.clickListener = l;
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return pets == null ? 0 : pets.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PetVO pet = pets.get(position);
        final PetViewHolder vh = (PetViewHolder)holder;
        ImageInfoVO avatar = pet.getAvatar();
        // A missing avatar falls back to the bundled no-image drawable; otherwise the relative URI
        // is expanded to a full URL.
        ImageLoader.getInstance().displayImage(avatar == null
                ? Utils.drawableUri(R.drawable.img_no_img_default)
                : Utils.toFullUrl(avatar.getUri()), vh.avatarView);
        // The stored adoption date-time string is parsed and then reformatted to its date part
        // only, as yyyy-MM-dd.
        vh.adoptedDateView.setText(DateUtil.formatDate(DateUtil.parseDateTime(pet.getAdoptedDate()), "yyyy-MM-dd"));
        vh.breedView.setText(pet.getBreed().getDesc());
        vh.nicknameView.setText(pet.getNickname());
        vh.typeView.setText(pet.getType().getDesc());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.pet_item, parent, false);
        return new PetViewHolder(v, clickListener);
    }
    /**
     * The whole row registers this holder for both tap and long-press, so v is always the row
     * view.
     */
    public static class PetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private PetClickListener clickListener;
        TextView nicknameView;
        TextView typeView;
        TextView breedView;
        ImageView avatarView;
        TextView adoptedDateView;
        public PetViewHolder(View v, PetClickListener listener) {
            super(v);
            clickListener = listener;
            nicknameView = (TextView)v.findViewById(R.id.pet_nickname);
            typeView = (TextView)v.findViewById(R.id.pet_type);
            breedView = (TextView)v.findViewById(R.id.pet_breed);
            avatarView = (ImageView)v.findViewById(R.id.imgview_pet_avatar);
            adoptedDateView = (TextView) v.findViewById(R.id.pet_adopted_dt);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // Clicks are dropped when there is no listener or the holder has no adapter position
            // (NO_POSITION, -1).
            if(clickListener != null && position > RecyclerView.NO_POSITION){
                clickListener.onItemClick(v, this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = this.getAdapterPosition();
            // Short-circuit order means the listener is never called when it is null or the
            // position is invalid. The press counts as consumed only when the listener returns
            // true.
            return clickListener != null && position > RecyclerView.NO_POSITION && clickListener.onItemLongClick(v, this);

        }
    }
    /**
     * Make a petClickListener so the adapter capsule click listener, user of adapter need implement petClickListener to get call back
     */
    public interface PetClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder);
        /**
         * Returning true consumes the long-press; returning false leaves it unhandled.
         */
        boolean onItemLongClick(View v, RecyclerView.ViewHolder holder);
    }
}
