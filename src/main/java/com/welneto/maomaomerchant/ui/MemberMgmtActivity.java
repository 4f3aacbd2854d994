/*
 * Lists the members of one of the merchant's verified pet shops, 50 per page, with a shop picker
 * in the action bar. Every load goes through onRefresh. The first call fetches the shop list; its
 * completion fills the spinner and calls onRefresh again, which from then on fetches member pages
 * for the selected shop. Pull-to-refresh and shop picks restart at page 0, while onLoadMore clears
 * reloadFromStart so the next call asks for the following page. Both requests report to
 * onRequestComplete, which tells them apart by result code, 101 for shops and 100 for members.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.LikeListAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberMgmtActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
                                                AdapterView.OnItemSelectedListener,
                                                LikeListAdapter.LikeClickListener,
                                                BPRecyclerView.OnLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private BPRecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; it changes only in onRequestComplete, each time
     * followed by a notify call on the wrapper adapter.
     */
    private List<UserVO> members = new ArrayList<>();
    private int clickedPosition;
    /**
     * true means the next member request starts at page 0 and replaces the list; onLoadMore clears
     * it and every completion sets it back.
     */
    private boolean reloadFromStart = true;
    /**
     * Page last requested; it is advanced before a load-more request and stepped back if that
     * request fails.
     */
    private int pageIndex = 0;
    private Spinner shopSpinner;
    private ArrayAdapter<String> shopAdapter;
    private List<PetShopVO> petShops = new ArrayList<>();
    /**
     * Stays false until the shop list request succeeds; until then onRefresh requests shops
     * instead of members.
     */
    private boolean petShopsLoaded = false;

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (BPRecyclerView) findViewById(R.id.recyclerview);
        LikeListAdapter adapter = new LikeListAdapter(this, members);
        adapter.setOnItemClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadingMoreListener(this);

        // Runs once the view has been laid out; petShopsLoaded is still false then, so this first
        // onRefresh requests the shop list.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder) {
        int viewID = view.getId();
        // The stored position selects the member passed to the detail screen; clicks on other
        // views do nothing.
        clickedPosition = recyclerView.getPosition(holder);

        switch (viewID) {
            case R.id.imgview_user_avatar:
            case R.id.txtview_poster_name:
            case R.id.like_item:
                Intent it = new Intent(this, UserDetailActivity.class);
                it.putExtra("com.welneto.maomaomerchant.extra_uservo", members.get(clickedPosition));
                startActivity(it);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(success, result, errorInfo);
        // The spinner stops on every completion; the shop branch restarts it before chaining the
        // member load.
        refreshLayout.setRefreshing(false);

        // The code set with setResultCode in onRefresh comes back in errorInfo on success and on
        // failure alike, so errorInfo must not be null here.
        int requestID = errorInfo.getResultCode();
        if (success) {
            switch (requestID) {
                case 101:
                    List<PetShopVO> newest = (List<PetShopVO>) result;
                    if (newest.size() > 0) {
                        petShops.addAll(0, newest);

                        // Names are added in petShops order, so a spinner position is also an
                        // index into petShops.
                        List<String> shopNames = new ArrayList<>();
                        for (PetShopVO petShop : petShops) {
                            shopNames.add(petShop.getName());
                        }
                        shopAdapter.addAll(shopNames);

                        shopSpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                shopSpinner.setOnItemSelectedListener(MemberMgmtActivity.this);
                            }
                        });
                    }

                    // Set even when no shops came back; onRefresh then takes the empty-list
                    // branch, logs an error and stops the spinner.
                    petShopsLoaded = true;
                    recyclerView.updateEmptyOrErrorView(true);
                    // Refreshing is switched on before onRefresh, so that call sets
                    // reloadFromStart and asks for page 0 of the selected shop.
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    break;

                case 100:
                    if (result instanceof List) {
                        List<UserVO> newMembers = (List<UserVO>) result;
                        // An empty page on load-more changes nothing; an empty first page still
                        // clears the list.
                        if (newMembers.size() > 0 || reloadFromStart) {
                            if (reloadFromStart) {
                                members.clear();
                                members.addAll(0, newMembers);
                                recyclerView.getWrapperAdapter().notifyDataSetChanged();
                            } else {
                                members.addAll(newMembers);
                                // Only the new rows are announced: for example, 50 held plus 50
                                // new gives notifyItemRangeInserted(50, 50).
                                recyclerView.getWrapperAdapter().notifyItemRangeInserted(members.size() - newMembers.size(),
                                        newMembers.size());
                            }

                            // 更新会员数量
                            int count = members.size();
                            int idx = shopSpinner.getSelectedItemPosition();
                            // The count stored is the number of loaded members, so two pages of 50
                            // store 100.
                            petShops.get(idx).setCommentCount(count);
                        }
                    }

                    recyclerView.updateEmptyOrErrorView(true);
                    break;

                default:
                    break;
            }
        } else {
            // A failed load-more asks for the same page again next time.
            if (requestID == 100 && !reloadFromStart) {
                // For example, a failed page 3 brings pageIndex back to 2, so the next load-more
                // asks for 3 again.
                pageIndex -= 1;
            }
            recyclerView.updateEmptyOrErrorView(false);

        }

        // Reset after every completion, so any later onRefresh not started by onLoadMore begins
        // again at page 0.
        reloadFromStart = true;
    }

    @Override
    public void onRefresh() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }

        // Without a network nothing is queued; the spinner stops and pageIndex and reloadFromStart
        // are left as they are.
        if (!Utils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(this,
                    this.getString(R.string.toast_no_network_connection),
                    Toast.LENGTH_SHORT).show();
        } else if (!petShopsLoaded) {
            // 加载用户的店铺列表
            Map<String, String> params = new HashMap<>();
            // Asks only for verified shops; the reply is parsed as a list of PetShopVO and tagged
            // 101.
            params.put("verified", "true");
            JsonResponseProcessor processor = new JsonResponseProcessor(MemberMgmtActivity.this,
                    new TypeToken<List<PetShopVO>>() {}.getType());
            processor.setCompleteListener(MemberMgmtActivity.this);
            processor.setResultCode(101);
            MaoMaoApplication.addToRequestQueue(new MultipartRequest(Request.Method.POST,
                    "https://www.merchant-api.example/app/rest/merchant/getMyPetShop",
                    processor,
                    processor,
                    params));
        } else if (petShops.size() <= 0) {
            // Shops have loaded but none exist, so nothing is requested.
            AppLog.error(logTag, "PetShoplist.size() is 0!");
            refreshLayout.setRefreshing(false);
        } else {
            Map<String, String> requestParams = new HashMap<>();
            int idx = shopSpinner.getSelectedItemPosition();
            // A spinner with no selection reports -1, which falls back to the first shop.
            idx = (idx < 0) ? 0 : idx;
            requestParams.put("psId", petShops.get(idx).getId());
            // Each request asks for 50 members.
            requestParams.put("count", String.valueOf(50));
            // A pull or a shop pick (the spinner shows) reloads from the start, even while a
            // load-more is under way.
            if (refreshLayout.isRefreshing()) {
                reloadFromStart = true;
            }
            // For example, the first load sends index 0, and each following load-more sends 1, 2
            // and so on.
            if (reloadFromStart) {
                pageIndex = 0;
            } else {
                pageIndex += 1;
            }

            requestParams.put("index", String.valueOf(pageIndex));

            JsonResponseProcessor processor = new JsonResponseProcessor(MemberMgmtActivity.this,
                    new TypeToken<List<UserVO>>() {}.getType());
            processor.setCompleteListener(MemberMgmtActivity.this);
            // Tagged 100 so onRequestComplete handles the reply as a member page.
            processor.setResultCode(100);
            MaoMaoApplication.addToRequestQueue(new MultipartRequest(Request.Method.POST,
                    "https://www.merchant-api.example/app/rest/merchant/getMember",
                    processor,
                    processor,
                    requestParams));
        }
    }

    @Override
    public void onLoadMore() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "onLoadingMore");
        }

        // Clearing the flag makes onRefresh advance pageIndex, unless the refresh spinner is
        // showing, in which case it reloads from the start.
        reloadFromStart = false;
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_mgmt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        shopAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item,
                new ArrayList<String>());
        // The spinner is built in code rather than inflated, and onCreateOptionsMenu places it in
        // the action bar.
        shopSpinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        shopSpinner.setAdapter(shopAdapter);
        shopSpinner.setOnItemSelectedListener(this);

        // initViews starts the first load, so the spinner and its adapter must already exist.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The spinner becomes the action view of an always-shown item with order 50.
        menu.add(Menu.NONE, R.id.menuitem_1, 50, R.string.menu_my_petshop)
                .setActionView(shopSpinner)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes the recycler view's scroll listeners before the activity is torn down.
        recyclerView.clearOnScrollListeners();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLog.debug(logTag, "onItemSelected");
        // Refreshing is set first, so onRefresh treats a shop pick as a reload from page 0.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen rather than starting a parent activity.
                finish();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }
}
