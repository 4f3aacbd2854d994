/*
 * Sets up an empty list bound to the adapter, works out whose list to show and which kind, then
 * makes one GET request whose result is parsed into UserVO objects. onRequestComplete appends the
 * parsed users to the same list the adapter holds and tells the recycler view to show them, or to
 * show its empty or error view. Row clicks map the holder back to that list.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.LikeListAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.view.BPRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users a user follows (list type 120) or the user's fans (121); the user comes from the
 * intent, else the logged-in user. A row opens that user's profile.
 */
public class UserListActivity extends BaseAppCompatActivity implements LikeListAdapter.LikeClickListener {

    private BPRecyclerView recyclerView;
    /**
     * Shared with the adapter, so rows appear only after items are added here and the adapter is
     * notified.
     */
    private List<UserVO> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra counts as 120, and any value other than 120 shows fans.
        boolean follows = getIntent().getIntExtra("com.welneto.maomaomerchant.extra_user_list_type", 120) == 120;
        setTitle(follows ? R.string.title_user_follows : R.string.title_user_fans);

        LikeListAdapter adapter = new LikeListAdapter(this, users);
        adapter.setOnItemClickListener(this);
        recyclerView = (BPRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        UserVO user = (UserVO) getIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_uservo");
        if (user == null) {
            user = MaoMaoApplication.getInstance().getUserVO();
        }
        // With no user at all, no request is made and the list stays empty.
        if (user == null) {
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", user.getId());
        // The TypeToken tells the processor to parse the JSON into a List of UserVO.
        JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this,
                new TypeToken<List<UserVO>>() {
                }.getType());
        responseProcessor.setCompleteListener(this);
        // The path ends in getFollows or getFans, with userId sent as a parameter.
        MaoMaoApplication.addToRequestQueue(new MultipartRequest(Request.Method.GET,
                "https://server.example/app/rest/user/" + (follows ? "getFollows" : "getFans"),
                responseProcessor, responseProcessor, params));
    }

    @Override
    public void onRequestComplete(boolean success, Object response, ErrorInfo errorInfo) {
        super.onRequestComplete(success, response, errorInfo);
        // The instanceof check guards the unchecked cast; a failed or non-list result adds
        // nothing.
        if (success && response instanceof List) {
            users.addAll((List<UserVO>) response);
            // Reports the whole list as inserted from position 0; for example, 5 users fetched
            // into an empty list give a range starting at 0 with length 5.
            recyclerView.getWrapperAdapter().notifyInnerRangeInserted(0, users.size());
        }
        // Called on success and on failure alike, so the view can pick its empty or error state.
        recyclerView.updateEmptyOrErrorView(success);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        // The holder's position indexes users directly.
        intent.putExtra("com.welneto.maomaomerchant.extra_uservo", users.get(recyclerView.getPosition(viewHolder)));
        startActivity(intent);
    }
}
