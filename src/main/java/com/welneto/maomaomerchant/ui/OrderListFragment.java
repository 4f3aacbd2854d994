/*
 * Shows the merchant's service orders of one list type in pages of 20, with pull-to-refresh,
 * load-more on scroll, and per-order actions to confirm, complete, cancel with a reason or open
 * the detail screen. The orders list is shared with the adapter and edited in place.
 * selectedPosition is set on each item click and tells later callbacks which row to change. Every
 * request goes through a JsonResponseProcessor that calls back onRequestComplete, and
 * pendingRequest records which kind of request was sent last, so that callback knows how to apply
 * the result. isRefresh and pageIndex decide whether a list response replaces the rows or is
 * appended after them.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.ServiceOrderAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingSupportFragment;
import com.welneto.maomaomerchant.common.ui.ValidatedTextDialog;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.ServiceOrderVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends LoggingSupportFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ServiceOrderAdapter.OrderClickListener,
        ValidatedTextDialog.ValidatedTextListener,
        BPRecyclerView.OnLoadMoreListener {

    /**
     * Read from the arguments in onCreate. "COMPLETED" asks the server for finished orders, and
     * "IN_PROGRESS" is the only type that applies changes returned by the detail screen.
     */
    private String listType;
    /**
     * The same list object is handed to the adapter, so it is cleared and appended in place and
     * never reassigned.
     */
    private List<ServiceOrderVO> orders = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private BPRecyclerView recyclerView;
    private View rootView;
    /**
     * Row index from the last item click; onTextSubmitted, onRequestComplete and onActivityResult
     * all index orders with it.
     */
    private int selectedPosition;
    /**
     * True means the next list response replaces the rows, and false means it is appended. Every
     * list response, good or failed, sets it back to true.
     */
    private boolean isRefresh = true;

    // request in flight: 100 list, 405 confirm, 410 cancel, 415 complete
    private int pendingRequest = 100;
    /**
     * Zero-based page number sent as "index"; reset to 0 on a refresh and raised by one per
     * load-more.
     */
    private int pageIndex = 0;

    public OrderListFragment() {
    }

    public static OrderListFragment newInstance(String listType) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("list_type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its wiring are built only on the first call; later calls return the cached
        // view, which keeps the loaded orders.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_list, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                    R.color.swipe_refresh_color_2,
                    R.color.swipe_refresh_color_3);
            refreshLayout.setOnRefreshListener(this);
            recyclerView = (BPRecyclerView) rootView.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ServiceOrderAdapter adapter = new ServiceOrderAdapter(activity, orders);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnLoadingMoreListener(this);

            // Without a login, an empty view with a hint is shown and pull-to-refresh and
            // load-more are switched off, so no request is sent from here.
            if (!MaoMaoApplication.getInstance().isLoggedIn()) {
                View emptyView = LayoutInflater.from(activity)
                        .inflate(R.layout.empty_view, recyclerView, false);
                ((TextView) emptyView.findViewById(R.id.txtview_empty_hint)).setText(
                        getString(R.string.hint_user_not_logged_in));
                recyclerView.setEmptyView(emptyView);
                recyclerView.updateEmptyOrErrorView(true);
                recyclerView.setOnLoadingMoreListener(null);
                refreshLayout.setEnabled(false);
            } else {
                // Posted so the spinner is set once the view is laid out. Because the spinner is
                // set before onRefresh runs, onRefresh sees isRefreshing() true and loads page 0.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17: // order detail screen

                    // Only an in-progress list reacts. If both extras are "true", the confirm
                    // branch wins and the row is kept with status confirmed.
                    if ("IN_PROGRESS".equals(listType)) {
                        String confirmed = null;
                        String cancelled = null;

                        if (data != null) {
                            confirmed = data.getStringExtra(
                                    "com.welneto.maomaomerchant.extra_order_action_confirmed");
                            cancelled = data.getStringExtra(
                                    "com.welneto.maomaomerchant.extra_order_action_cancelled");

                        }

                        if ("true".equals(confirmed)) {
                            orders.get(selectedPosition).getBaseorder().setOrderStatus(
                                    "confirmed");
                            recyclerView.getWrapperAdapter()
                                    .notifyInnerItemChanged(selectedPosition);
                        } else if ("true".equals(cancelled)) {
                            // A cancelled order leaves this list, so its row is removed at the
                            // position saved by the click that opened the detail screen.
                            orders.remove(selectedPosition);
                            recyclerView.getWrapperAdapter().notifyInnerItemRemoved(selectedPosition);
                        }
                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            listType = getArguments().getString("list_type");
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder) {
        selectedPosition = recyclerView.getPosition(holder);
        switch (view.getId()) {
            case R.id.btn_cancel:

                // Cancel only opens the reason dialog, passing max_len 100 and min_len 5. The
                // request itself is sent from onTextSubmitted once the dialog hands back its text.
                ValidatedTextDialog dialog = new ValidatedTextDialog();
                Bundle args = new Bundle();
                String title = getString(R.string.title_cancel_reason);
                args.putString("title", title);
                args.putInt("max_len", 100);

                args.putInt("min_len", 5);

                dialog.setArguments(args);
                dialog.setListener(this);

                getFragmentManager().beginTransaction().add(dialog, title).commit();

                break;
            case R.id.btn_confirm:
                Map<String, String> data = new HashMap<>();
                JsonResponseProcessor processor = null;
                String url = null;
                // The confirm button doubles as complete: a "submitted" order is confirmed (code
                // 405), and any other status is completed (code 415).
                String orderStatus = orders.get(selectedPosition).getBaseorder().getOrderStatus();

                if ("submitted".equals(orderStatus)) {
                    processor = new JsonResponseProcessor(activity, -1,
                            R.string.toast_order_confirm_failed);
                    url = "https://shop.example/app/rest/order/confirmOrder";
                    pendingRequest = 405;
                } else {
                    processor = new JsonResponseProcessor(activity, -1,
                            R.string.toast_order_complete_failed);
                    url = "https://shop.example/app/rest/order/completeOrder";
                    pendingRequest = 415;
                }
                data.put("baseOrderId",
                        orders.get(selectedPosition).getBaseorder().getId());
                processor.setCompleteListener(this);
                MultipartRequest request = new MultipartRequest(Request.Method.POST,
                        url, processor, processor, data);
                MaoMaoApplication.addToRequestQueue(request);
                break;
            case R.id.order_item:

                Intent intent = new Intent(activity, SvcOrderDetailActivity.class);
                intent.putExtra("com.welneto.maomaomerchant.extra_petshop_svc_ordervo",
                        orders.get(selectedPosition));
                // Started through the parent fragment with request code 17, the code that
                // onActivityResult checks.
                getParentFragment().startActivityForResult(intent, 17);

                break;
            default:
                break;
        }
    }

    @Override
    public void onTextSubmitted(String text) {
        // Cancels the order at selectedPosition with the dialog's text as the reason; code 410
        // makes a success remove that row.
        Map<String, String> data = new HashMap<>();
        data.put("baseOrderId",
                orders.get(selectedPosition).getBaseorder().getId());
        data.put("reason", text);

        JsonResponseProcessor processor = new JsonResponseProcessor(activity, -1,
                R.string.toast_order_cancel_failed);
        processor.setCompleteListener(this);
        MultipartRequest request = new MultipartRequest(Request.Method.POST,
                "https://shop.example/app/rest/order/cancelOrder", processor, processor, data);
        pendingRequest = 410;

        MaoMaoApplication.addToRequestQueue(request);
    }

    @Override
    public void onRequestComplete(boolean success, Object result, ErrorInfo error) {
        super.onRequestComplete(success, result, error);
        // Any answer, success or failure, stops the pull spinner.
        refreshLayout.setRefreshing(false);
        if (success == true) {
            switch (pendingRequest) {
                case 100:
                    if (result instanceof List) {
                        List<ServiceOrderVO> newList = (List) result;
                        // A refresh replaces the rows even with an empty page, leaving the list
                        // empty. A load-more that returns nothing disables further load-more. One
                        // that returns 20 rows after 40 existing rows reports an insert at 40 of
                        // 20 rows, since orders.size() is 60 after addAll.
                        if (newList.size() > 0 || isRefresh) {
                            if (isRefresh) {
                                orders.clear();
                                orders.addAll(0, newList);

                                recyclerView.getWrapperAdapter().notifyDataSetChanged();
                                recyclerView.scrollToPosition(0);
                                // Load-more is re-armed after each refresh, because an earlier
                                // empty page may have removed the listener.
                                recyclerView.setOnLoadingMoreListener(this);
                            } else {
                                orders.addAll(newList);
                                recyclerView.getWrapperAdapter().notifyItemRangeInserted(
                                        orders.size() - newList.size(), newList.size());
                            }
                        } else {
                            if (!isRefresh) {
                                recyclerView.setOnLoadingMoreListener(null);
                            }
                        }
                    }

                    recyclerView.updateEmptyOrErrorView(true);
                    // The next list request counts as a refresh unless onLoadMore clears this flag
                    // again.
                    isRefresh = true;

                    break;
                case 405:
                    // Code 405: the confirmed order stays in the list with its status updated in
                    // place.
                    orders.get(selectedPosition).getBaseorder().setOrderStatus(
                            "confirmed");
                    recyclerView.getWrapperAdapter().notifyInnerItemChanged(selectedPosition);
                    break;
                case 410:
                // Code 410 (cancel) and code 415 (complete) both take the order out of this list.
                case 415:
                    orders.remove(selectedPosition);
                    recyclerView.getWrapperAdapter().notifyInnerItemRemoved(selectedPosition);
                    break;
                default:
                    break;
            }

        } else {
            switch (pendingRequest) {
                case 100:
                    // A failed load-more asks for the same page again next time.
                    if (!isRefresh) {
                        // For example, a failed request for page 3 leaves pageIndex at 2, so the
                        // next onLoadMore asks for page 3 again.
                        pageIndex--;
                    }
                    recyclerView.updateEmptyOrErrorView(false);
                    isRefresh = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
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

        UserVO user = MaoMaoApplication.getInstance().getUserVO();
        // A missing login or user object turns off refresh and load-more and shows the empty view
        // instead of sending a request.
        if (!MaoMaoApplication.getInstance().isLoggedIn() || user == null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
            recyclerView.setOnLoadingMoreListener(null);
            recyclerView.updateEmptyOrErrorView(true);
            Toast.makeText(activity,
                    getString(R.string.toast_user_is_not_logged_in),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        Map<String, String> data = new HashMap<>();
        // A pull (its spinner shows) reloads from the top, even while a load-more is under way.
        if (refreshLayout.isRefreshing()) {
            isRefresh = true;
        }
        // A refresh starts again at page 0; a load-more keeps the page that onLoadMore set.
        if (isRefresh) {
            pageIndex = 0;
        }
        // Only "COMPLETED" sends "true"; any other list type, or none, asks for unfinished orders.
        data.put("isFinished", "COMPLETED".equals(listType) ? "true" : "false");
        data.put("index", String.valueOf(pageIndex));
        // The page size is fixed at 20, so index 2 with count 20 asks for the third page.
        data.put("count", String.valueOf(20));
        //Loading from server
        Type type = new TypeToken<List<ServiceOrderVO>>() {
        }.getType();
        JsonResponseProcessor processor = new JsonResponseProcessor(activity, type);
        processor.setCompleteListener(this);
        MultipartRequest request = new MultipartRequest(Request.Method.POST,
                "https://shop.example/app/rest/order/getOrderByPsOwner", processor, processor, data);
        // Set before queueing, so the completion is applied as a list load.
        pendingRequest = 100;
        MaoMaoApplication.addToRequestQueue(request);
    }

    @Override
    public void onLoadMore() {
        // A load-more is a refresh with isRefresh false and the next page. onRefresh still turns
        // it into a reload from page 0 if the pull spinner is showing.
        isRefresh = false;
        pageIndex++;
        onRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the spinner whenever the fragment stops, whether or not a reply has come back.
        refreshLayout.setRefreshing(false);
    }

}
