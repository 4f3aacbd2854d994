package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;

/**
 * Screen that hosts PetShopListFragment below a toolbar.
 */
public class PetshopListActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petshop_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again would stack a second list.
        if (savedInstanceState == null) {
            // Tagged with the class's simple name so it can be found again by tag.
            getFragmentManager().beginTransaction().add(R.id.fragment_container,
                    PetShopListFragment.newInstance(), PetShopListFragment.class.getSimpleName()).commit();
        }
    }
}
