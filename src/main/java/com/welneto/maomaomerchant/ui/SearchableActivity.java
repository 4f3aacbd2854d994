/*
 * Runs keyword searches for users, pet shops or messages and pages through the results in one
 * list. The search type comes from the launching intent; submitting a query in the action-bar
 * SearchView clears all state and requests page 0, and scrolling to the bottom requests the next
 * page. Each response is appended both to the list for the current type and to resultTitles, which
 * backs the adapter, so a row position indexes both. Taps open a detail screen with the object at
 * that position, and a ViewAnimator stands in for the list while it is empty.
 */
package com.welneto.maomaomerchant.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.listener.AbsListScrollDetector;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the results of a submitted search query.
 */
public class SearchableActivity extends BaseAppCompatActivity
        implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener {
    /**
     * Empty view of the list: child 0 is shown when a successful search leaves no rows, child 1
     * when a request fails with no rows.
     */
    private ViewAnimator resultAnimator;
    private ArrayAdapter<String> resultAdapter;
    /**
     * Row texts shown by resultAdapter, kept parallel to whichever of the three result lists
     * matches searchType.
     */
    private List<String> resultTitles = new ArrayList<>();
    private ListView resultList;

    private String keyword;
    // 301: users, 305: pet shops, 310: messages
    private int searchType;

    /**
     * Page sent by loadResults; reset to 0 on each submitted query and raised by one each time the
     * bottom is reached, so after two scrolls to the bottom index is "2".
     */
    private int pageIndex = 0;

    private int selectedIndex = -1;

    private List<UserVO> userResults = new ArrayList<>();
    private List<PetShopVO> petShopResults = new ArrayList<>();
    private List<MessageVO> messageResults = new ArrayList<>();

    /**
     * When true, reaching the bottom requests nothing more; cleared on each new query.
     */
    private boolean reachedEnd = false;
    /**
     * Pages in more results when the list is scrolled to its bottom; registered on resultList in
     * onCreate.
     */
    AbsListScrollDetector scrollListener = new AbsListScrollDetector() {

        @Override
        public void onBottomReached(View v) {
            super.onBottomReached(v);
            if (!reachedEnd) {
                pageIndex++;
                loadResults();
            }
        }
    };

    /**
     * Requests the next page of results for the current keyword.
     */
    private void loadResults() {
        // Logged only when Utils.isDebug() holds and the log level is at least 13.
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }

        String url;
        Type resultListType;
        Map<String, String> params = new HashMap<>();
        // Every request asks for 20 items at page pageIndex, both sent as strings.
        params.put("index", pageIndex + "");
        params.put("count", "20");

        // Types 301 and 310 share one endpoint and differ only in the searchType parameter; 305
        // uses a pet-shop lookup by name with verified set to "false". Any unrecognised type falls
        // through to the user search.
        switch (searchType) {
            case 310:
                url = "https://www.pet-service.example/app/rest/search";
                // The TypeToken tells the response processor which list type to parse and must
                // match the cast used for the same searchType in onRequestComplete.
                resultListType = new TypeToken<List<MessageVO>>() {
                }.getType();
                params.put("keyWords", keyword);
                params.put("searchType", "searchmessage");
                break;

            case 305:
                url = "https://www.pet-service.example/app/rest/petshop/getPetShopByName";
                resultListType = new TypeToken<List<PetShopVO>>() {
                }.getType();
                params.put("psName", keyword);
                params.put("verified", "false");
                break;

            case 301:
            default:
                url = "https://www.pet-service.example/app/rest/search";
                resultListType = new TypeToken<List<UserVO>>() {
                }.getType();
                params.put("keyWords", keyword);
                params.put("searchType", "searchuser");
                break;
        }

        JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this, resultListType);
        responseProcessor.setCompleteListener(this);
        MultipartRequest request = new MultipartRequest(Request.Method.GET, url,
                responseProcessor, responseProcessor, params);

        MaoMaoApplication.addToRequestQueue(request);
    }

    @Override
    public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(success, result, errorInfo);
        // Only a successful List response adds rows; the cast below is unchecked and relies on
        // searchType still matching the type the request was built with.
        if (success && result instanceof List) {
            switch (searchType) {
                case 305:
                    List<PetShopVO> petShopVOList = (List<PetShopVO>) result;
                    if (petShopVOList.size() > 0) {
                        // Items are appended in server order to both the object list and
                        // resultTitles, so row i and object i stay the same item; an empty page
                        // adds nothing.
                        petShopResults.addAll(petShopVOList);
                        for (PetShopVO petShop : petShopVOList) {
                            resultTitles.add(petShop.getName());
                        }
                        resultAdapter.notifyDataSetChanged();
                    }
                    break;

                case 301:
                    List<UserVO> userVOList = (List<UserVO>) result;
                    if (userVOList.size() > 0) {
                        userResults.addAll(userVOList);
                        for (UserVO user : userVOList) {
                            resultTitles.add(user.getNickname());
                        }
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        // For users an empty page marks the end, so the scroll listener stops
                        // paging.
                        if (!reachedEnd) {
                            reachedEnd = true;
                        }
                    }
                    break;
                case 310:
                    List<MessageVO> messageVos = (List<MessageVO>) result;
                    if (messageVos.size() > 0) {
                        messageResults.addAll(messageVos);
                        for (MessageVO message : messageVos) {
                            resultTitles.add(message.getContent());
                        }
                        resultAdapter.notifyDataSetChanged();
                    }
                    break;
            }

            // After a success with still no rows the empty view shows child 0; after a failure it
            // shows child 1 only if the list is empty, so a failed later page keeps the rows
            // already loaded.
            if (resultTitles.size() == 0) {
                resultAnimator.setDisplayedChild(0);
            }
        } else {
            if (resultTitles.size() == 0) {
                resultAnimator.setDisplayedChild(1);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        resultList = (ListView) findViewById(R.id.listview_search_result);
        // The adapter wraps resultTitles itself, so later changes to that list appear after
        // notifyDataSetChanged.
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, resultTitles);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(scrollListener);

        // Without the extra, the search is for pet shops (305).
        searchType = getIntent().getIntExtra("com.welneto.maomaomerchant.extra_search_type", 305);

        resultAnimator = (ViewAnimator) findViewById(R.id.viewanimator_no_content_hint);
        TextView noContentHintTxt = (TextView) findViewById(R.id.txtview_no_content_hint);
        noContentHintTxt.setText(getString(R.string.no_result_hint));
        TextView errorHintTxt = (TextView) findViewById(R.id.txtview_loading_error);
        errorHintTxt.setText(getString(R.string.loading_error));
        // resultAnimator replaces the list whenever the adapter has no rows.
        resultList.setEmptyView(resultAnimator);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // 显示返回图标(默认显示了应用程序icon)
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_searchable, menu);

        // expand the searchview and attach suggestions to it
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        // The SearchView is the action view of the search item; its searchable configuration comes
        // from this activity's component, and setIconified(false) opens it expanded so the user
        // can type at once.
        final SearchView searchView = (SearchView)
                menu.findItem(R.id.action_search_searchable).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The object handed to the detail screen is looked up by row position in the list for the
        // current searchType, relying on that list matching resultTitles.
        switch (searchType) {
            case 305:
                if (position <= petShopResults.size()) {
                    Intent intent = new Intent(this, PetshopDetailActivity.class);
                    intent.putExtra("com.welneto.maomaomerchant.extra_petshopvo", petShopResults.get(position));
                    startActivity(intent);
                } else {
                    return;
                }
                break;

            case 301:
                if (position <= userResults.size()) {
                    Intent intent = new Intent(this, UserDetailActivity.class);
                    intent.putExtra("com.welneto.maomaomerchant.extra_uservo", userResults.get(position));
                    startActivity(intent);
                } else {
                    return;
                }
                break;
            case 310:
                if (position <= messageResults.size()) {
                    Intent intent = new Intent(this, MsgDetailActivity.class);
                    intent.putExtra("com.welneto.maomaomerchant.extra_messagevo", messageResults.get(position));
                    startActivity(intent);
                } else {
                    return;
                }
                break;
        }

        // Skipped when a case returns early; an unknown searchType still reaches it.
        AppLog.debug(logTag, "Listitem selected: " + position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the screen and still passes the item on to the superclass.
                finish();
                return super.onOptionsItemSelected(item);

            case R.id.action_search_searchable:
                AppLog.debug(logTag, "R.id.action_search_searchable selected");
                // Returning false leaves the search item to default handling.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        AppLog.debug(logTag, "onQueryTextChange: " + query);
        // Returning false keeps the SearchView's default behaviour for typed text; searches run
        // only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A new query discards all earlier results, resets paging and the end flag, and refreshes
        // the adapter before loading page 0.
        keyword = query;
        pageIndex = 0;
        reachedEnd = false;
        userResults.clear();
        petShopResults.clear();
        messageResults.clear();
        resultTitles.clear();
        resultAdapter.notifyDataSetChanged();
        Utils.showProgressDialog(this, R.string.loading_text_searching, true);
        loadResults();
        // Returning true tells the SearchView the query was handled, so it does not launch its own
        // search intent.
        return true;
    }
}
