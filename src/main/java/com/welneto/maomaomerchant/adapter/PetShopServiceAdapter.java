/*
 * Lists a shop's services as rows showing a description, a price and a category name. The category
 * name is looked up by service type id in a map supplied by the caller. Only each row's delete
 * icon is registered for clicks, and a click is reported to ServiceClickListener with the holder
 * so the caller can find the service by adapter position.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.PetShopSerVO;

import java.util.List;
import java.util.Map;

public class PetShopServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private List<PetShopSerVO> services;
    /**
     * Maps a service type id to its display text. An id missing from the map gives null from get.
     */
    private Map<String, String> serviceTypes;
    public PetShopServiceAdapter(Context context,
                                 List<PetShopSerVO> services,
                                 Map<String, String> serviceTypes) {
        this.context = context;
        this.services = services;
        this.serviceTypes = serviceTypes;
    }
    private ServiceClickListener clickListener;
    public void setClickListener(ServiceClickListener l){
        this.clickListener = l;
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return services == null ? 0 : services.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ServiceViewHolder vh = (ServiceViewHolder)holder;
        final PetShopSerVO service = services.get(position);
        vh.descView.setText(service.getServiceDesc());
        String price = service.getServicePrice();
        // A missing price is shown as "0".
        if (price == null) {
            price = "0";
        }
        vh.priceView.setText(price);
        vh.categoryView.setText(serviceTypes.get(service.getServiceTypeId()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.new_petshop_svc_item, parent, false);
        return new ServiceViewHolder(v, clickListener);
    }
    public static class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ServiceClickListener clickListener;
        TextView descView;
        TextView priceView;
        TextView categoryView;
        ImageView deleteView;
        public ServiceViewHolder(View v, ServiceClickListener listener) {
            super(v);
            clickListener = listener;
            descView = (TextView)v.findViewById(R.id.ps_service_desc);
            priceView = (TextView)v.findViewById(R.id.ps_service_price);
            deleteView = (ImageView) v.findViewById(R.id.imgview_delete);
            // Only the delete icon forwards clicks; taps elsewhere on the row are not reported.
            deleteView.setOnClickListener(this);
            categoryView = (TextView)v.findViewById(R.id.ps_service_category);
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
    }


    public interface ServiceClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder);
    }
}
