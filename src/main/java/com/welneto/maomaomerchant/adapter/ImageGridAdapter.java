/*
 * Shows image URIs in square grid tiles, each loaded by the Universal Image Loader and carrying a
 * delete icon. The tile size is computed once in the constructor from the display width, and every
 * tile shares the same LayoutParams instance. Tapping delete first reports the URI and position to
 * an optional listener and then removes that item from the adapter.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welneto.maomaomerchant.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Image grid adapter whose items carry a delete button.
 */
public class ImageGridAdapter extends ArrayAdapter<String> {

    private final Context context;

    private final int itemLayoutResId;

    private ViewGroup.LayoutParams itemLayoutParams;

    private OnImageDeleteListener listener;

    public ImageGridAdapter(Context context, int resource, List<String> data) {
        super(context, resource, data);
        this.context = context;
        this.itemLayoutResId = resource;

        initLayoutParams();
    }

    /**
     * The side length is the display width minus both margins and the gaps between columns,
     * divided by the column count with integer division. For example, a width of 1080, margins of
     * 32 each, 3 columns and a spacing of 8 give (1080 - 64 - 16) / 3 = 333. Width and height are
     * equal, so tiles are square.
     */
    private void initLayoutParams() {
        int gridHorizontalSpacing = (int) context.getResources().getDimension(R.dimen.img_grid_spacing);
        int nColumns = context.getResources().getInteger(R.integer.grid_col_nums);
        int paddingLeft = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        int paddingRight = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();

        display.getSize(outSize);

        // nColumns must be positive, or this division fails.
        int itemLayoutHeight = (outSize.x - paddingLeft - paddingRight -
                (nColumns - 1) * gridHorizontalSpacing) / nColumns;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemLayoutHeight, itemLayoutHeight);
    }

    public void setListener(OnImageDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView;
        final ImageView imgDelete, imgPicked;

        // 如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            // 根据自定义的 listview item的布局加载布局
            itemView = LayoutInflater.from(context)
                    .inflate(itemLayoutResId, null);
        } else {
            itemView = convertView;
        }

        imgDelete = ViewCache.findCachedView(itemView, R.id.imgview_delete);
        imgPicked = ViewCache.findCachedView(itemView, R.id.imgview_picked_img);

        imgPicked.setLayoutParams(itemLayoutParams); // Set layoutparams dynamically
        imgPicked.setScaleType(ImageView.ScaleType.FIT_XY);

        // Load the picked image into the view
        ImageLoader.getInstance().displayImage(getItem(position), imgPicked);

        // The listener sees the item before it is removed. remove(Object) drops the first equal
        // URI, and ArrayAdapter then notifies the view by default.
        imgDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageDeleted(imgPicked, getItem(position), position);
                }

                remove(getItem(position));
            }
        });

        return itemView;
    }

    public interface OnImageDeleteListener {
        void onImageDeleted(ImageView view, String uri, int position);
    }
}
