/*
 * Binds pet shops into RecyclerView rows. The primary image is chosen from the shop's image list
 * by id and requested as a thumbnail sized to the row. The row also shows the name, with a
 * verified icon when verified, the formatted distance, a verification status label, the average
 * rating and an address built from city, region and street. The thumbnail pixel size is read once
 * from dimension resources in the constructor. Taps on the image or the row go to
 * PetShopClickListener.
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
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.util.Utils;

import java.util.List;

public class PetShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PetShopVO> shops;
    private int imageHeight;
    private int imageWidth;
    public PetShopAdapter(Context context, List<PetShopVO> shops) {
        this.context = context;
        this.shops = shops;
        // Dimension resources converted to whole pixels, later passed to Utils.buildThumbnailUrl
        // so the requested thumbnail matches the image slot.
        imageHeight = this.context.getResources().getDimensionPixelSize(R.dimen.petitem_height);
        imageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.petitem_width);
    }




    private PetShopClickListener clickListener;
    public void setClickListener(PetShopClickListener l){
        this.clickListener = l;
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return shops == null ? 0 : shops.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PetShopViewHolder vh = (PetShopViewHolder)holder;
        PetShopVO shop = shops.get(position);
        String priImgId = shop.getPriImageId();
        List<ImageInfoVO> images = shop.getImages();

        // Stays empty when the primary id is missing, the image list is empty, or no image has
        // that id.
        String primaryImageUrl = "";
        if (!Utils.isEmpty(priImgId) && !Utils.isListEmpty(images)) {
            // The loop does not stop at a match, so if several images share the primary id, the
            // last one wins.
            for (ImageInfoVO image : images) {
                if (priImgId.equals(image.getId())) {
                    primaryImageUrl = image.getUri();
                }
            }
        }

        // With no primary image URL the bundled no-image drawable is shown; otherwise the URL is
        // rewritten into a sized thumbnail URL.
        if (Utils.isEmpty(primaryImageUrl)) {
            ImageLoader.getInstance().displayImage(Utils.drawableUri(R.drawable.img_no_img_default), vh.primaryImageView);
        } else {
            primaryImageUrl = Utils.buildThumbnailUrl(primaryImageUrl, imageWidth, imageHeight);
            ImageLoader.getInstance().displayImage(primaryImageUrl, vh.primaryImageView);
        }

        //petShop name
        if ("true".equals(shop.getVerified())) {
            // Only the exact value "true" adds the verified icon after the name, as an image span.
            vh.nameView.setText(Utils.appendImageSpan(context, shop.getName(), R.drawable.ic_verified));
        } else {
            vh.nameView.setText(shop.getName());
        }

        //petShop distance
        vh.distanceView.setText(Utils.formatDistance(context, shop.getDistance()));

        //petShop verify status
        String verifiedStatus = shop.getVerified();
        // The value "true" maps to verified and "verifying" to verifying; anything else, null
        // included, maps to unverified.
        String statusStr = "true".equals(verifiedStatus)
                ? context.getString(R.string.petshop_status_verified)
                : "verifying".equals(verifiedStatus)
                ? context.getString(R.string.petshop_status_verifying)
                : context.getString(R.string.petshop_status_unverified);
        vh.statusView.setText(statusStr);

        //petshop avg rating
        vh.ratingBar.setRating(shop.getAvgRating());



        //petShop addr
        String addrStr = "";
        String city = shop.getCity();
        String region = shop.getRegion();
        String street = shop.getStreet();
        // Null parts are skipped and the rest are joined with no separator. For example, city "A",
        // region null and street "B" gives "AB".
        addrStr += city == null ? "" : city;
        addrStr += region == null ? "" : region;
        addrStr += street == null ? "" : street;
        vh.addrView.setText(addrStr);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.petshop_item, parent, false);
        return new PetShopViewHolder(v, clickListener);
    }
    public static class PetShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PetShopClickListener clickListener;
        ImageView primaryImageView;
        TextView nameView;
        TextView distanceView;
        TextView statusView;
        RatingBar ratingBar;
        TextView addrView;
        public PetShopViewHolder(View v, PetShopClickListener listener) {
            super(v);
            clickListener = listener;
            primaryImageView = (ImageView)v.findViewById(R.id.imgview_petshop_primary_img);
            nameView = (TextView)v.findViewById(R.id.petshop_name);
            distanceView = (TextView)v.findViewById(R.id.petshop_distance);
            statusView = (TextView)v.findViewById(R.id.petshop_status);
            ratingBar = (RatingBar)v.findViewById(R.id.petshop_avg_rating);
            addrView = (TextView)v.findViewById(R.id.petshop_addr);
            // The image and the whole row share one handler, so the caller can tell them apart by
            // the view passed.
            primaryImageView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            if(clickListener != null && position > RecyclerView.NO_POSITION){
                clickListener.onItemClick(v, this);
            }
        }
    }
    /**
     * Make a petShopClickListener so the adapter capsule click listener, user of adapter need implement petShopClickListener to get call back
     */
    public interface PetShopClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder);
    }
}
