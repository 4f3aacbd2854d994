/*
 * Lists a shop's services with their descriptions and prices for booking. Each price is formatted
 * through the petshop_service_price string resource. Clicks on the description, the price and the
 * appoint button all go to ServicePriceClickListener with the holder, and the caller can tell them
 * apart by view id. Each holder keeps the listener that was current when it was created.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.PetShopSerVO;

import java.util.List;

public class PetShopServicePriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private List<PetShopSerVO> services;
    public PetShopServicePriceAdapter(Context context, List<PetShopSerVO> services) {
        this.context = context;
        this.services = services;
    }
    /**
     * Set through setClickListener before holders are created; while it is null, row clicks are
     * not delivered.
     */
    private ServicePriceClickListener clickListener;
    public void setClickListener(ServicePriceClickListener l){
        this.clickListener = l;
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return services == null ? 0 : services.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ServicePriceViewHolder vh = (ServicePriceViewHolder)holder;
        PetShopSerVO service = services.get(position);
        vh.descView.setText(service.getServiceDesc());
        // The raw service price is put into the format argument of the petshop_service_price
        // string resource.
        vh.priceView.setText(context.getString(R.string.petshop_service_price, service.getServicePrice()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.petshop_service_item, parent, false);
        // The listener is captured here, so setting it after holders exist does not change them.
        return new ServicePriceViewHolder(v, clickListener);
    }
    public static class ServicePriceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ServicePriceClickListener clickListener;
        TextView descView;
        TextView priceView;
        Button appointButton;
        public ServicePriceViewHolder(View v, ServicePriceClickListener listener) {
            super(v);
            clickListener = listener;
            descView = (TextView)v.findViewById(R.id.ps_service_desc);
            priceView = (TextView)v.findViewById(R.id.ps_service_price);
            appointButton = (Button)v.findViewById(R.id.ps_service_appoint);
            descView.setOnClickListener(this);
            priceView.setOnClickListener(this);
            // All three views share one handler; v identifies which one was tapped.
            appointButton.setOnClickListener(this);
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
    /**
     * Make a servicePriceClickListener so the adapter capsule click listener, user of adapter need implement servicePriceClickListener to get call back
     */
    public interface ServicePriceClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder);
    }
}
