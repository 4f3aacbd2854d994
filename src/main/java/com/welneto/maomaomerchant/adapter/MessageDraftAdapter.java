/*
 * Lists saved message drafts. Each row shows the first attached image when its URI is non-empty, a
 * type label taken from the first character of the message id, the creation time reformatted from
 * "yyyyMMdd HH:mm:ss.SSS" to "M-dd HH:mm", and the content text. A send button passes the row's
 * message to an optional listener. Every view is set again on each bind, because rows are
 * recycled.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists message drafts, each with a send button.
 */
public class MessageDraftAdapter extends ArrayAdapter<MessageVO> {

    private final String TAG = this.getClass().getSimpleName();
    private final int layoutResId;
    OnSendClickListener listener;

    public MessageDraftAdapter(Context context, int layoutResourceId, List<MessageVO> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
    }

    public void setListener(OnSendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessageVO message = getItem(position);
        final Context context = getContext();
        LinearLayout itemLayout;

        if (convertView == null) {
            // Inflate the item layout
            itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(layoutResId, null);
        } else {
            itemLayout = (LinearLayout) convertView;
        }

        // Visibility is set in every branch, so that a recycled row never keeps an image from
        // another draft.
        ImageView imgView = (ImageView) itemLayout.findViewById(R.id.msg_fist_img);
        List<ImageInfoVO> images = message.getImages();
        if (images != null && images.size() > 0) {
            String imgUri = images.get(0).getUri();
            if (!Utils.isEmpty(imgUri)) {
                imgView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imgUri, imgView);
            } else {
                imgView.setVisibility(View.GONE);
            }
        } else {
            imgView.setVisibility(View.GONE);
        }

        // Set new message type
        TextView txtView = (TextView) itemLayout.findViewById(R.id.txtview_new_msg_type);
        int typeDesc = R.string.draft_type_normal;
        // getId() must be non-null and at least one character long, or substring throws.
        String draftType = message.getId().substring(0, 1);
        // An id starting with "F" is labelled as a forward, one starting with "C" as a comment,
        // and any other as a normal draft.
        typeDesc = "F".equals(draftType) ? R.string.draft_type_forward : "C".equals(draftType)
                ? R.string.draft_type_comment : typeDesc;
        txtView.setText(context.getString(typeDesc));

        // Set draft time
        txtView = (TextView) itemLayout.findViewById(R.id.txtview_draft_dt);
        // getCreateDate must match the parse pattern exactly. The output keeps month, day and time
        // to the minute.
        String messageDt = DateUtil.formatDate(DateUtil.parseDate(message.getCreateDate(), "yyyyMMdd HH:mm:ss.SSS"), "M-dd HH:mm");
        txtView.setText(messageDt);

        txtView = (TextView) itemLayout.findViewById(R.id.thumb_message_text);
        String msgContent = message.getContent();
        // Empty content clears the text a recycled row may still show.
        if (!Utils.isEmpty(msgContent)) {
            txtView.setText(msgContent);
        } else {
            txtView.setText("");
        }

        // Set onclick listener for send button
        if (listener != null) {
            Button sendButton = (Button) itemLayout.findViewById(R.id.btn_send);
            // Captures this row's message, so each button sends its own draft.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSendClicked(message, view);
                }
            });
        }

        // Hidden in every draft row.
        itemLayout.findViewById(R.id.txtview_orig_poster).setVisibility(View.GONE);

        return itemLayout;
    }

    public interface OnSendClickListener {
        void onSendClicked(MessageVO message, View view);
    }
}
