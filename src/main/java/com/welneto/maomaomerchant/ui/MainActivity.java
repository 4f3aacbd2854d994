/*
 * Hosts the main screen as a FragmentTabHost with one tab per fragment; initTabs builds the tabs
 * from parallel title and icon resource arrays. Fragments can switch tabs through the onTabChanged
 * callback, and the action-bar menu opens the message and settings screens.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseAppCompatActivity implements HomeTabFragment.OnTabChangeListener {
    private FragmentTabHost tabHost;

    private void initTabs() {
        // The host must use the android.R.id.tabhost id and be set up with the fragment container
        // before any tab is added.
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Create tabs from string array.
        List<String> tabTitles = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.tab_title_value_list)));
        TypedArray tabImgArray = getResources().obtainTypedArray(R.array.tab_title_drawable_list);
        // Titles, icons and these classes are matched by index, so the arrays must list tabs in
        // the same order. The title array's length drives the loop, so it may hold at most these
        // four entries.
        Class fragmentArray[] = {HomeTabFragment.class, OrderTabFragment.class, AnalysisTabFragment.class, PersonalFragment.class};

        for (int idx = 0; idx < tabTitles.size(); ++idx) {
            TextView textView = new TextView(this);
            textView.setText(tabTitles.get(idx));
            textView.setCompoundDrawablesWithIntrinsicBounds(null,
                    tabImgArray.getDrawable(idx), null, null);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColorStateList(this, R.color.color_statlst_tab_text));
            // getDimensionPixelSize already returns pixels, so the size is applied in
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.home_tab_text_size));

            // Each tab's tag is its fragment's simple class name, for example "OrderTabFragment"
            // at index 1.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(fragmentArray[idx].getSimpleName());
            tabSpec = tabSpec.setIndicator(textView);
            tabHost.addTab(tabSpec, fragmentArray[idx], null);
        }

        // The TypedArray is recycled only after every icon has been read from it.
        tabImgArray.recycle();
    }

    /**
     * Lets a hosted fragment select a tab by position, 0 for the home tab through 3 for the
     * personal tab.
     */
    @Override
    public void onTabChanged(int newPosition) {
        tabHost.setCurrentTab(newPosition);
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so back never closes the main
        // screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        initTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
        case R.id.action_new_msg:
            startActivity(new Intent(this, NewMsgActivity.class));
            break;

        case R.id.action_settings:
            startActivity(new Intent(this, SettingsActivity.class));
            break;

        default:
            AppLog.debug(logTag, item.getTitle() + " is selected in default!");
            break;
        }

        // Both known items still fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
