/*
 * Shows a user's pets by hosting PetListFragment, built for the user passed in the intent or, if
 * there is none, for the user the application holds.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Toast;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.model.UserVO;

public class PetInfoActivity extends BaseAppCompatActivity implements PetListFragment.PetItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The user passed in the intent comes first; the application's user is used only when the
        // intent has none.
        UserVO currentUser = (UserVO) getIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_uservo");
        if (currentUser == null) {
            currentUser = MaoMaoApplication.getInstance().getUserVO();
        }
        
        // With no user from either source, only a data error toast appears and no fragment is
        // added, so the screen stays empty. A recreated screen gets its fragments back on its own.
        if (currentUser == null) {
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
        } else if (savedInstanceState == null) {
            PetListFragment fragment = PetListFragment.newInstance(currentUser);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, PetListFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no menu inflated, so the toolbar shows no menu items.
        return true;
    }
}
