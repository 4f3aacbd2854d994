/*
 * Loads the priced services of one service type at one pet shop and lists them, with a hint row
 * when there is nothing to show. onCreate reads the shop and type ids from the arguments.
 * onCreateView builds the list inside a HeaderFooterAdapter and posts a first refresh; onRefresh
 * sends a GET, and onRequestComplete appends the returned services. The hint is a ViewAnimator
 * added as the adapter's header, with child 0 carrying the no-service text and child 1 the
 * pull-to-retry error text. A successful load switches pull-to-refresh off, while a failure leaves
 * it on for retrying.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.HeaderFooterAdapter;
import com.welneto.maomaomerchant.adapter.PetShopServicePriceAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.PetShopSerVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PetShopServiceFragment extends LoggingFragment
            implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both ids come from the arguments and are sent as the psId and typeId request parameters.
     */
    private String typeId;
    private String psId;
    private SwipeRefreshLayout refreshLayout;
    // request in flight; 100 loads the service list
    private int pendingRequest = 100;
    /**
     * Shared with the inner PetShopServicePriceAdapter; rows are only ever appended to it.
     */
    private List<PetShopSerVO> services = new ArrayList<>();
    /**
     * Wraps the price adapter, so the hint view can sit in a header slot above the rows.
     */
    private HeaderFooterAdapter<PetShopServicePriceAdapter> adapter;
    private RecyclerView recyclerView;
    /**
     * Inflated on the first reply and reused for both hints.
     */
    private ViewAnimator emptyHintView;

    public PetShopServiceFragment() {
    }

    public static PetShopServiceFragment newInstance(String psId, String typeId) {
        PetShopServiceFragment fragment = new PetShopServiceFragment();
        Bundle args = new Bundle();
        args.putString("psId", psId);
        args.putString("typeId", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRequestComplete(boolean success, Object data, ErrorInfo error) {
        super.onRequestComplete(success, data, error);
        refreshLayout.setRefreshing(false);
        if (success) {
            // Nothing in this class assigns pendingRequest after its initial 100, so every reply
            // is handled as the list load.
            switch (pendingRequest) {
                case 100:
                    // A successful load disables pulling, so the list cannot be reloaded this way.
                    // After a failure, pulling stays enabled for the retry the error hint asks
                    // for.
                    refreshLayout.setEnabled(false);

                    if (data instanceof List) {
                        List newData = (List) data;
                        if (newData.size() > 0) {
                            services.addAll(newData);
                            // Rows are appended: with 0 services and 5 returned, the insert is
                            // reported at position 0 for 5 rows.
                            adapter.notifyItemRangeInserted(services.size() - newData.size(),
                                    newData.size());
                        }
                    }

                    if (emptyHintView == null) {
                        // Inflated with the recycler view for layout parameters but not attached;
                        // adding it as a header attaches it.
                        emptyHintView = (ViewAnimator)activity.getLayoutInflater()
                                .inflate(R.layout.no_content_hint,
                                        recyclerView,
                                        false);
                    }

                    // An error hint from an earlier failure gives way to the no-service hint.
                    if (services.size() == 0) {
                        TextView noServiceHint = (TextView)emptyHintView.getChildAt(0);
                        noServiceHint.setText(getString(R.string.no_service_hint));
                        emptyHintView.setDisplayedChild(0);
                        // The header count check keeps the hint from being added twice; the hint
                        // is the only header this class adds.
                        if (adapter.getHeaderCount() < 1) {
                            adapter.addHeader(emptyHintView);
                        }
                    } else if (services.size() > 0 && adapter.getHeaderCount() >= 1) {
                        // Once services exist, the hint header is removed.
                        adapter.removeHeader(emptyHintView);
                    }

                    break;
            }
        } else {
            switch (pendingRequest) {
                case 100:

                    if (emptyHintView == null) {
                        emptyHintView = (ViewAnimator)activity.getLayoutInflater()
                                .inflate(R.layout.no_content_hint,
                                        recyclerView,
                                        false);
                    }

                    // The error hint is shown only when the list is empty and no header is present
                    // yet; a hint already shown keeps its current child.
                    if (services.size() == 0 && adapter.getHeaderCount() < 1) {
                        TextView errorHint = (TextView)emptyHintView.getChildAt(1);
                        errorHint.setText(getString(R.string.loading_error_pull_to_retry));
                        emptyHintView.setDisplayedChild(1);
                        adapter.addHeader(emptyHintView);
                    } else if (services.size() > 0 && adapter.getHeaderCount() >= 1) {
                        adapter.removeHeader(emptyHintView);
                    }

                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(tag, "refreshing");
        }

        if (!Utils.isNetworkAvailable(activity)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(activity,
                    getString(R.string.toast_no_network_connection),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("psId", psId);
        data.put("typeId", typeId);
        //Loading from server
        Type type = new TypeToken<List<PetShopSerVO>>(){}.getType();
        JsonResponseProcessor processor = new JsonResponseProcessor(activity, type);
        processor.setCompleteListener(this);
        MultipartRequest request = new MultipartRequest(Request.Method.GET,
                "https://shop.example/app/rest/petshop/getPetShopSerDetail",
                processor,
                processor,
                data);
        MaoMaoApplication.addToRequestQueue(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            psId = getArguments().getString("psId");
            typeId = getArguments().getString("typeId");
        } else {
            // Without arguments, a data error toast is shown and the host activity is closed.
            Toast.makeText(activity, R.string.data_error, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Unlike the order list, this view is rebuilt on each call, and a fresh load is posted
        // each time.
        View rootView = inflater.inflate(R.layout.frag_psscategory_detail,
                container,
                false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        PetShopServicePriceAdapter serviceAdapter = new PetShopServicePriceAdapter(activity,
                services);
        adapter = new HeaderFooterAdapter<>(serviceAdapter);
        recyclerView.setAdapter(adapter);
        // Posted so the spinner shows once the layout is attached, and then the first load starts.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        return rootView;
    }

}
