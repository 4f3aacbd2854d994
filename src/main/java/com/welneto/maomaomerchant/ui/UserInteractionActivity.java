/*
 * Shows the comments on one of the merchant's pet shops, with a shop spinner in the action bar,
 * two sort toggles, pull-to-refresh and load-more paging. onRefresh is the single request entry
 * point: its first call fetches the shop list, and the shop response then calls it again to fetch
 * comments for the selected shop. Every response returns through onRequestComplete, which tells
 * them apart by the result code set on each JsonResponseProcessor and updates the comments list
 * the adapter displays. The paging and delete fields carry state from a request to its response.
 * Tapping a comment or reply opens a context menu that can start a reply or send a delete.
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.CommentAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.PetShopCommentVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInteractionActivity extends BaseAppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, CommentAdapter.CommentClickListener, BPRecyclerView.OnLoadMoreListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private BPRecyclerView recyclerView;
    private TextView orderByRatingView;
    private TextView orderByTimeView;
    private Spinner petShopSpinner;
    private ArrayAdapter<String> petShopAdapter;
    /**
     * Index of the tapped reply within its row's reply container, or -1 when the main comment was
     * tapped. The context-menu callbacks that follow the tap read it.
     */
    private int selectedSubCommentIndex;

    /**
     * Backing list shared with the CommentAdapter. Every change to it is followed by a notify call
     * on the recycler view's wrapper adapter.
     */
    private List<PetShopCommentVO> comments = new ArrayList<>();
    /**
     * Shops in the same order as the spinner's names, so a spinner position indexes this list
     * directly.
     */
    private List<PetShopVO> petShops = new ArrayList<>();

    /**
     * True when the next comment request should replace the list. onLoadMore clears it, and every
     * response sets it back to true.
     */
    private boolean isFirstPage = true;
    /**
     * Adapter position of the comment row named by the pending delete request.
     */
    private int deletePosition = -1;
    /** Index of the reply whose delete request is pending, or -1 for the main comment. */
    private int deleteSubIndex = -1;
    /**
     * Page index sent with rating-ordered requests; time-ordered paging uses the last comment's
     * date instead.
     */
    private int commentPage = 0;
    /**
     * Set after a successful shop-list response; until then onRefresh requests the shops instead
     * of comments.
     */
    private boolean petShopsLoaded = false;

    private void initViews() {
        orderByRatingView = (TextView) findViewById(R.id.order_by_rating);
        // Time order starts selected. The selected flags choose the endpoint in onRefresh, and the
        // rating view's activated flag chooses its direction.
        orderByRatingView.setSelected(false);
        orderByTimeView = (TextView) findViewById(R.id.order_by_time);
        orderByTimeView.setSelected(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3);
        swipeRefreshLayout.setOnRefreshListener(this);
        orderByRatingView.setOnClickListener(this);
        orderByTimeView.setOnClickListener(this);

        recyclerView = (BPRecyclerView) findViewById(R.id.petshop_detail_list);
        // The adapter gets the same list object, so changes to comments show after a notify call.
        CommentAdapter adapter = new CommentAdapter(this, comments);
        adapter.setClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadingMoreListener(this);

        // Posted so the refresh indicator is set once the view is attached. This first onRefresh
        // loads the shop list.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Routes taps inside a comment row by the id of the tapped view.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder) {
        int id = view.getId();
        int position = recyclerView.getPosition(holder);
        PetShopCommentVO petShopCommentVO = comments.get(position);
        switch (id) {
            case R.id.main_comment_container:
                boolean isLoggedIn = MaoMaoApplication.getInstance().isLoggedIn();
                UserVO userVO = MaoMaoApplication.getInstance().getUserVO();
                if (isLoggedIn && userVO != null) {
                    // The context menu is registered only around this one call, so other presses
                    // on the list don't open it. -1 marks the main comment as the target.
                    registerForContextMenu(recyclerView);
                    selectedSubCommentIndex = -1;
                    recyclerView.showContextMenuForChild(view);
                    unregisterForContextMenu(recyclerView);
                }
                break;
            case R.id.txtview_poster_name:
            case R.id.imgview_user_avatar:
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("com.welneto.maomaomerchant.extra_uservo", petShopCommentVO.getUser());
                startActivity(intent);
                break;
            case R.id.sub_comment_item:
                // Replies open the menu without the login check used for main comments;
                // onContextItemSelected repeats that check before acting.
                registerForContextMenu(recyclerView);
                try {
                    // The reply's index is its position among its parent's children. If the parent
                    // is null or not a ViewGroup, the exception falls back to -1 and the menu acts
                    // on the main comment.
                    selectedSubCommentIndex = ((ViewGroup) view.getParent()).indexOfChild(view);
                } catch (Exception e) {
                    AppLog.error(logTag, e.getMessage());
                    selectedSubCommentIndex = -1;
                }
                recyclerView.showContextMenuForChild(view);
                unregisterForContextMenu(recyclerView);
            default:
                break;
        }
    }

    @Override
    public void onRequestComplete(boolean isSuccess, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(isSuccess, result, errorInfo);
        // Any response, success or failure, ends the refresh indicator.
        swipeRefreshLayout.setRefreshing(false);
        int resultCode = errorInfo.getResultCode();
        if (isSuccess) {
            switch (resultCode) {
                case 100: // comments of the selected pet shop
                    if (result instanceof List<?>) {
                        @SuppressWarnings("unchecked")
                        List<PetShopCommentVO> comments = (List<PetShopCommentVO>) result;
                        // An empty load-more page leaves the list and the shop's comment count
                        // unchanged; an empty first page empties them.
                        if (comments.size() > 0 || isFirstPage) {
                            if (isFirstPage) {
                                this.comments.clear();
                                // A first page replaces the whole list, so the full data set is
                                // redrawn.
                                this.comments.addAll(0, comments);
                                recyclerView.getWrapperAdapter().notifyDataSetChanged();
                            } else {
                                this.comments.addAll(comments);
                                // Notifies only the appended range, which starts where the old
                                // list ended: with 50 loaded and 20 arriving, size is 70 and the
                                // range is 50 for 20 items.
                                recyclerView.getWrapperAdapter().notifyInnerRangeInserted(this.comments.size() - comments.size(),
                                        comments.size());
                            }
                            // The selected shop's count is set to the number of loaded comments,
                            // not a server total.
                            petShops.get(petShopSpinner.getSelectedItemPosition()).
                                    setCommentCount(this.comments.size());
                        }
                    }

                    recyclerView.updateEmptyOrErrorView(true);
                    break;
                case 101: { // the merchant's pet shops
                    @SuppressWarnings("unchecked")
                    List<PetShopVO> petShops = (List<PetShopVO>) result;
                    if (petShops.size() > 0) {
                        // Shops go in at the front, and the adapter then receives every name in
                        // this.petShops in the same order, keeping spinner positions aligned with
                        // the list.
                        this.petShops.addAll(0, petShops);
                        List<String> list = new ArrayList<>();
                        for (PetShopVO petShop : this.petShops) {
                            list.add(petShop.getName());
                        }
                        petShopAdapter.addAll(list);

                        // The selection listener is attached only after the names are in the
                        // adapter, through a post on the spinner.
                        petShopSpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                petShopSpinner.setOnItemSelectedListener(UserInteractionActivity.this);
                            }
                        });
                    }

                    // The shops count as loaded even when none came back. The following onRefresh
                    // then stops at its empty-list check instead of asking for shops again.
                    petShopsLoaded = true;
                    recyclerView.updateEmptyOrErrorView(true);
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                    break;
                }
                case 115: // comment deleted
                    // What was deleted is what the request named, whatever was tapped since.
                    if (deleteSubIndex >= 0) {
                        // A deleted reply is taken out of its comment's reply list, and that row
                        // is redrawn rather than removed.
                        comments.get(deletePosition).getSubComments().remove(deleteSubIndex);
                        recyclerView.getWrapperAdapter().notifyInnerItemChanged(deletePosition);
                    } else {
                        comments.remove(deletePosition);
                        recyclerView.getWrapperAdapter().notifyInnerItemRemoved(deletePosition);
                    }
                    // The shop's count is set to the number of rows, so removing a reply leaves it
                    // unchanged.
                    petShops.get(petShopSpinner.getSelectedItemPosition()).
                            setCommentCount(comments.size());
                    break;
            }
        } else {
            // A failed load-more in rating order asks for the same page again next time.
            if (resultCode == 100 && !isFirstPage && orderByRatingView.isSelected()) {
                // onRefresh raised the page before sending, so stepping back repeats it: if page 2
                // fails, the next load-more sends 2 again.
                --commentPage;
            }
            recyclerView.updateEmptyOrErrorView(false);
        }


        // Every response, including the shop list and delete, ends in first-page mode, so each
        // load-more has to clear the flag again.
        isFirstPage = true;
    }

    /**
     * Serves pull-to-refresh, sort clicks, shop changes and load-more, which it tells apart
     * through isFirstPage and the refresh indicator.
     */
    @Override
    public void onRefresh() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }
        // Without a network no request is sent, and the indicator is stopped so it doesn't spin
        // forever.
        if (!Utils.isNetworkAvailable(this)) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_no_network_connection),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The pet shops are loaded first; their comments follow once they have arrived
        if (!petShopsLoaded) {
            String requestUrl = "https://api.petshop.example/app/rest/merchant/getMyPetShop";
            Map<String, String> params = new HashMap<>();
            params.put("verified", "true");

            Type type = new TypeToken<List<PetShopVO>>() {
            }.getType();
            JsonResponseProcessor jsonResponseProcessor = new JsonResponseProcessor(this, type);
            jsonResponseProcessor.setCompleteListener(this);
            jsonResponseProcessor.setResultCode(101);

            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, requestUrl, jsonResponseProcessor,
                    jsonResponseProcessor, params);
            MaoMaoApplication.addToRequestQueue(multipartRequest);
            return;
        }
        // With no shops there is nothing to query, so only the indicator is stopped.
        if (petShops.size() <= 0) {
            if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                AppLog.warning(logTag, "PetShoplist.size() is 0!");
            }
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        String requestUrl = "https://api.petshop.example/app/rest/petshopCom/getComsBypsId";
        Map<String, String> params = new HashMap<>();
        // A pull, a sort or a shop pick (the spinner shows) loads the first page, even while a
        // load-more is under way.
        if (swipeRefreshLayout.isRefreshing()) {
            isFirstPage = true;
        }
        if (orderByRatingView.isSelected()) {
            requestUrl = "https://api.petshop.example/app/rest/petshopCom/getComsByRating";
            // A first page sends index 0, and each load-more raises the index before sending,
            // giving 1, 2 and so on.
            if (isFirstPage) {
                commentPage = 0;
            } else {
                ++commentPage;
            }
            params.put("index", String.valueOf(commentPage));
            // An activated rating view means ascending order; a new rating selection starts out
            // descending unless it was activated before.
            params.put("orderby", orderByRatingView.isActivated() ? "asc" : "desc");
        } else if (orderByTimeView.isSelected()) {
            requestUrl = "https://api.petshop.example/app/rest/petshopCom/getComsBypsId";
            if (!isFirstPage) {
                // Time paging asks for comments from the last loaded comment's date onward. The
                // first page sends no startDate.
                params.put("startDate", comments.get(comments.size() - 1).getCommentDate());
            }
        }

        int selectedPosition = petShopSpinner.getSelectedItemPosition();
        // Before any selection the spinner can report AdapterView.INVALID_POSITION (-1), so the
        // first shop is used.
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }

        params.put("psId", petShops.get(selectedPosition).getId());
        // Page size is 50 comments per request.
        params.put("count", String.valueOf(50));

        Type type = new TypeToken<List<PetShopCommentVO>>() {
        }.getType();
        JsonResponseProcessor jsonResponseProcessor =
                new JsonResponseProcessor(this, type);
        jsonResponseProcessor.setCompleteListener(this);
        jsonResponseProcessor.setResultCode(100);

        // Comment queries use GET while the shop and delete requests use POST.
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.GET, requestUrl, jsonResponseProcessor,
                jsonResponseProcessor, params);
        MaoMaoApplication.addToRequestQueue(multipartRequest);
    }

    @Override
    public void onLoadMore() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "onLoadingMore");
        }
        // Marks the request as a next page; onRefresh keeps this only while the refresh indicator
        // is off.
        isFirstPage = false;
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_by_rating:
                AppLog.debug(logTag, "order_by_rating");
                // A second click on the rating order toggles ascending/descending
                if (orderByRatingView.isSelected()) {
                    orderByRatingView.setActivated(!orderByRatingView.isActivated());
                } else {
                    orderByRatingView.setSelected(true);
                    orderByTimeView.setSelected(false);
                }
                // The indicator is shown before onRefresh so the sort change loads a first page.
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
                break;
            case R.id.order_by_time:
                AppLog.debug(logTag, "order_by_time");
                // Clicking time order again while it is selected still reloads from the first
                // page.
                orderByTimeView.setSelected(true);
                orderByRatingView.setSelected(false);
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
                break;
            default:
                break;
        }

    }

    /** Whether one of these sub comments, rather than their main comment, was chosen. */
    private boolean isSubCommentSelected(List<PetShopCommentVO> secondaryCmts) {
        // The upper bound check also rejects an index left from a tap on a comment with more
        // replies.
        return secondaryCmts != null && selectedSubCommentIndex >= 0 &&
                selectedSubCommentIndex < secondaryCmts.size();
    }

    /**
     * Acts on the menu opened from onItemClick: the menu info gives the comment row, and
     * selectedSubCommentIndex picks a reply within it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A logged-out user's choice is consumed with no action.
        if (!(MaoMaoApplication.getInstance().isLoggedIn() &&
                MaoMaoApplication.getInstance().getUserVO() != null)) {
            return true;
        }
        BPRecyclerView.ItemContextMenuInfo itemContextMenuInfo =
                (BPRecyclerView.ItemContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        List<PetShopCommentVO> secondaryCmts = comments.get(itemContextMenuInfo.position).getSubComments();

        switch (menuItemId) {
            case R.id.action_reply_comment:
                Intent intent = new Intent(this, NewPetshopCmtActivity.class);
                // The reply screen gets the selected shop's id and the id of the comment or reply
                // being answered.
                intent.putExtra("com.welneto.maomaomerchant.extra_petshop_id",
                        petShops.get(petShopSpinner.getSelectedItemPosition()).getId());
                if (isSubCommentSelected(secondaryCmts)) {
                    intent.putExtra("com.welneto.maomaomerchant.extra_ps_comment_id",
                            secondaryCmts.get(selectedSubCommentIndex).getId());
                } else {
                    intent.putExtra("com.welneto.maomaomerchant.extra_ps_comment_id",
                            comments.get(itemContextMenuInfo.position).getId());
                }
                startActivity(intent);
                return true;
            case R.id.action_delete:
                // A negative row position means no row was resolved, so nothing is sent.
                if (itemContextMenuInfo.position <= -1) {
                    AppLog.error(logTag, "Invalid selected position");
                    return true;
                }
                // Both indexes are stored for the code 115 handler. Nothing is removed locally
                // until the delete succeeds.
                deletePosition = itemContextMenuInfo.position;
                deleteSubIndex = isSubCommentSelected(secondaryCmts) ? selectedSubCommentIndex : -1;
                String requestUrl = "https://api.petshop.example/app/rest/petshopCom/delete";
                Map<String, String> params = new HashMap<>();
                // The deleted entry is the one that the code 115 handler removes locally.
                if (isSubCommentSelected(secondaryCmts)) {
                    params.put("psComId", secondaryCmts.get(selectedSubCommentIndex).getId());
                } else {
                    params.put("psComId", comments.get(itemContextMenuInfo.position).getId());
                }

                // The delete response is parsed as a comment list, though the code 115 handler
                // doesn't read the result.
                Type type = new TypeToken<List<PetShopCommentVO>>() {
                }.getType();
                JsonResponseProcessor jsonResponseProcessor = new
                        JsonResponseProcessor(this, type);
                jsonResponseProcessor.setCompleteListener(this);
                jsonResponseProcessor.setResultCode(115);

                MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, requestUrl, jsonResponseProcessor,
                        jsonResponseProcessor, params);
                MaoMaoApplication.addToRequestQueue(multipartRequest);
                return true;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interaction);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // The spinner adapter starts empty and is filled from the shop-list response.
        petShopAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, new ArrayList<String>());
        // The spinner is built in code and placed in the action bar by onCreateOptionsMenu.
        petShopSpinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        petShopSpinner.setAdapter(petShopAdapter);

        // initViews comes last because it posts the first refresh, which needs the spinner and its
        // adapter.
        initViews();
    }

    /**
     * Builds the menu for the tapped comment, or for the tapped reply when one is chosen.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        BPRecyclerView.ItemContextMenuInfo itemContextMenuInfo =
                (BPRecyclerView.ItemContextMenuInfo) menuInfo;
        getMenuInflater().inflate(R.menu.context_menu_petshop_cmt_item_action, menu);
        PetShopCommentVO comment = comments.get(itemContextMenuInfo.position);
        List<PetShopCommentVO> secondaryCmts = comment.getSubComments();
        if (isSubCommentSelected(secondaryCmts)) {
            comment = secondaryCmts.get(selectedSubCommentIndex);
        }
        // Delete is offered only when that comment's author is the current user or the user is an
        // admin.
        if (!Utils.isSameUser(comment.getUser(),
                MaoMaoApplication.getInstance().getUserVO()) &&
                !Utils.isAdmin()) {
            menu.removeItem(R.id.action_delete);
        }
        menu.setHeaderTitle(R.string.context_menu_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shop spinner is the action view of an item that always shows in the action bar.
        menu.add(Menu.NONE, R.id.menuitem_1, 50, R.string.menu_my_petshop).setActionView(petShopSpinner).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A shop change clears the list at once, then reloads from the first page. onRefresh reads the
     * new spinner position for the shop id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLog.debug(logTag, "onItemSelected");
        comments.clear();
        recyclerView.getWrapperAdapter().notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
