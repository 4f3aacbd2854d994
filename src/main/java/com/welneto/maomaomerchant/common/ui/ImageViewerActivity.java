/*
 * Builds one ImageView per URI from the intent and lets ImageLoader fill each one as its image
 * loads. The views go to ViewListPagerAdapter with no titles, so the pager falls back to position
 * numbers as titles. A missing URI list gives an empty pager.
 */
package com.welneto.maomaomerchant.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.ViewListPagerAdapter;
import com.welneto.maomaomerchant.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the images of "extra_img_uri_list" (http, file:// or drawable:// URIs),
 * opened at "extra_img_uri_list_cur_pos".
 */
public class ImageViewerActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // Null when the intent carries no such extra, in which case the loop below is skipped.
        List<String> uris = getIntent().getStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list");
        List<View> pages = new ArrayList<View>();
        if (uris != null) {
            for (String uri : uris) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(uri, imageView);
                pages.add(imageView);
            }
        }

        // The layout's viewpager must be a HackyViewPager, or this cast throws.
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new ViewListPagerAdapter(pages, null));
        pager.setCurrentItem(getIntent().getIntExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", 0));
    }
}
