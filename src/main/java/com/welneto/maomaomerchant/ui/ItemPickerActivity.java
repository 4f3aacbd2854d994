/*
 * Presents a searchable list and returns the picked entry to the caller. The picker type from the
 * intent (501 for pet breeds, 502 for cities) chooses the adapter in onCreate, and the same type
 * later chooses the data source in onRefresh and the result extra in onItemClick. Breeds load over
 * the network for a given type id, while cities come from a resource array. Loading starts once,
 * from a runnable posted in onCreate, because pull-to-refresh is disabled. The search box filters
 * the adapter on every change, and its right drawable clears the text.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.AlphabetIndexAdapter;
import com.welneto.maomaomerchant.adapter.BreedPickerAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.BreedVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemPickerActivity extends BaseAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnTouchListener,
        AdapterView.OnItemClickListener {

    /**
     * The adapter is built over this same list, so appending to it and calling
     * notifyDataSetChanged is how loaded items reach the screen.
     */
    private List items = new ArrayList();
    private SwipeRefreshLayout refreshLayout;
    private ArrayAdapter adapter;
    private EditText searchEdit;
    /**
     * Stays -1 until read from the intent; any value other than 501 or 502 finishes the screen in
     * onCreate.
     */
    private int pickerType = -1;
    /**
     * Only set and sent for the breed picker (501), where it is required.
     */
    private String typeId;

    @Override
    public void onRequestComplete(boolean success, Object data, ErrorInfo error) {
        super.onRequestComplete(success, data, error);
        // The spinner is stopped whether the request succeeded or not.
        refreshLayout.setRefreshing(false);
        if (success) {
            // Only List results are appended, and an empty list leaves the adapter untouched.
            if (data instanceof List) {
                List loadedItems = (List) data;
                if (loadedItems.size() > 0) {
                    items.addAll(loadedItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The activated state marks non-empty text; onTouch clears the field only while it is set.
        searchEdit.setActivated(!Utils.isEmpty(searchEdit.getText().toString()));
        // Filter.filter works asynchronously, so the list updates after this call returns.
        adapter.getFilter().filter(s.toString());
    }

    @Override
    public void onRefresh() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }
        // With no network nothing loads, not even the local city list, because this check comes
        // before the type switch.
        if (!Utils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
        } else {
            String url = "";
            Type returnType = null;
            Map<String, String> params = new HashMap<>();
            switch (pickerType) {
                // pet breeds are loaded from the server
                case 501:
                    url = "https://www.petshop-service.example/app/rest/type/getPetBreed";
                    // The TypeToken carries the generic List<BreedVO> type, which is handed to
                    // JsonResponseProcessor as the result type.
                    returnType = new TypeToken<List<BreedVO>>(){}.getType();
                    params.put("petTypeId", typeId);
                    break;
                // cities come from a local resource array
                case 502: {
                    refreshLayout.setRefreshing(false);
                    // Cities load synchronously from resources, and the return skips the network
                    // request below.
                    items.addAll(Arrays.asList(getResources().getStringArray(R.array.city_list)));
                    adapter.notifyDataSetChanged();
                    return;
                }
                default:
                    Toast.makeText(this, R.string.invalid_parameter, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
            }
            // The processor sends its result back through onRequestComplete on this activity.
            JsonResponseProcessor listener = new JsonResponseProcessor(this, returnType);
            listener.setCompleteListener(this);
            MultipartRequest request = new MultipartRequest(Request.Method.GET, url, listener, listener, params);
            MaoMaoApplication.addToRequestQueue(request);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        // The first back press only moves focus off the search field to the root view; a second
        // one leaves the screen.
        if (searchEdit.hasFocus()) {
            findViewById(R.id.root_view).requestFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3);
        refreshLayout.setOnRefreshListener(this);
        // Disabled, so the user cannot pull to reload; only the posted runnable below calls
        // onRefresh.
        refreshLayout.setEnabled(false);
        ListView listView = (ListView) findViewById(R.id.item_picker_list);
        listView.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.item_search);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnTouchListener(this);

        pickerType = getIntent().getIntExtra(
                "com.welneto.maomaomerchant.extra_picker_type", -1);
        switch (pickerType) {
            case 501:
                adapter = new BreedPickerAdapter(this, items);
                typeId = getIntent().getStringExtra(
                        "com.welneto.maomaomerchant.extra_type_id");
                // A breed picker without a type id finishes early. The return also skips setting
                // the adapter and starting the load.
                if (typeId == null) {
                    Toast.makeText(this, R.string.invalid_parameter, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                break;
            case 502:
                adapter = new AlphabetIndexAdapter(this, items);
                break;
            default:
                Toast.makeText(this, R.string.invalid_parameter, Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        listView.setAdapter(adapter);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Moving focus to the root view keeps the search field from taking focus when the screen
        // opens.
        findViewById(R.id.root_view).requestFocus();
        // Runs after onCreate returns; it shows the spinner and then calls onRefresh for the one
        // load this screen makes.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added here.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden before the screen finishes, since the search field may still hold
        // it.
        Utils.hideKeyboard(this);
        Intent intent = new Intent();
        switch (pickerType) {
            case 501: {
                // The breed is put in the result as the BreedVO object the adapter holds at that
                // position.
                intent.putExtra("com.welneto.maomaomerchant.extra_pet_breedvo",
                        (BreedVO) adapter.getItem(position));
            } break;
            case 502:
                intent.putExtra("com.welneto.maomaomerchant.extra_picked_city",
                        (String) adapter.getItem(position));
                break;
            default:
                Toast.makeText(this, R.string.invalid_parameter, Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        // The caller receives RESULT_OK with exactly one extra, chosen by pickerType.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        int id = item.getItemId();
        switch (id) {
            // No items are handled here; every item, including the up arrow, goes to the base
            // class.
            default: consumed = super.onOptionsItemSelected(item); break;
        }
        return consumed;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (v instanceof EditText && v.getId() == R.id.item_search) {
            EditText edit = (EditText) v;
            // the right compound drawable acts as a clear button
            Drawable drawable = edit.getCompoundDrawables()[2];
            if (event.getAction() == MotionEvent.ACTION_UP && drawable != null) {
                // The field clears only when it holds text and the touch ends within one drawable
                // width of the view's right edge; for example, with a right edge of 1000 and a
                // drawable 60 wide, any x of 940 or more clears it.
                if (v.isActivated() && event.getRawX() >= (edit.getRight() - drawable.getBounds().width())) {
                    edit.setText("");
                    consumed = true;
                }
            }
        }
        // Returns false in every other case, so normal touch handling such as focus and cursor
        // placement still happens.
        return consumed;
    }
}
