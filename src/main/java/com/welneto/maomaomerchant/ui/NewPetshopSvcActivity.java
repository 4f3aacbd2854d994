/*
 * Edits the services a pet shop offers: it loads the current services, lets the user add new ones
 * and remove listed ones on the device, and uploads all the changes in one save request. onCreate
 * takes the pet shop from the intent and the service categories from a JSON file in app storage,
 * then initViews builds the list and the category spinner and starts a single load. Loaded
 * services carry an id and new ones don't, and the ids of removed loaded services collect in
 * deletedIds. Both the load and the save report to onRequestComplete, which tells them apart by
 * the result code set on each processor.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.PetShopServiceAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.PetShopSerVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.TypeVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPetshopSvcActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PetShopServiceAdapter.ServiceClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private BPRecyclerView recyclerView;
    private Spinner categorySpinner;
    private EditText descEdit;
    private EditText priceEdit;

    /**
     * Passed to the adapter; every add or remove here is followed by a matching notify call on the
     * recycler view's wrapper adapter.
     */
    private List<PetShopSerVO> serviceList = new ArrayList<>();
    /**
     * Replaced in onCreate by the categories read from file; spinner position i stands for
     * typeList.get(i).
     */
    private List<TypeVO> typeList = new ArrayList<>();
    /**
     * Ids of services that came from the server and were removed here; they reach the server only
     * on save.
     */
    private List<String> deletedIds = new ArrayList<>();
    private PetShopVO petShop;

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (BPRecyclerView) findViewById(R.id.recyclerview);

        findViewById(R.id.imgview_add).setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // typeMap gives the adapter a category description for each id, and typeNames keeps
        // typeList's order so spinner positions line up with it.
        Map<String, String> typeMap = new HashMap<>();
        List<String> typeNames = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            typeMap.put(typeList.get(i).getId(), typeList.get(i).getDesc());
            typeNames.add(typeList.get(i).getDesc());
        }

        PetShopServiceAdapter adapter = new PetShopServiceAdapter(this, serviceList, typeMap);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        categorySpinner = (Spinner) findViewById(R.id.spn_ps_service_category);
        categorySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item, typeNames));

        descEdit = (EditText) this.findViewById(R.id.edittxt_ps_service_desc);
        priceEdit = (EditText) this.findViewById(R.id.edittxt_ps_service_price);

        // Posted so it runs after layout; onRefresh is called by hand because setRefreshing alone
        // does not call the listener.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

                onRefresh();
            }
        });
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder) {
        int viewId = view.getId();
        // The position comes from the recycler view, which holds the wrapper adapter that the
        // notify calls also use.
        int pos = recyclerView.getPosition(holder);
        switch (viewId) {
            case R.id.imgview_delete:
                PetShopSerVO serviceVO = serviceList.get(pos);
                String srvId = serviceVO.getId();
                // Only services with an id exist on the server and need deleting there; a new
                // service that was never saved is simply dropped.
                if (!Utils.isEmpty(srvId)) {
                    deletedIds.add(srvId);
                }
                serviceList.remove(pos);
                recyclerView.getWrapperAdapter().notifyItemRemoved(pos);
                break;
        }
    }

    @Override
    public void onRequestComplete(boolean isSuccess, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(isSuccess, result, errorInfo);

        swipeRefreshLayout.setRefreshing(false);

        // The result code tells the requests apart: 100 is set for the load, 140 for the save.
        int resultCode = errorInfo.getResultCode();

        if (isSuccess) {
            switch (resultCode) {
                case 100:
                    if (result instanceof List) {
                        List<PetShopSerVO> newList = (List<PetShopSerVO>) result;
                        if (newList.size() > 0) {
                            serviceList.addAll(newList);

                            // The range starts after the items already present; with 2 local items
                            // and 3 loaded, insertion starts at 2 with a count of 3.
                            recyclerView.getWrapperAdapter().notifyItemRangeInserted(serviceList.size() - newList.size(), newList.size());
                        }
                    }
                    // Pull-to-refresh is turned off after the first load, because a second load
                    // would append the same services again through addAll.
                    swipeRefreshLayout.setEnabled(false);
                    break;
                case 140:
                    // A successful save closes the screen.
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {

        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }

        // Without a network, the refresh indicator is stopped here because no request will come
        // back to stop it.
        if (!Utils.isNetworkAvailable(this)) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("psId", petShop.getId());

        // The type token makes the processor parse the response into a list of PetShopSerVO, the
        // list that onRequestComplete then checks for.
        JsonResponseProcessor processor = new JsonResponseProcessor(this, new TypeToken<List<PetShopSerVO>>() {
        }.getType());
        processor.setCompleteListener(this);
        processor.setResultCode(100);
        MultipartRequest request = new MultipartRequest(Request.Method.GET, "https://www.petshop-app.example/app/rest/petshop/getPetShopSerDetail", processor, processor, paramMap);
        MaoMaoApplication.addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_add:
                String desc = descEdit.getText().toString();
                if (Utils.isEmpty(desc)) {
                    Toast.makeText(this, R.string.toast_desc_required, Toast.LENGTH_SHORT).show();
                    return;
                }

                String price = priceEdit.getText().toString();
                if (Utils.isEmpty(price)) {
                    Toast.makeText(this, R.string.toast_price_required, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The new service gets no id, which marks it as one to upload on save.
                PetShopSerVO serviceVO = new PetShopSerVO();
                serviceVO.setPsId(petShop.getId());
                serviceVO.setServiceDesc(desc);
                serviceVO.setServicePrice(price);
                // The category id is taken from typeList at the spinner's selected position, which
                // relies on the order built in initViews.
                serviceVO.setServiceTypeId(typeList.get(categorySpinner.getSelectedItemPosition()).getId());

                serviceList.add(serviceVO);
                recyclerView.getWrapperAdapter().notifyItemInserted(serviceList.size() - 1);

                // The form is cleared and the first category selected again, ready for the next
                // service.
                descEdit.setText("");
                priceEdit.setText("");
                categorySpinner.setSelection(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_petshop_svc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The pet shop's id is used for both the load and each new service.
        petShop = (PetShopVO) getIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_petshopvo");

        Type collectionType = new TypeToken<List<TypeVO>>() {
        }.getType();
        // The categories are read from a JSON file in the app's internal files directory.
        typeList = Utils.readJsonList(new File(this.getFilesDir(), "petsvc_typevo.gson"), collectionType);


        // The views can't be built without categories, so a missing list ends the screen with an
        // exception.
        if (typeList != null) {
            initViews();
        } else {
            throw new RuntimeException(getString(R.string.data_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_petshop_svc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                // only services without an id are new and need to be uploaded
                List<PetShopSerVO> newList = new ArrayList<>();
                for (PetShopSerVO serviceVO : serviceList) {
                    String srvId = serviceVO.getId();
                    if (Utils.isEmpty(srvId)) {
                        newList.add(serviceVO);
                    }
                }

                // When there is nothing new and nothing deleted, only a toast is shown and the
                // item counts as handled.
                if (newList.size() <= 0 && deletedIds.size() <= 0) {
                    Toast.makeText(this, R.string.toast_no_upd_item, Toast.LENGTH_SHORT).show();
                    return true;
                }

                Map<String, String> paramMap = new HashMap<>();
                if (newList.size() > 0) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(newList);
                    // New services are sent as one JSON array under petShopSerList.
                    paramMap.put("petShopSerList", jsonString);
                }

                if (deletedIds.size() > 0) {
                    // Deleted ids are joined with commas; for example, ids a, b and c become
                    // "a,b,c".
                    StringBuilder strBuilder = new StringBuilder(deletedIds.get(0));
                    for (int i = 1; i < deletedIds.size(); i++) {
                        strBuilder.append(",").append(deletedIds.get(i));
                    }

                    paramMap.put("delSerIds", strBuilder.toString());
                }

                JsonResponseProcessor processor = new JsonResponseProcessor(this, R.string.toast_add_svc_successful, R.string.toast_add_svc_failed);
                processor.setCompleteListener(this);
                // Result code 140 makes a successful save close the screen in onRequestComplete.
                processor.setResultCode(140);
                MultipartRequest request = new MultipartRequest(Request.Method.POST, "https://www.petshop-app.example/app/rest/merchant/updatePetShopSerDetail", processor, processor, paramMap);
                Utils.showLoading(this);
                MaoMaoApplication.addToRequestQueue(request);
                break;
            case R.id.action_skip:
                // Skip closes the screen without sending anything.
                finish();
                break;
            default:
                // Other items, such as the up button, go to the superclass.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
