package com.welneto.maomaomerchant.common.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class MultiImgPickerActivity extends BaseAppCompatActivity
        implements AdapterView.OnItemClickListener{

    /**
     * Set only when the MediaStore query returns a cursor; the done action reads the selection
     * from it.
     */
    private ImagePickerAdapter adapter;

    /**
     * Binds each URI to a square thumbnail with a checkbox and owns the selection state. The
     * checkboxes change only through the touch listener set in getView.
     */
    private static class ImagePickerAdapter extends ArrayAdapter<String> {

        private final Context context;
        private final int layoutResId;
        /**
         * The number of images the caller already has; it counts against totalLimit together with
         * the current selection.
         */
        private final int existingCount;
        private final int totalLimit;
        private RelativeLayout.LayoutParams itemLayoutParams;
        /**
         * Checked flag per adapter position. Absent positions read as false, so every item starts
         * unchecked.
         */
        private SparseBooleanArray checkedStates;

        public ImagePickerAdapter(Context context, int resource, List<String> objects,
                                  int existingImgCount, int totalImgLimit) {
            super(context, resource, objects);
            this.context = context;
            checkedStates = new SparseBooleanArray();
            layoutResId = resource;
            // Computed once, at construction, from the display size at that moment.
            initItemLayoutParams();
            this.existingCount = existingImgCount;
            this.totalLimit = totalImgLimit;
        }

        private void initItemLayoutParams() {
            //the layout params depends on the display width
            // all gaps (between all images) and the horizontal paddings are excluded

            int leftSpacing = (int) context.getResources().getDimension(R.dimen.img_grid_spacing);
            int colNum = context.getResources().getInteger(R.integer.candidate_gridview_col_nums);
            int paddingLeft = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            int paddingRight = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);

            WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            winMgr.getDefaultDisplay().getSize(size);
            // Example: display width 1080, margins of 48 each, spacing 8 and 3 columns give (1080
            // - 96 - 16) / 3 = 322, with integer division dropping the remainder. The same value
            // is used for the height, so cells are square.
            int itemWidth = (size.x - paddingLeft - paddingRight - leftSpacing * (colNum - 1)) / colNum;

            itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        }

        public ArrayList<String> getSelectedItems(){
            ArrayList<String> selectedItems = new ArrayList<>();
            // Scans positions in order, so the result lists images in grid order, not in the order
            // they were checked.
            for(int i = 0; i < getCount(); ++i){
                if(checkedStates.get(i)){
                    selectedItems.add(getItem(i));
                }
            }

            return selectedItems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view property below is set again for this position
            // rather than only when the view is inflated.
            if(convertView == null){
                convertView= LayoutInflater.from(this.context).inflate(layoutResId, parent, false);
            }
            CheckBox checkbox = ViewCache.findCachedView(convertView, R.id.checkbox_img_chooser);
            final ImageView imgView = ViewCache.findCachedView(convertView, R.id.imgview_candidate_img);
            imgView.setLayoutParams(itemLayoutParams);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(getItem(position), imgView);
            // Restores this position's state, because a recycled checkbox still shows the previous
            // item's state.
            checkbox.setChecked(checkedStates.get(position));


            // A new listener is set on each bind so that it captures the current position.
            checkbox.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getActionMasked()){
                        case MotionEvent.ACTION_UP:
                            CheckBox checkBox = (CheckBox) view;
                            if (checkBox.isChecked()){
                                checkBox.setChecked(false);
                                checkedStates.put(position, false);
                            } else {
                                // Example: existingCount 7, totalLimit 9 and 2 already checked
                                // give 9 >= 9, so the toast appears and the box stays unchecked.
                                // Unchecking is never blocked.
                                if((existingCount + getSelectedItems().size()) >= totalLimit){
                                    Toast.makeText(context,
                                            context.getString(R.string.max_img_pick_limit, totalLimit),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    checkBox.setChecked(true);
                                    checkedStates.put(position, true);
                                }
                            }
                            break;
                    }

                    // Returning true consumes every touch event, so the CheckBox never toggles
                    // itself; its state changes only through the ACTION_UP branch above.
                    return true;
                }
            });

            return convertView;
        }
    }

    private List<String> imageUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_img_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        imageUris = new ArrayList<>();

        int alreadyHavingNum = getIntent().getIntExtra("com.welneto.maomaomerchant.extra_existing_img_count", 0);
        int presetTotalImgLimit = getIntent().getIntExtra("com.welneto.maomaomerchant.extra_total_img_limit", -1);
        // A missing, zero or negative limit means no cap.
        int totalLimit = (presetTotalImgLimit > 0) ? presetTotalImgLimit : Integer.MAX_VALUE;

        String[] queriedColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Sorts by capture time, descending, so the newest images come first.
        String queryPara = MediaStore.Images.Media.DATE_TAKEN + " desc";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                queriedColumns,
                null,
                null,
                queryPara);
        // A null cursor means the query could not run, so the activity closes without building the
        // grid.
        if(cursor == null){
            Toast.makeText(this, R.string.error_retrieving_images, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            for(int i = 0; i < cursor.getCount(); ++i){
                cursor.moveToPosition(i);
                int imgDataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imageUris.add("file://" + cursor.getString(imgDataIdx));
            }
            cursor.close();

            adapter = new ImagePickerAdapter(this, R.layout.simple_imgview_with_checkbox,
                    imageUris, alreadyHavingNum, totalLimit);
            GridView gridView = (GridView) findViewById(R.id.candidate_img_gridview);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multi_img_picker, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Reached for taps outside the checkbox, since the checkbox consumes its own touches. The
        // viewer receives a one-element list.
        Intent intent = new Intent(this, ImageViewerActivity.class);
        ArrayList<String> imgUris = new ArrayList<>();
        imgUris.add(imageUris.get(position));
        intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list", imgUris);

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_pick_img_done:
                Intent intent = new Intent();
                // Selected URIs go back in grid order; an empty list is returned when nothing is
                // checked.
                intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_picked_img_list",
                        adapter.getSelectedItems());
                setResult(RESULT_OK, intent);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
