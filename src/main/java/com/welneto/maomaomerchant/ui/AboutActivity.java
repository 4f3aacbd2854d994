/*
 * Shows the about screen. The toolbar becomes the action bar with an up arrow, and an
 * AboutFragment goes into the about container on first creation only.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;

public class AboutActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A screen re-created after a configuration change keeps its restored fragment.
        if (savedInstanceState == null) {
            AboutFragment fragment = AboutFragment.newInstance();
            // The fragment is tagged with its simple class name, so it can be found again by that
            // tag.
            getFragmentManager().beginTransaction().add(R.id.about_container, fragment, AboutFragment.class.getSimpleName()).commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything or calling the base class, so this screen adds
        // no menu items of its own.
        return true;
    }
}
