/*
 * Shows the services of one category for one pet shop by hosting PetShopServiceFragment, which is
 * built from the category id and the pet shop id in the intent. If either id is empty, the screen
 * shows an invalid-parameter toast and calls finish().
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Toast;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.util.Utils;

public class PSSCategoryDetailActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psscategory_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String typeId = getIntent().getStringExtra("com.welneto.maomaomerchant.extra_type_id");
        String psId = getIntent().getStringExtra("com.welneto.maomaomerchant.extra_petshop_id");

        if (Utils.isEmpty(typeId) || Utils.isEmpty(psId)) {
            Toast.makeText(this, R.string.invalid_parameter, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The fragment is added under its class's simple name as its tag; a recreated screen
        // gets it back on its own.
        if (savedInstanceState == null) {
            PetShopServiceFragment fragment = PetShopServiceFragment.newInstance(psId, typeId);
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, PetShopServiceFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Returns true without inflating anything or calling the superclass, so the toolbar shows no
     * menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
