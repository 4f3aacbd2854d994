/*
 * Binds service orders into RecyclerView rows. Each row shows the order number, the pet's avatar,
 * a localized status, the service description and price, the arrival time, and confirm and cancel
 * action views. The order status decides both the status text and which action views appear, and
 * which label the confirm view carries. Every field is set again on each bind, so a recycled row
 * does not show the previous order. Taps on confirm, cancel and the row itself go to
 * OrderClickListener, which tells them apart by view.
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
import com.welneto.maomaomerchant.model.PetShopSerVO;
import com.welneto.maomaomerchant.model.PetVO;
import com.welneto.maomaomerchant.model.ServiceOrderVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;

import java.util.Date;
import java.util.List;

public class ServiceOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();
    private List<ServiceOrderVO> orders;
    private Context context;
    public ServiceOrderAdapter(Context context, List<ServiceOrderVO> orders) {
        this.orders = orders;
        this.context = context;
    }

    private OrderClickListener clickListener;
    public void setClickListener(OrderClickListener l){
        this.clickListener = l;
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final OrderViewHolder vh = (OrderViewHolder)holder;
        final ServiceOrderVO order = orders.get(position);
        // The order number is put into the order_num_text format string.
        vh.orderNumView.setText(context.getString(R.string.order_num_text, order.getBaseorder().getOrderNumber()));
        PetVO pet = order.getPet();
        // An order with no pet, or a pet with no avatar, leaves this null, and the default avatar
        // drawable is shown.
        ImageInfoVO avatar = null;
        if (pet != null) {
            avatar = pet.getAvatar();
        }
        ImageLoader.getInstance().displayImage(avatar == null
                ? Utils.drawableUri(R.drawable.img_avatar_male_default)
                : Utils.toFullUrl(avatar.getUri()), vh.petImageView);
        String status = order.getBaseorder().getOrderStatus();
        // Known status values map to their localized labels. An unrecognised or null status sets
        // no text, so the view keeps whatever it showed before.
        if ("draft".equals(status)) {
            vh.statusView.setText(context.getString(R.string.order_status_text,
                    context.getString(R.string.order_status_draft)));
        } else if ("submitted".equals(status)) {
            vh.statusView.setText(context.getString(R.string.order_status_text,
                    context.getString(R.string.order_status_submitted)));
        } else if ("confirmed".equals(status)) {
            vh.statusView.setText(context.getString(R.string.order_status_text,
                    context.getString(R.string.order_status_confirmed)));
        } else if ("completed".equals(status)) {
            vh.statusView.setText(context.getString(R.string.order_status_text,
                    context.getString(R.string.order_status_completed)));
        } else if ("cancelled".equals(status)) {
            vh.statusView.setText(context.getString(R.string.order_status_text,
                    context.getString(R.string.order_status_cancelled)));
        } else if ("timeout".equals(status)) {
            vh.statusView.setText(context.getString(R.string.order_status_text,
                    context.getString(R.string.order_status_timeout)));
        }
        // Terminal and draft orders hide both action buttons; a recycled row gets them back, with
        // the confirm label, before that.
        vh.confirmButton.setVisibility(View.VISIBLE);
        vh.cancelButton.setVisibility(View.VISIBLE);
        vh.confirmButton.setText(context.getString(R.string.btn_text_confirm));
        // Submitted orders keep both buttons with the confirm label. Cancelled, completed, timeout
        // and draft orders hide both buttons.
        if ("cancelled".equals(status) || "completed".equals(status) || "timeout".equals(status) || "draft".equals(status)) {
            vh.confirmButton.setVisibility(View.GONE);
            vh.cancelButton.setVisibility(View.GONE);
        } else if ("confirmed".equals(status)) {
            // For a confirmed order the confirm button is relabelled as the complete action.
            vh.confirmButton.setText(context.getString(R.string.btn_text_complete));
        }
        PetShopSerVO service = order.getPsService();
        // Without a service, the category and price views are cleared, so a recycled row does not
        // keep the previous order's.
        if (service != null) {
            vh.serviceCategoryView.setText(context.getString(R.string.service_type_text, service.getServiceDesc()));
            vh.totalPriceView.setText(context.getString(R.string.total_price_text, service.getServicePrice()));
        } else {
            vh.serviceCategoryView.setText("");
            vh.totalPriceView.setText("");
        }
        // The order's start date string is parsed and shown as "M-dd HH:mm": month without a
        // leading zero, day, and 24-hour time.
        Date startDate = DateUtil.parseDateTime(order.getBaseorder().getStartDate());
        String startDateStr = DateUtil.formatDate(startDate, "M-dd HH:mm");
        vh.arrivalTimeView.setText(context.getString(R.string.arrival_time_text, startDateStr));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.order_item, parent, false);
        return new OrderViewHolder(v, clickListener);
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private OrderClickListener clickListener;
        TextView orderNumView;
        ImageView petImageView;
        TextView serviceCategoryView;
        TextView totalPriceView;
        TextView arrivalTimeView;
        TextView statusView;
        TextView confirmButton;
        TextView cancelButton;

        public OrderViewHolder(View v, OrderClickListener listener) {
            super(v);
            clickListener = listener;
            orderNumView = (TextView)v.findViewById(R.id.order_num);
            petImageView = (ImageView)v.findViewById(R.id.imgview_pet_img);
            serviceCategoryView = (TextView)v.findViewById(R.id.service_category);
            totalPriceView = (TextView)v.findViewById(R.id.total_price);
            arrivalTimeView = (TextView)v.findViewById(R.id.arrival_time);
            statusView = (TextView)v.findViewById(R.id.current_status);
            // The action buttons are plain TextViews. They and the row share this holder's click
            // handler, so the caller identifies the action from v.
            confirmButton = (TextView)v.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(this);
            cancelButton = (TextView)v.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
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

    public interface OrderClickListener{
        /**
         * Receives the tapped view and its holder; the holder's adapter position indexes the
         * caller's order list.
         */
        void onItemClick(View v, RecyclerView.ViewHolder holder);
    }
}
