/*
 * Shows one user's profile card above a paged list of that user's messages, and lets the viewer
 * like, collect, forward, comment on, delete and follow from it. onCreate takes the user from the
 * launching intent or, failing that, looks one up by nickname, then loads the first page. Each
 * network call goes through the shared request queue with this activity as its complete listener.
 * onRequestComplete then uses the pendingRequest code set just before sending to decide which
 * state to update. Message clicks record position and likeCountView, which the later menu, result
 * and completion callbacks rely on to find the affected message.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.MessageListAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pull-to-refresh, header clicks, popup menu items, message clicks
 * and long clicks, and list load-more, so all of these callbacks share the fields below.
 */
public class UserDetailActivity extends BaseAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        MessageListAdapter.MessageClickListener,
        MessageListAdapter.MessageLongClickListener,
        BPRecyclerView.OnLoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the user card as header view 0. Positions returned by getPosition are used directly as
     * indexes into messages and passed to the notifyInner calls.
     */
    private BPRecyclerView recyclerView;
    /**
     * Profile being shown. It stays null until the intent extra or the nickname lookup supplies
     * it, and onRefresh sends nothing while it is null.
     */
    private UserVO user;
    /**
     * Backing list handed to the adapter in onCreate, so it is only changed in place (addAll,
     * remove) and each change is followed by a notify call on the wrapper adapter.
     */
    private List<MessageVO> messages = new ArrayList<>();
    /**
     * Index into messages of the item last clicked or long-clicked; popup, action mode, activity
     * result and completion handlers all read messages.get(position) from it.
     */
    private int position;
    /**
     * Paging cursor sent as startDate. It starts at the current time in this pattern and is
     * replaced by the postedDate of the last message of each non-empty page, so the next load
     * continues from where the previous page ended.
     */
    private String startDate = DateUtil.formatNowWithPattern("yyyyMMdd HH:mm:ss.SSS");
    /**
     * Selects the onRequestComplete branch: 100 message list, 115 delete, 125 user lookup, 210
     * collect, 215 like, 220 follow. It is set before each request is queued.
     */
    private int pendingRequest = 100;
    /**
     * Like counter of the last clicked message row, captured in onItemClick so the like completion
     * and onActivityResult can update that row without re-binding it.
     */
    private TextView likeCountView;
    /**
     * Assigned in onClick from the tapped follow button so the follow completion can update its
     * selected state; bindUserInfo uses a separate local variable of the same name.
     */
    private ImageButton followButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // Find the Toolbar and set it to the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (BPRecyclerView) findViewById(R.id.recyclerview);

        // This is null when the launcher passed only a nickname; that case is handled further
        // down.
        user = (UserVO) getIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_uservo");

        // The adapter shares the messages list, so later changes to the list show up once the
        // wrapper adapter is notified.
        MessageListAdapter adapter = new MessageListAdapter(this, messages);
        adapter.setListeners(this, this);
        recyclerView.setOnLoadingMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Inflated with the list as parent for layout params but not attached (false), because
        // addHeaderView attaches it as the header.
        View userInfoHeader = getLayoutInflater().inflate(R.layout.user_info_cardview,
                recyclerView, false);

        recyclerView.addHeaderView(userInfoHeader);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Bound before the user may be known; with a null user this shows the default avatar and
        // zero counts until the lookup completes.
        bindUserInfo(user, recyclerView.getHeaderView(0));

        // The header is item 0 in the wrapper adapter, so this redraws it with the values just
        // bound.
        recyclerView.getWrapperAdapter().notifyItemChanged(0);

        // Without a serialized user, fall back to fetching one by nickname; an empty nickname or
        // no network leaves the placeholder card with no request sent.
        if (user == null) {
            String userNickName = getIntent().getStringExtra("com.welneto.maomaomerchant.extra_user_nickname");
            if (Utils.isEmpty(userNickName)) {
                Toast.makeText(this, R.string.user_not_exist, Toast.LENGTH_SHORT).show();
            } else if (!Utils.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.toast_no_network_connection),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Routes the completion to the lookup branch, which binds the returned user and
                // then loads the first message page.
                pendingRequest = 125;
                Map<String, String> params = new HashMap<>();
                params.put("nickName", userNickName);

                JsonResponseProcessor responseProcessor = new JsonResponseProcessor(
                        this, UserVO.class);
                responseProcessor.setMessageMode(2);
                responseProcessor.setCompleteListener(this);

                MaoMaoApplication.addToRequestQueue(
                        new MultipartRequest(Request.Method.GET, "https://server.example/app/rest/user/getUserByNickName",
                                responseProcessor, responseProcessor, params));
            }
        } else {
            // Pull-to-refresh is turned off once a user is known; further pages are requested
            // through onLoadMore.
            swipeRefreshLayout.setEnabled(false);
            onRefresh();
        }
    }

    /**
     * Fills the header card from user, or with the default avatar and zero counts when user is
     * null, in which case nickname, description and follow button are left untouched. The follow
     * button is hidden when user matches the logged-in user and shown selected when isFollowed is
     * the string "true".
     */
    private void bindUserInfo(UserVO user, View cardView) {
        TextView postCountView = (TextView) cardView.findViewById(R.id.txtview_user_info_posts);
        TextView followCountView = (TextView) cardView.findViewById(R.id.txtview_user_info_follows);
        TextView petCountView = (TextView) cardView.findViewById(R.id.txtview_user_info_pets);
        TextView fansCountView = (TextView) cardView.findViewById(R.id.txtview_user_info_fans);
        ImageView avatarView = (ImageView) cardView.findViewById(R.id.imgview_user_avatar);
        TextView nickNameView = (TextView) cardView.findViewById(R.id.txtview_user_nick_name);
        TextView descView = (TextView) cardView.findViewById(R.id.txtview_user_desc);
        ImageButton followButton = (ImageButton) cardView.findViewById(R.id.btn_follow);

        if (user != null) {
            // With no avatar set, the bundled default is passed as a drawable URI, so the image
            // loader handles both cases through one call.
            final String imageUrl = user.getAvatar() == null ?
                    Utils.drawableUri(R.drawable.img_avatar_male_default) :
                    Utils.toFullUrl(user.getAvatar().getUri());

            ImageLoader.getInstance().displayImage(imageUrl, avatarView);
            postCountView.setText(getString(R.string.user_info_posts, user.getMessageCount()));
            followCountView.setText(getString(R.string.user_info_follows, user.getFollowCount()));
            fansCountView.setText(getString(R.string.user_info_fans, user.getFansCount()));
            petCountView.setText(getString(R.string.user_info_pets, user.getPetCount()));
            nickNameView.setText(user.getNickname());
            descView.setText(user.getDesc());
            followButton.setVisibility(Utils.isSameUser(user, MaoMaoApplication.getInstance().getUserVO()) ? View.GONE : View.VISIBLE);
            followButton.setSelected("true".equals(user.getIsFollowed()));
        } else {
            avatarView.setImageResource(R.drawable.img_avatar_male_default);
            postCountView.setText(getString(R.string.user_info_posts, 0));
            followCountView.setText(getString(R.string.user_info_follows, 0));
            fansCountView.setText(getString(R.string.user_info_fans, 0));
            petCountView.setText(getString(R.string.user_info_pets, 0));
        }
    }

    @Override
    protected void onDestroy() {
        recyclerView.clearOnScrollListeners();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // The toolbar up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 17 is the request code used by onItemClick to open a message detail or
                // new-comment screen, so position and likeCountView still point at that message.
                case 17:
                    String msgDeleted = null;
                    String msgCollected = null;
                    String msgLiked = null;
                    // With no data, all three flags stay null and none of the branches below
                    // changes anything.
                    if (data != null) {
                        msgDeleted = data.getStringExtra("com.welneto.maomaomerchant.extra_msg_deleted");
                        msgCollected = data.getStringExtra("com.welneto.maomaomerchant.extra_msg_collected");
                        msgLiked = data.getStringExtra("com.welneto.maomaomerchant.extra_msg_liked");
                    }

                    // A message reported deleted is removed locally, with no request sent from
                    // here.
                    if ("true".equals(msgDeleted)) {
                        messages.remove(position);
                        recyclerView.getWrapperAdapter().notifyInnerItemRemoved(position);
                    } else {
                        MessageVO message = messages.get(position);
                        // Each flag is applied only when it is exactly "true" or "false"; any
                        // other value leaves the count alone. Example: collected "true" with a
                        // count of 4 gives 4 + 1 = 5.
                        if ("true".equals(msgCollected)) {
                            message.setCollected("true");
                            message.setCollectCount(message.getCollectCount() + 1);
                        } else if ("false".equals(msgCollected)) {
                            message.setCollected("false");
                            message.setCollectCount(message.getCollectCount() - 1);
                        }

                        if ("true".equals(msgLiked)) {
                            message.setLiked("true");
                            message.setLikeCount(message.getLikeCount() + 1);

                            // The counter view is set directly because the row is not re-bound
                            // after this change.
                            likeCountView.setText(String.valueOf(message.getLikeCount()));
                            likeCountView.setActivated(true);
                        } else if ("false".equals(msgLiked)) {
                            message.setLiked("false");
                            message.setLikeCount(message.getLikeCount() - 1);

                            likeCountView.setText(String.valueOf(message.getLikeCount()));
                            likeCountView.setActivated(false);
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

    /**
     * Handles the popup opened from a message's extra-action button. Position was set by that
     * click, so the message is read before switching on the item id.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean retVal = true;

        MessageVO message = messages.get(position);

        switch (menuItem.getItemId()) {
            case R.id.action_delete:

                // Repeats the poster-or-admin check that onItemClick uses to hide this item, so no
                // delete is sent for anyone else.
                if (Utils.isSameUser(message.getPoster(),
                        MaoMaoApplication.getInstance().getUserVO()) || Utils.isAdmin()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("msgId", message.getId());

                    JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this,
                            R.string.toast_del_successful, R.string.toast_del_failed);
                    responseProcessor.setCompleteListener(this);

                    MultipartRequest request = new MultipartRequest(Request.Method.POST,
                            "https://server.example/app/rest/message/delete", responseProcessor,
                            responseProcessor, params);

                    // Routes the completion to the delete branch, which removes messages[position]
                    // and adjusts the stored message count.
                    pendingRequest = 115;

                    MaoMaoApplication.addToRequestQueue(request);
                }
                break;
            case R.id.action_share:
                break;
            case R.id.action_collect:
                if (MaoMaoApplication.getInstance().isLoggedIn() &&
                        MaoMaoApplication.getInstance().getUserVO() != null) {
                    if (!Utils.isNetworkAvailable(this)) {
                        Toast.makeText(this, getString(R.string.toast_no_network_connection),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("msgId", message.getId());

                    JsonResponseProcessor responseProcessor;

                    // Sends the opposite of the current state: a collected message sends
                    // isCollect=false, and the success and failure toasts are chosen to match.
                    if ("true".equals(message.getCollected())) {
                        params.put("isCollect", "false");
                        responseProcessor = new JsonResponseProcessor(this,
                                R.string.toast_cancel_collect_successful,
                                R.string.toast_cancel_collect_failed);
                    } else {
                        params.put("isCollect", "true");
                        responseProcessor = new JsonResponseProcessor(this,
                                R.string.toast_collect_successful,
                                R.string.toast_collect_failed);
                    }
                    responseProcessor.setCompleteListener(this);

                    MultipartRequest request = new MultipartRequest(Request.Method.POST,
                            "https://server.example/app/rest/message/collect", responseProcessor,
                            responseProcessor, params);

                    // The local collected flag and count flip only when the completion reports
                    // success.
                    pendingRequest = 210;

                    MaoMaoApplication.addToRequestQueue(request);
                } else {
                    Utils.showLoginRequired(this);
                }
                break;
            default:
                // Unknown items are reported as not consumed.
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder) {
        final int viewId = view.getId();
        // Recorded before any branch runs, because the popup, result and completion callbacks read
        // messages.get(position) later.
        position = recyclerView.getPosition(viewHolder);

        // Kept so a like toggle, or a result from a detail screen, can update this row's counter
        // without re-binding it.
        likeCountView = ((MessageListAdapter.MessageViewHolder) viewHolder).getLikeView();

        MessageVO messageVO = messages.get(position);

        Map<String, String> params = new HashMap<>();

        switch (viewId) {
            case R.id.imgview_msg_extra_action:
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_msg_extra_action, popup.getMenu());

                // The collect entry is retitled to its cancel form when the message is already
                // collected, matching the request onMenuItemClick will send.
                if ("true".equals(messageVO.getCollected())) {
                    popup.getMenu().findItem(R.id.action_collect).setTitle(
                            R.string.title_action_cancel_collect);
                }

                // Delete is offered only when the poster matches the logged-in user or
                // Utils.isAdmin() returns true.
                if (!Utils.isSameUser(messageVO.getPoster(),
                        MaoMaoApplication.getInstance().getUserVO()) &&
                        !Utils.isAdmin()) {
                    popup.getMenu().removeItem(R.id.action_delete);
                }

                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
            case R.id.message_item_container: // fall through
            case R.id.frame_layout_comment:
                Intent intent;
                // Tapping the comment area opens the detail screen scrolled to its list when there
                // are comments. With none it opens the new-comment composer (type 102) for
                // logged-in users. Tapping the item body always opens the detail screen.
                if (viewId == R.id.frame_layout_comment) {
                    if (messageVO.getCommentCount() > 0) {
                        intent = new Intent(this, MsgDetailActivity.class);
                        intent.putExtra("com.welneto.maomaomerchant.extra_scroll_to_list_pos", true);
                    } else if (MaoMaoApplication.getInstance().isLoggedIn() &&
                            MaoMaoApplication.getInstance().getUserVO() != null) {
                        intent = new Intent(this, NewMsgActivity.class);
                        intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 102);
                    } else {
                        Utils.showLoginRequired(this);
                        // Returns rather than breaks, because intent is still unassigned here and
                        // would be used below.
                        return;
                    }
                } else {
                    intent = new Intent(this, MsgDetailActivity.class);
                }

                intent.putExtra("com.welneto.maomaomerchant.extra_messagevo", messageVO);
                // Request code 17 makes the deleted, collected and liked flags come back to
                // onActivityResult.
                startActivityForResult(intent, 17);
                break;
            case R.id.frame_layout_forward:
                if (MaoMaoApplication.getInstance().isLoggedIn() &&
                        MaoMaoApplication.getInstance().getUserVO() != null) {
                    // A message with a forward id but no forwarded message object is refused with
                    // a toast instead of opening the composer.
                    if (messageVO.getFwMsgId() != null && messageVO.getFwMsgVO() == null) {
                        Toast.makeText(this, R.string.toast_fwd_del_msg, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    intent = new Intent(this, NewMsgActivity.class);

                    intent.putExtra("com.welneto.maomaomerchant.extra_messagevo", messageVO);
                    // Type 101 opens the composer in forward mode with this message attached.
                    intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 101);
                    startActivity(intent);
                } else {
                    Utils.showLoginRequired(this);
                }

                break;
            case R.id.frame_layout_like:
                if (MaoMaoApplication.getInstance().isLoggedIn() &&
                        MaoMaoApplication.getInstance().getUserVO() != null) {
                    if (!Utils.isNetworkAvailable(this)) {
                        Toast.makeText(this, getString(R.string.toast_no_network_connection),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Flips the highlight before the request so the tap shows at once. A failure
                    // flips it back in onRequestComplete; a success changes only the liked flag
                    // and count.
                    likeCountView.setActivated(!likeCountView.isActivated());

                    params.put("msgId", messageVO.getId());
                    // Example: liked "true" sends isLike=false; any other value, including null,
                    // sends "true".
                    params.put("isLike",
                            "true".equals(messageVO.getLiked()) ?
                                    "false" :
                                    "true");

                    JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this);
                    responseProcessor.setCompleteListener(this);

                    MultipartRequest request = new MultipartRequest(Request.Method.POST,
                            "https://server.example/app/rest/message/like", responseProcessor,
                            responseProcessor, params);

                    pendingRequest = 215;

                    MaoMaoApplication.addToRequestQueue(request);
                } else {
                    Utils.showLoginRequired(this);
                }
                break;
            case R.id.fwd_message:
                // Opens the embedded forwarded message unless only its id remains, in which case a
                // toast is shown.
                if (messageVO.getFwMsgId() != null && messageVO.getFwMsgVO() == null) {
                    Toast.makeText(this, R.string.toast_view_del_fwd_msg, Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, MsgDetailActivity.class);
                    intent.putExtra("com.welneto.maomaomerchant.extra_messagevo", messageVO.getFwMsgVO());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder) {
        // Recorded for deleteMessage, which the action mode calls after this method returns.
        position = recyclerView.getPosition(viewHolder);
        MessageVO message = messages.get(position);
        // Action mode starts when logged in and either the poster is non-null and matches the
        // logged-in user, or Utils.isAdmin() returns true. Because && binds before ||, the admin
        // check does not need a non-null poster. The return value tells the list whether the long
        // click was consumed.
        if (message != null && MaoMaoApplication.getInstance().isLoggedIn()) {
            UserVO poster = message.getPoster();
            if (poster != null &&
                    Utils.isSameUser(poster, MaoMaoApplication.getInstance().getUserVO()) ||
                    Utils.isAdmin()) {
                startActionMode(actionModeCallback);
                return true;
            }
        }

        return false;
    }

    // Deletes the message at the selected position
    private void deleteMessage() {
        // Sends the same delete request as the popup menu path; position comes from the long click
        // that opened the action mode.
        Map<String, String> params = new HashMap<>();
        params.put("msgId", messages.get(position).getId());

        JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this,
                R.string.toast_del_successful, R.string.toast_del_failed);
        responseProcessor.setCompleteListener(this);

        MultipartRequest request = new MultipartRequest(Request.Method.POST,
                "https://server.example/app/rest/message/delete", responseProcessor, responseProcessor,
                params);
        pendingRequest = 115;

        MaoMaoApplication.addToRequestQueue(request);
    }

    /**
     * Contextual action bar shown after a long click; delete is its only handled item.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // The menu is inflated once here; onPrepareActionMode leaves it unchanged.
            inflater.inflate(R.menu.context_menu_user_item_action, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteMessage();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    @Override
    public void onRefresh() {
        // Every list load, including load-more, resets the code so its completion appends to
        // messages.
        pendingRequest = 100;

        // Logs only in debug builds at log level 13 or above.
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }

        // Stops the spinner on both early exits, since no completion will arrive to do it.
        if (!Utils.isNetworkAvailable(this)) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_no_network_connection),
                    Toast.LENGTH_SHORT).show();

            return;
        } else if (user == null) {
            swipeRefreshLayout.setRefreshing(false);

            return;
        }

        Map<String, String> params = new HashMap<>();
        // Asks for up to 20 messages of this user, starting at the startDate cursor.
        params.put("startDate", startDate);
        params.put("userId", user.getId());
        params.put("count", "20");

        // The anonymous TypeToken subclass keeps the generic List<MessageVO> type, so the
        // processor can parse the JSON array into that list.
        Type type = new TypeToken<List<MessageVO>>() {
        }.getType();

        JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this, type);
        responseProcessor.setCompleteListener(this);

        MultipartRequest request = new MultipartRequest(Request.Method.GET,
                "https://server.example/app/rest/message/getMsgListByUser", responseProcessor,
                responseProcessor, params);

        MaoMaoApplication.addToRequestQueue(request);
    }

    @Override
    public void onLoadMore() {
        // Reuses onRefresh; because startDate moves forward after each non-empty page, this
        // fetches the following page instead of reloading the first one.
        onRefresh();
    }

    @Override
    public void onRequestComplete(boolean success, Object response, ErrorInfo errorInfo) {
        super.onRequestComplete(success, response, errorInfo);
        // Stops the spinner for every outcome, whichever request completed.
        swipeRefreshLayout.setRefreshing(false);

        if (success) {
            switch (pendingRequest) {
                case 100:
                    // A non-list response skips appending but still updates the empty view below.
                    if (response instanceof List) {
                        List<MessageVO> listData = (List<MessageVO>) response;
                        if (listData.size() > 0) {
                            messages.addAll(listData);
                            // Advances the paging cursor to the last received message so the next
                            // load continues after it.
                            startDate = listData.get(listData.size() - 1).getPostedDate();

                            // Example: with 20 already shown and 20 received, messages holds 40,
                            // so the insert starts at 40 − 20 = 20 with a count of 20.
                            recyclerView.getWrapperAdapter().notifyInnerRangeInserted(messages.size() - listData.size(), listData.size());
                        }

                        // Update user's message count
                        boolean isLoggedIn = MaoMaoApplication.getInstance().isLoggedIn();
                        UserVO loggedInUser = MaoMaoApplication.getInstance().getUserVO();
                        // If the viewing user is the current logged in user
                        if (isLoggedIn && loggedInUser != null &&
                                user.getId().equals(loggedInUser.getId())) {
                            loggedInUser.setMessageCount(messages.size());
                            MaoMaoApplication.getInstance().saveUser();
                        }
                    }

                    // Passes true on success; the failure branch below passes false.
                    recyclerView.updateEmptyOrErrorView(true);
                    break;
                case 115:
                    // Removes the row at the position recorded by the click or long click that
                    // started the delete.
                    messages.remove(position);
                    recyclerView.getWrapperAdapter().notifyInnerItemRemoved(position);

                    // Update user's message count
                    boolean isLoggedIn = MaoMaoApplication.getInstance().isLoggedIn();
                    UserVO loggedInUser = MaoMaoApplication.getInstance().getUserVO();
                    // If the viewing user is the current logged in user
                    if (isLoggedIn && loggedInUser != null &&
                            user.getId().equals(loggedInUser.getId())) {
                        // Decrements the saved count by one, for example 12 becomes 11.
                        loggedInUser.setMessageCount(loggedInUser.getMessageCount() - 1);
                        MaoMaoApplication.getInstance().saveUser();
                    }
                    break;
                case 210:
                    // Flips the collect state that the request changed. Example: collected "true"
                    // with a count of 3 becomes "false" with 2.
                    MessageVO message = messages.get(position);
                    if ("true".equals(message.getCollected())) {
                        message.setCollected("false");
                        message.setCollectCount(message.getCollectCount() - 1);
                    } else {
                        message.setCollected("true");
                        message.setCollectCount(message.getCollectCount() + 1);
                    }
                    break;
                case 215:
                    MessageVO likedMessage = messages.get(position);

                    if ("true".equals(likedMessage.getLiked())) {
                        likedMessage.setLiked("false");
                        likedMessage.setLikeCount(likedMessage.getLikeCount() - 1);
                    } else {
                        likedMessage.setLiked("true");
                        likedMessage.setLikeCount(likedMessage.getLikeCount() + 1);
                    }

                    // Updates the counter captured at the tap; its highlight was already flipped
                    // before sending.
                    likeCountView.setText(String.valueOf(likedMessage.getLikeCount()));
                    break;
                case 125:
                    // Binds the looked-up user, then starts the first message load, which
                    // onRefresh skipped while user was null.
                    if (response instanceof UserVO) {
                        user = (UserVO) response;
                        bindUserInfo(user, recyclerView.getHeaderView(0));

                        swipeRefreshLayout.setEnabled(false);
                        onRefresh();
                    }
                    break;
                case 220:
                    if (user != null) {
                        // The logged-in user's follow count moves with the new state. Example: 5
                        // becomes 4 on unfollow and 6 on follow, user.isFollowed flips to match,
                        // and the change is saved.
                        int followCount = MaoMaoApplication.getInstance().getUserVO().getFollowCount();
                        if ("true".equals(user.getIsFollowed())) {
                            user.setIsFollowed("false");

                            MaoMaoApplication.getInstance().getUserVO().setFollowCount(--followCount);

                            followButton.setSelected(false);
                        } else {
                            user.setIsFollowed("true");

                            MaoMaoApplication.getInstance().getUserVO().setFollowCount(++followCount);

                            followButton.setSelected(true);
                        }
                        MaoMaoApplication.getInstance().saveUser();
                    }
                    break;
            }
        } else {
            // Only the list load and the like toggle need to undo anything on failure.
            switch (pendingRequest) {
                case 100:
                    recyclerView.updateEmptyOrErrorView(false);
                    break;
                case 215:
                    // Reverts the highlight flip made in onItemClick before the like request was
                    // sent.
                    likeCountView.setActivated(!likeCountView.isActivated());
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles taps on the header card's count views and follow button.
        int viewId = view.getId();
        Intent intent;
        switch (viewId) {
            case R.id.txtview_user_info_posts:
                Toast.makeText(this,
                        R.string.toast_already_in_user_detail,
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.txtview_user_info_follows: // fall through
            case R.id.txtview_user_info_fans:
                intent = new Intent(this, UserListActivity.class);

                // Sends 120 for the follows count and 121 for the fans count, with the viewed user
                // attached.
                intent.putExtra("com.welneto.maomaomerchant.extra_user_list_type",
                        viewId == R.id.txtview_user_info_follows ?
                                120 :
                                121);
                intent.putExtra("com.welneto.maomaomerchant.extra_uservo", user);

                startActivity(intent);
                break;
            case R.id.txtview_user_info_pets:
                intent = new Intent(this, PetInfoActivity.class);
                intent.putExtra("com.welneto.maomaomerchant.extra_uservo", user);
                startActivity(intent);
                break;
            case R.id.btn_follow:
                // Login and network are checked first, so followButton is only captured when a
                // request may be sent.
                if (!MaoMaoApplication.getInstance().isLoggedIn()) {
                    Toast.makeText(this, getString(R.string.toast_need_login_to_continue),
                            Toast.LENGTH_SHORT).show();
                    break;
                } else if (!Utils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.toast_no_network_connection),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                followButton = (ImageButton) view;

                // Hides the button while no user has been loaded, since there is no id to follow.
                if (user == null) {
                    followButton.setVisibility(View.GONE);
                    break;
                }

                Map<String, String> params = new HashMap<>();
                params.put("followId", user.getId());

                // Requests the opposite of the current state; the completion then flips
                // isFollowed, the button and the logged-in user's follow count.
                final String isFollow = "true".equals(user.getIsFollowed()) ?
                        "false" :
                        "true";

                params.put("isFollow", isFollow);

                JsonResponseProcessor responseProcessor = new JsonResponseProcessor(this,
                        -1, R.string.toast_operation_failed);
                responseProcessor.setCompleteListener(this);

                MultipartRequest request = new MultipartRequest(Request.Method.POST,
                        "https://server.example/app/rest/user/follow", responseProcessor,
                        responseProcessor, params);
                // Routes the completion to the follow branch, which uses the followButton captured
                // above.
                pendingRequest = 220;

                MaoMaoApplication.addToRequestQueue(request);
                break;

        }
    }
}
