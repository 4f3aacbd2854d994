/*
 * Shows one message in detail: a header card for the message (and for the message it forwards, if
 * any), then a switchable list of its comments, forwards or likes, filled by paged JSON requests.
 * onCreate builds the header rows and starts the first load. onRefresh sends a GET for the list
 * selected by listType, and onRequestComplete reads every reply through the single requestType
 * field, merging it into that list's cache and copying the cache into items, the list the adapter
 * shows. Bottom-of-list scrolling sets a paging cursor and clears fromStart before calling
 * onRefresh. Like, collect and delete results are written into one shared result Intent for the
 * calling screen.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.HeaderFooterAdapter;
import com.welneto.maomaomerchant.adapter.MixedListAdapter;
import com.welneto.maomaomerchant.common.listener.RecyclerScrollDetector;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.model.MsgCommentVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.welneto.maomaomerchant.view.BPTextView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDetailActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, MixedListAdapter.MixedClickListener {
    // Which list is shown below the message header
    private static final int LIST_TYPE_COMMENTS = 341;
    private static final int LIST_TYPE_FORWARDS = 342;
    private static final int LIST_TYPE_LIKES = 343;

    // Kind of the request currently in flight
    private static final int REQUEST_TYPE_GET_MSG_DETAIL = 100;
    private static final int REQUEST_TYPE_DELETE_ITEM = 115;
    private static final int REQUEST_TYPE_DELETE_MESSAGE = 116;
    private static final int REQUEST_TYPE_UPDATE_MSG_IS_COLLECTED = 210;
    private static final int REQUEST_TYPE_UPDATE_MSG_IS_LIKED = 215;

    /**
     * Key of the serialized MessageVO that onCreate reads, and that is also passed to
     * NewMsgActivity and to new instances of this screen.
     */
    private static final String INTENT_EXTRA_MESSAGE = "com.welneto.maomaomerchant.extra_messagevo";
    private static final String INTENT_EXTRA_UVO = "com.welneto.maomaomerchant.extra_uservo";
    private static final String INTENT_EXTRA_MSG_COMMENT = "com.welneto.maomaomerchant.extra_msg_commentvo";
    /**
     * Boolean extra, read only once after the first non-empty comment page, that asks for the list
     * to start scrolled down to the count bar.
     */
    private static final String INTENT_EXTRA_SCROLL_TO_LIST_POS = "com.welneto.maomaomerchant.extra_scroll_to_list_pos";

    /**
     * Seeded from the message in onCreateOptionsMenu, then moved up or down by one after each
     * successful collect toggle and shown in the collect menu title.
     */
    private int collectCount = 0;
    private BPRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private MessageVO messageItem;
    /**
     * Holds only the kind of the request started last; if two requests overlap, the earlier reply
     * is still read as the later kind.
     */
    private int requestType;
    private HeaderFooterAdapter<MixedListAdapter> wrapperAdapter;
    /**
     * Backing list handed to MixedListAdapter; it is cleared and refilled from exactly one of
     * comments, forwards or likeUsers, so an index in items is the same index in the cache for the
     * current listType.
     */
    private List<Object> items = new ArrayList<>();
    private List<MsgCommentVO> comments = new ArrayList<>();
    /**
     * Null until the matching count is first tapped; null means never loaded, so the tap switch in
     * onClick creates the list and fetches it, while a non-null list is shown from cache.
     */
    private List<UserVO> likeUsers;
    private List<MessageVO> forwards;
    /**
     * True means the next reply replaces the cache; false means it is appended as a further page.
     * onRequestComplete sets it back to true after every reply, so each paged load must clear it
     * again.
     */
    private boolean fromStart = true;
    /**
     * Paging cursors: the date of the last loaded comment or forward, sent as startDate only when
     * fromStart is false.
     */
    private String commentStartDate;
    private String forwardStartDate;
    /**
     * Page counter for likes, raised by one on each bottom reach and sent as index only when it is
     * above 0 and the load is a page load.
     */
    private int likeIndex = 0;
    private MenuItem collectMenuItem;
    /**
     * Makes the optional scroll to the count bar happen once, on the first non-empty comment page,
     * and not on later refreshes.
     */
    private boolean initialScrollDone = false;
    private int listType = LIST_TYPE_COMMENTS;
    private ViewAnimator footerAnimator;
    private ViewAnimator emptyHintAnimator;

    /**
     * The pinned count bar in the activity layout, outside the list; onScrolled shows it only once
     * the message card has scrolled away.
     */
    private View stickyHeader;

    /**
     * Per-list memory of whether the last load left that list empty because it failed, so
     * switching back to the list shows the retry hint again rather than the empty hint.
     */
    private boolean commentLoadFailed = false;
    private boolean forwardLoadFailed = false;
    private boolean likeLoadFailed = false;
    /**
     * Index into items and into the current cache of the row picked from the context menu;
     * deleteSelectedItem and the delete reply both use it.
     */
    private int selectedPosition = -1;
    /**
     * One Intent reused for every setResult call, so extras from several actions (liked,
     * collected, deleted) all reach the caller together.
     */
    private Intent result = new Intent();

    /**
     * Width of one square grid cell for imgNumInRow columns, passing the left plus right activity
     * margin as the space to leave out; a negative column count is first clamped to 0.
     */
    private int calcImageSize(GridLayout container, int imgNumInRow) {
        if (imgNumInRow <= 0) {
            imgNumInRow = 0;
        }

        return Utils.calculateItemWidth(this, container, imgNumInRow, 0,
                getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) +
                getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
    }

    private void openUserDetail(UserVO user) {
        Intent intent = new Intent(MsgDetailActivity.this, UserDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_UVO, user);
        startActivity(intent);
    }

    /**
     * Fills a GridLayout with one square ImageView per image. Each tap opens the viewer on the
     * full-size URL list at that image's index, while the grid cell itself loads a thumbnail sized
     * to the cell.
     */
    private void bindImageGrid(List<ImageInfoVO> imageInfoVOs, GridLayout gridLayout, int imgNumInRow, int margin) {
        if (Utils.isListEmpty(imageInfoVOs)) {
            // Null or empty list: the grid is given zero height so it takes no space; this is how
            // a deleted forwarded message hides its grid with 0 columns.
            gridLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        } else {
            int cnt = imageInfoVOs.size();
            final int item_width = calcImageSize(gridLayout, imgNumInRow);
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(item_width, item_width);
            // Rows are rounded up: 5 images at 3 per row give 5/3 = 1, plus 1 for the remainder,
            // so 2 rows and a grid height of 2 * item_width.
            int rows = cnt / imgNumInRow;
            if (cnt % imgNumInRow > 0) ++rows;
            gridLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item_width * rows));
            gridLayout.removeAllViews();


            ArrayList<String> imgUriList = new ArrayList<>();
            for (ImageInfoVO imageInfoVO : imageInfoVOs)
                imgUriList.add(Utils.toFullUrl(imageInfoVO.getUri()));

            for (int i = 0; i < cnt; i++) {
                ImageView imgv = (ImageView) getLayoutInflater().inflate(R.layout.simple_imgview, gridLayout, false);
                imgv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only the first row gets top padding and only the first column gets left padding,
                // while every cell gets right and bottom padding, so neighbouring cells are split
                // by one margin and not two. For example, with 3 columns, index 4 sits in the
                // second row and second column and gets padding (0, 0, margin, margin).
                if (i < imgNumInRow) {
                    if (i % imgNumInRow == 0) {
                        imgv.setPadding(margin, margin, margin, margin);
                    } else {
                        imgv.setPadding(0, margin, margin, margin);
                    }
                } else {
                    if (i % imgNumInRow == 0) {
                        imgv.setPadding(margin, 0, margin, margin);
                    } else {
                        imgv.setPadding(0, 0, margin, margin);
                    }
                }

                // Copied to a final local so each click listener keeps its own index rather than
                // the loop variable.
                final int pos = i;

                imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MsgDetailActivity.this, ImageViewerActivity.class);
                        intent.putStringArrayListExtra(
                                "com.welneto.maomaomerchant.extra_img_uri_list", imgUriList);
                        intent.putExtra(
                                "com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", pos);
                        startActivity(intent);
                    }
                });

                gridLayout.addView(imgv, imgLp);

                ImageLoader.getInstance().displayImage(Utils.buildThumbnailUrl(imageInfoVOs.get(i).getUri(),
                        item_width, item_width), imgv);
            }
        }
    }

    /**
     * Shows or hides the empty-list row for the current listType. request_result 0 means the load
     * worked, so child 0 shows the per-list empty text and that list's failed flag is cleared. Any
     * other value sets the failed flag and shows child 1 with the pull-to-retry text. The hint
     * view is inflated once and reused for all three lists.
     */
    private void updateEmptyState(int request_result) {
        if (emptyHintAnimator == null) {
            emptyHintAnimator = (ViewAnimator) getLayoutInflater().inflate(R.layout.no_content_hint, recyclerView, false);
        }

        // The hint is only changed while items is empty; when rows exist, the hint header is
        // removed instead.
        if (items.size() == 0) {
            if (request_result == 0) {
                TextView txtview;
                txtview = (TextView) emptyHintAnimator.getChildAt(0);
                switch (listType) {
                    case LIST_TYPE_COMMENTS:
                        commentLoadFailed = false;
                        txtview.setText(getString(R.string.no_comment_hint));
                        break;
                    case LIST_TYPE_FORWARDS:
                        forwardLoadFailed = false;
                        txtview.setText(getString(R.string.no_forward_hint));
                        break;
                    case LIST_TYPE_LIKES:
                        likeLoadFailed = false;
                        txtview.setText(getString(R.string.no_like_hint));
                        break;
                }

                emptyHintAnimator.setDisplayedChild(0);
            } else {
                switch (listType) {
                    case LIST_TYPE_COMMENTS:
                        commentLoadFailed = true;
                        break;
                    case LIST_TYPE_FORWARDS:
                        forwardLoadFailed = true;
                        break;
                    case LIST_TYPE_LIKES:
                        likeLoadFailed = true;
                        break;
                }
                TextView txtview;
                txtview = (TextView) emptyHintAnimator.getChildAt(1);
                txtview.setText(getString(R.string.loading_error_pull_to_retry));
                emptyHintAnimator.setDisplayedChild(1);
            }

            // The message card and the in-list count bar are headers 0 and 1, so a header count
            // below 3 means the hint row is not attached yet; this stops it being added twice.
            if (wrapperAdapter.getHeaderCount() < 3)
                wrapperAdapter.addHeader(emptyHintAnimator);
        } else if (items.size() > 0) {
            if (wrapperAdapter.getHeaderCount() >= 3)
                wrapperAdapter.removeHeader(emptyHintAnimator);
        }
    }

    /**
     * Builds header 0 (the message card) and header 1 (the in-list count bar), then fills the
     * counts and prepares the footer. It must run after wrapperAdapter exists and before the
     * adapter is set on the list.
     */
    private void addMessageHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.message_detail_header, recyclerView, false);
        BPTextView txtview_msg = (BPTextView) headerView.findViewById(R.id.message_text);
        GridLayout imggrid_msg = (GridLayout) headerView.findViewById(R.id.message_img_grid);
        TextView txtview_name = (TextView) headerView.findViewById(R.id.txtview_poster_name);
        TextView txtview_ptime = (TextView) headerView.findViewById(R.id.txtview_post_datetime);
        ImageView imgview_avatar = (ImageView) headerView.findViewById(R.id.imgview_user_avatar);

        LinearLayout fwdLayout = (LinearLayout) headerView.findViewById(R.id.fwd_message);
        TextView fwd_txtview_msg = (TextView) headerView.findViewById(R.id.fwd_message_text);
        GridLayout fwd_gridview_msg = (GridLayout) headerView.findViewById(R.id.fwd_message_img_grid);
        TextView fwd_txtview_name = (TextView) headerView.findViewById(R.id.fwd_txtview_poster_name);

        txtview_msg.setText(messageItem.getContent());

        List<ImageInfoVO> imgs = messageItem.getImages();

        int imgNumInRow = getResources().getInteger(R.integer.grid_col_nums);
        int margin = getResources().getDimensionPixelSize(R.dimen.img_grid_spacing);
        bindImageGrid(imgs, imggrid_msg, imgNumInRow, margin);
        txtview_name.setText(messageItem.getPoster().getNickname());
        txtview_ptime.setText(Utils.formatPostTime(this, messageItem.getPostedDate()));
        ImageInfoVO avatar = messageItem.getPoster().getAvatar();
        // Posters with no avatar get a bundled default drawable URI, so the image loader always
        // has something to show.
        String avatarUri = avatar == null ? Utils.drawableUri(R.drawable.img_avatar_male_default) : Utils.toFullUrl(avatar.getUri());

        ImageLoader.getInstance().displayImage(avatarUri, imgview_avatar);

        String fwd_msg_id = messageItem.getFwMsgId();
        MessageVO fwd_messageVO = messageItem.getFwMsgVO();

        // A forward id with no forwarded message means the original was deleted: the name is
        // blanked, the grid collapses to zero height and a deleted notice is shown.
        if (fwd_msg_id != null) {
            if (fwd_messageVO != null) {
                fwd_txtview_name.setText(fwd_messageVO.getPoster().getNickname());

                fwd_txtview_msg.setText(fwd_messageVO.getContent());
                List<ImageInfoVO> fwdImgs = fwd_messageVO.getImages();
                bindImageGrid(fwdImgs, fwd_gridview_msg, imgNumInRow, margin);

            } else {
                fwd_txtview_name.setText("");
                bindImageGrid(null, fwd_gridview_msg, 0, 0);

                fwd_txtview_msg.setText(getString(R.string.text_fwd_msg_deleted));
            }

            fwdLayout.setVisibility(View.VISIBLE);
        } else {
            fwdLayout.setVisibility(View.GONE);
        }

        imgview_avatar.setOnClickListener(this);

        // The forwarded block is only clickable when this message is a forward; onClick checks
        // again whether the original still exists.
        if (fwd_msg_id != null) {
            fwdLayout.setOnClickListener(this);
        }

        // The overflow action for deleting the message is shown only to its poster or to an admin;
        // onMenuItemClick repeats the same check before sending the request.
        if (Utils.isSameUser(messageItem.getPoster(), MaoMaoApplication.getInstance().getUserVO()) || Utils.isAdmin()) {
            View extra_action = headerView.findViewById(R.id.imgview_msg_extra_action);
            extra_action.setVisibility(View.VISIBLE);
            extra_action.setOnClickListener(this);
        }

        wrapperAdapter.addHeader(headerView);

        // Pinned copy from the activity layout, kept apart from the in-list copy that is added as
        // header 1 just below.
        stickyHeader = findViewById(R.id.detail_sticky_header);

        View stickedHeader = getLayoutInflater().inflate(R.layout.detail_sticky_header, recyclerView, false);
        wrapperAdapter.addHeader(stickedHeader);


        // Must come after header 1 is added, since updateCountViews reads it with getHeader(1).
        updateCountViews();
        // Prepare the footer used while loading more
        addFooter();
    }

    /**
     * Writes the forward, comment and like counts from messageItem into both count bars and makes
     * each count a tab switch through onClick. It is called after every successful reply, so
     * counts changed by loads, deletes or likes show at once.
     */
    private void updateCountViews() {
        TextView txtview_forward_count = (TextView) findViewById(R.id.detail_header_fwd_count);
        TextView txtview_comment_count = (TextView) findViewById(R.id.detail_header_cmt_count);
        TextView txtview_like_count = (TextView) findViewById(R.id.detail_header_like_count);

        // Header 1 is the in-list count bar added in addMessageHeader; the lookups just above go
        // through the activity's view tree.
        View stickyHeader = wrapperAdapter.getHeader(1);
        TextView stickyHeaderFwdCount = (TextView) stickyHeader.findViewById(R.id.detail_header_fwd_count);
        TextView stickyHeaderCmtCount = (TextView) stickyHeader.findViewById(R.id.detail_header_cmt_count);
        TextView stickyHeaderLikeCount = (TextView) stickyHeader.findViewById(R.id.detail_header_like_count);

        String forwardCount = getString(R.string.forward_count, messageItem.getForwardCount());
        String commentCount = getString(R.string.comment_count, messageItem.getCommentCount());
        String likeCount = getString(R.string.like_count, messageItem.getLikeCount());
        txtview_forward_count.setText(forwardCount);
        txtview_comment_count.setText(commentCount);
        txtview_like_count.setText(likeCount);

        stickyHeaderFwdCount.setText(forwardCount);
        stickyHeaderCmtCount.setText(commentCount);
        stickyHeaderLikeCount.setText(likeCount);

        txtview_forward_count.setOnClickListener(this);
        txtview_comment_count.setOnClickListener(this);
        txtview_like_count.setOnClickListener(this);

        stickyHeaderFwdCount.setOnClickListener(this);
        stickyHeaderCmtCount.setOnClickListener(this);
        stickyHeaderLikeCount.setOnClickListener(this);
    }

    /**
     * Only inflates the loading footer and wires its retry area; the footer is attached in
     * onBottomReached and taken off again when a page reply arrives.
     */
    private void addFooter() {
        footerAnimator = (ViewAnimator) getLayoutInflater().inflate(R.layout.footer_loading_more, recyclerView, false);
        View retryContainer = footerAnimator.findViewById(R.id.retry_container);
        retryContainer.setOnClickListener(this);
    }

    /**
     * Sends a delete for the comment or forward at selectedPosition, choosing the endpoint from
     * listType. The rows are removed only in onRequestComplete once the server confirms, and likes
     * can't be deleted here.
     */
    private void deleteSelectedItem() {
        if (selectedPosition != -1 && (listType == LIST_TYPE_COMMENTS || listType == LIST_TYPE_FORWARDS)) {
            Map<String, String> requestParams = new HashMap<>();
            if (listType == LIST_TYPE_FORWARDS) {
                requestParams.put("msgId", forwards.get(selectedPosition).getId());
            } else {
                requestParams.put("commentId", comments.get(selectedPosition).getId());
            }

            JsonResponseProcessor jsonResponseProcessor = new JsonResponseProcessor(this, R.string.toast_del_successful, R.string.toast_del_failed);
            jsonResponseProcessor.setCompleteListener(this);
            MultipartRequest request = new MultipartRequest(
                    Request.Method.POST,
                    listType == LIST_TYPE_FORWARDS ? "https://www.server.example/app/rest/message/delete" : "https://www.server.example/app/rest/msgComment/deleteComment",
                    jsonResponseProcessor, jsonResponseProcessor, requestParams);

            // Set right before queueing so that onRequestComplete takes the
            // REQUEST_TYPE_DELETE_ITEM branch for this reply.
            requestType = REQUEST_TYPE_DELETE_ITEM;

            MaoMaoApplication.addToRequestQueue(request);
        } else {
            AppLog.error(logTag, "Invalid selected position");
        }
    }
    /**
     * Empties the shown rows but keeps the caches, so switching back to a list can refill it
     * without a request.
     */
    private void clearItems() {
        if (items.size() > 0) {
            items.clear();
            wrapperAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles taps inside list rows. The adapter position minus the header count gives the row's
     * index in items and in the current cache; for example, with the message card and count bar as
     * headers, adapter position 5 is cache index 3.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        int item_pos = pos - wrapperAdapter.getHeaderCount();

        switch (view.getId()) {
            case R.id.imgview_user_avatar:
            case R.id.txtview_poster_name: {
                int type = wrapperAdapter.getItemViewType(pos);
                UserVO uvo = null;
                // View types of comment, forward and like rows
                if (type == 401)
                    uvo = comments.get(item_pos).getCommenter();
                else if (type == 402)
                    uvo = forwards.get(item_pos).getPoster();
                else if (type == 403)
                    uvo = likeUsers.get(item_pos);

                if (uvo != null)
                    openUserDetail(uvo);

                break;
            }
            case R.id.like_item:
                UserVO uvo = likeUsers.get(item_pos);
                openUserDetail(uvo);
                break;
            case R.id.comment_item:
                if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                    // The list is registered for a context menu only while it is opened, so the
                    // comment actions appear on a tap for signed-in users and not on a long-press
                    // elsewhere.
                    registerForContextMenu(recyclerView);
                    recyclerView.showContextMenuForChild(view);
                    unregisterForContextMenu(recyclerView);
                }

                break;
        }
    }

    /**
     * Single reply handler for every request this screen sends, choosing its branch by
     * requestType. On success it merges list pages or applies the confirmed like, collect or
     * delete, then refreshes the counts; on failure it updates the footer or the empty hint, or
     * puts the like button back.
     */
    @Override
    public void onRequestComplete(boolean isSuccessful, Object object, ErrorInfo errorInfo) {
        super.onRequestComplete(isSuccessful, object, errorInfo);

        // Any reply ends the pull-to-refresh spinner, whatever the request was.
        swipeRefresh.setRefreshing(false);
        List<?> list;
        if (isSuccessful) {
            switch (requestType) {
                case REQUEST_TYPE_GET_MSG_DETAIL:
                    // The loading footer is taken off on every successful list reply, including an
                    // empty one.
                    wrapperAdapter.removeFooter(this.footerAnimator);

                    if (object instanceof List) {
                        // The listType current when the reply arrives decides which cache receives
                        // the page.
                        switch (listType) {
                            case LIST_TYPE_COMMENTS:
                                list = (List<?>) object;
                                if (list.size() > 0) {
                                    // A first page replaces the cache and a later page is
                                    // appended; the cache is then copied into items in full. A
                                    // reply with no rows leaves the cache and counts untouched.
                                    if (fromStart) {
                                        comments.clear();
                                        comments.addAll(0, (List<MsgCommentVO>) list);
                                    } else {
                                        comments.addAll((List<MsgCommentVO>) list);
                                    }

                                    if (items.size() > 0) items.clear();

                                    items.addAll(comments);
                                    wrapperAdapter.notifyDataSetChanged();

                                    if (!initialScrollDone) {
                                        boolean isScrollToCmt = getIntent().getBooleanExtra(INTENT_EXTRA_SCROLL_TO_LIST_POS, false);

                                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        if (layoutManager != null && isScrollToCmt) {
                                            // With the two fixed headers this is position 1, the
                                            // in-list count bar, so the list opens with the
                                            // comments at the top of the screen.
                                            layoutManager.scrollToPositionWithOffset(wrapperAdapter.getHeaderCount() - 1, 0);
                                        }

                                        initialScrollDone = true;
                                    }

                                    // The count shown becomes the number of rows loaded so far,
                                    // not a server total.
                                    messageItem.setCommentCount(comments.size());
                                }
                                break;
                            case LIST_TYPE_FORWARDS:
                                list = (List<?>) object;
                                if (list.size() > 0) {
                                    if (fromStart) {
                                        forwards.clear();
                                        forwards.addAll(0, (List<MessageVO>) list);
                                    } else {
                                        forwards.addAll((List<MessageVO>) list);
                                    }

                                    if (items.size() > 0) items.clear();

                                    items.addAll(forwards);
                                    wrapperAdapter.notifyDataSetChanged();

                                    messageItem.setForwardCount(forwards.size());
                                }
                                break;
                            case LIST_TYPE_LIKES:
                                list = (List<?>) object;
                                if (list.size() > 0) {
                                    if (fromStart) {
                                        likeUsers.clear();
                                        likeUsers.addAll(0, (List<UserVO>) list);
                                    } else {
                                        likeUsers.addAll((List<UserVO>) list);
                                    }

                                    if (items.size() > 0) items.clear();

                                    items.addAll(likeUsers);
                                    wrapperAdapter.notifyDataSetChanged();
                                    messageItem.setLikeCount(likeUsers.size());
                                }
                                break;
                        }
                    }
                    // Runs even for an empty page, so an empty first load shows the no-content
                    // hint for this list.
                    updateEmptyState(0);
                    break;
                case REQUEST_TYPE_UPDATE_MSG_IS_COLLECTED:
                    // The icon, state and count are flipped only after the server confirms,
                    // starting from the state held before the tap.
                    boolean iscollected = "true".equals(messageItem.getCollected());
                    if (iscollected) {
                        collectMenuItem.setIcon(R.drawable.ic_star_grey_outline);
                        messageItem.setCollected("false");
                        --collectCount;
                    } else {
                        collectMenuItem.setIcon(R.drawable.ic_star_grey_fill);
                        messageItem.setCollected("true");
                        ++collectCount;
                    }

                    // The caller gets back the new collected state as a string extra.
                    setResult(RESULT_OK, result.putExtra("com.welneto.maomaomerchant.extra_msg_collected", messageItem.getCollected()));

                    messageItem.setCollectCount(collectCount);
                    collectMenuItem.setTitle(getString(R.string.collect_count, collectCount));
                    updateCountViews();
                    break;
                case REQUEST_TYPE_UPDATE_MSG_IS_LIKED:
                    // The like button was already toggled at the tap; here only the model state
                    // and like count follow, and updateCountViews below shows the new count.
                    boolean liked = "true".equals(messageItem.getLiked());
                    if (liked) {
                        messageItem.setLiked("false");
                        messageItem.setLikeCount(messageItem.getLikeCount() - 1);
                    } else {
                        messageItem.setLiked("true");
                        messageItem.setLikeCount(messageItem.getLikeCount() + 1);
                    }

                    setResult(RESULT_OK, result.putExtra("com.welneto.maomaomerchant.extra_msg_liked", messageItem.getLiked()));
                    break;
                case REQUEST_TYPE_DELETE_ITEM:
                    switch (listType) {
                        case LIST_TYPE_COMMENTS:
                            // items and the cache share indexes, so the same selectedPosition
                            // removes the row from both; the adapter is told the inner position,
                            // without headers.
                            items.remove(selectedPosition);
                            comments.remove(selectedPosition);
                            wrapperAdapter.notifyInnerItemRemoved(selectedPosition);
                            messageItem.setCommentCount(messageItem.getCommentCount() - 1);
                            break;
                        case LIST_TYPE_FORWARDS:
                            items.remove(selectedPosition);
                            forwards.remove(selectedPosition);
                            wrapperAdapter.notifyInnerItemRemoved(selectedPosition);
                            messageItem.setForwardCount(messageItem.getForwardCount() - 1);
                            break;
                    }

                    // Deleting the last row brings back the empty hint.
                    updateEmptyState(0);
                    break;
                // Deleting the whole message reports it to the caller and closes this screen.
                case REQUEST_TYPE_DELETE_MESSAGE:
                    setResult(RESULT_OK, result.putExtra("com.welneto.maomaomerchant.extra_msg_deleted", "true"));
                    finish();
                    break;
            }

            updateCountViews();
        } else {
            switch (requestType) {
                case REQUEST_TYPE_GET_MSG_DETAIL:
                    // A failed page load leaves the footer in place showing its retry child (1); a
                    // failed first load drops the footer and relies on the empty hint for retry.
                    if (!fromStart) footerAnimator.setDisplayedChild(1);
                    else {
                        wrapperAdapter.removeFooter(this.footerAnimator);
                    }

                    // The failed flag for this list is set only when it has no rows, so a failed
                    // later page doesn't mark an already filled list as failed.
                    updateEmptyState(1);
                    break;
                case REQUEST_TYPE_UPDATE_MSG_IS_LIKED:
                    // The button was toggled at the tap; it shows the liked state again.
                    findViewById(R.id.btn_action_like).setActivated("true".equals(messageItem.getLiked()));
                    break;
            }
        }

        // Every reply resets paging, so the next refresh starts from the first page unless the
        // scroll listener or retry sets fromStart to false again.
        fromStart = true;
    }

    /**
     * Sends the GET for the list picked by listType; pull-to-refresh, tab switches, retries and
     * bottom scrolling all call it. Comments are the default case. A missing message or no network
     * stops it early and turns the spinner off.
     */
    @Override
    public void onRefresh() {
        if (messageItem == null) {
            AppLog.error(logTag, "messageVO is null!");
            MsgDetailActivity.this.swipeRefresh.setRefreshing(false);
            return;
        }

        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "refreshing");
        }

        if (!Utils.isNetworkAvailable(this)) {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> requestParams = new HashMap<>();
        Type type = null;
        String url = null;
        switch (listType) {
            case LIST_TYPE_FORWARDS:
                url = "https://www.server.example/app/rest/message/getForwardsByMsgId";
                // The cursor is sent only for page loads; a first-page load sends no startDate, so
                // the server starts from the newest rows.
                if (!this.fromStart && this.forwardStartDate != null)
                    requestParams.put("startDate", this.forwardStartDate);

                type = new TypeToken<List<MessageVO>>() {
                }.getType();
                break;
            case LIST_TYPE_LIKES:
                url = "https://www.server.example/app/rest/user/getMsglikeUsers";
                // The type token decides what Gson builds from the reply, matching the cast made
                // in onRequestComplete for the same listType.
                if (!this.fromStart && likeIndex > 0)
                    requestParams.put("index", "" + this.likeIndex);

                type = new TypeToken<List<UserVO>>() {
                }.getType();
                break;
            default:
                url = "https://www.server.example/app/rest/msgComment/getCommentsByMsgId";
                if (!this.fromStart && commentStartDate != null)
                    requestParams.put("startDate", this.commentStartDate);

                type = new TypeToken<List<MsgCommentVO>>() {
                }.getType();
                break;
        }

        // Every page asks for up to 50 rows of the current message.
        requestParams.put("count", "50");
        requestParams.put("msgId", messageItem.getId());

        JsonResponseProcessor jsonResponseProcessor = new JsonResponseProcessor(this, type);
        jsonResponseProcessor.setCompleteListener(MsgDetailActivity.this);
        MultipartRequest request = new MultipartRequest(Request.Method.GET, url, jsonResponseProcessor, jsonResponseProcessor, requestParams);
        // Set just before queueing so the reply is handled as a list load.
        requestType = REQUEST_TYPE_GET_MSG_DETAIL;
        MaoMaoApplication.addToRequestQueue(request);
    }

    /**
     * Handles the action bar buttons, the three count tabs, the footer retry, the avatar, the
     * forwarded block and the overflow icon. Comment, forward and like need a signed-in user,
     * otherwise the login prompt is shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action_comment:
                if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                    Intent intent = new Intent(MsgDetailActivity.this, NewMsgActivity.class);
                    intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 102);
                    intent.putExtra(INTENT_EXTRA_MESSAGE, messageItem);

                    startActivity(intent);
                } else {
                    // Not logged in, hint user to login
                    Utils.showLoginRequired(this);
                }

                break;
            case R.id.btn_action_forward:
                if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                    String fwdMsgId = messageItem.getFwMsgId();
                    MessageVO fwdMsgVO = messageItem.getFwMsgVO();
                    // Forwarding a forward whose original was deleted is refused with a toast
                    // instead of opening the editor.
                    if (fwdMsgId != null && fwdMsgVO == null) {
                        Toast.makeText(MsgDetailActivity.this, R.string.toast_view_del_fwd_msg, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent intent = new Intent(MsgDetailActivity.this, NewMsgActivity.class);
                    intent.putExtra(INTENT_EXTRA_MESSAGE, messageItem);
                    intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 101);

                    startActivity(intent);
                } else {
                    // Not logged in, hint user to login
                    Utils.showLoginRequired(this);
                }
                break;
            case R.id.btn_action_like:
                if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                    if (!Utils.isNetworkAvailable(this)) {
                        Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The button is flipped at once, before the reply; a failed reply sets it back
                    // from messageItem.getLiked().
                    view.setActivated(!view.isActivated());

                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("msgId", messageItem.getId());
                    // The request asks for the opposite of the current state: a liked message
                    // sends isLike=false and an unliked one sends isLike=true.
                    requestParams.put("isLike", "true".equals(messageItem.getLiked()) ? "false" : "true");

                    JsonResponseProcessor jsonResponseProcessor = new JsonResponseProcessor(MsgDetailActivity.this);
                    jsonResponseProcessor.setCompleteListener(MsgDetailActivity.this);
                    MultipartRequest request = new MultipartRequest(Request.Method.POST,
                            "https://www.server.example/app/rest/message/like", jsonResponseProcessor, jsonResponseProcessor,
                            requestParams);
                    requestType = REQUEST_TYPE_UPDATE_MSG_IS_LIKED;

                    MaoMaoApplication.addToRequestQueue(request);
                } else {
                    // Not logged in, hint user to login
                    Utils.showLoginRequired(this);
                }

                break;

            case R.id.detail_header_fwd_count: {
                AppLog.debug(logTag, "LIST_TYPE_FORWARDS clicked");
                if (listType != LIST_TYPE_FORWARDS) {
                    listType = LIST_TYPE_FORWARDS;
                    // First visit to forwards: the list is created empty, the rows are cleared and
                    // a first-page load starts with the spinner showing. Later visits show the
                    // cache and restore the empty or failed hint without a request.
                    if (forwards == null) {
                        forwards = new ArrayList<>();
                        clearItems();
                        swipeRefresh.setRefreshing(true);
                        onRefresh();
                    } else {
                        clearItems();

                        if (forwards.size() > 0) {
                            items.addAll(forwards);
                            wrapperAdapter.notifyDataSetChanged();
                        }

                        if (forwardLoadFailed) {
                            updateEmptyState(1);
                        } else {
                            updateEmptyState(0);
                        }
                    }
                }
                break;
            }
            case R.id.detail_header_cmt_count: {
                AppLog.debug(logTag, "LIST_TYPE_COMMENTS clicked");
                if (listType != LIST_TYPE_COMMENTS) {
                    listType = LIST_TYPE_COMMENTS;
                    // Comments are loaded on start, so this tab always shows its cache and never
                    // starts a load.
                    clearItems();
                    if (comments.size() > 0) {
                        items.addAll(comments);
                        wrapperAdapter.notifyDataSetChanged();
                    }

                    if (commentLoadFailed) {
                        updateEmptyState(1);
                    } else {
                        updateEmptyState(0);
                    }
                }
                break;
            }
            case R.id.detail_header_like_count: {
                AppLog.debug(logTag, "LIST_TYPE_LIKES clicked");
                if (listType != LIST_TYPE_LIKES) {
                    listType = LIST_TYPE_LIKES;
                    if (likeUsers == null) {
                        likeUsers = new ArrayList<>();
                        // Clears items directly; clearItems would skip the notify when items is
                        // already empty.
                        items.clear();
                        wrapperAdapter.notifyDataSetChanged();

                        swipeRefresh.setRefreshing(true);
                        onRefresh();
                    } else {
                        clearItems();
                        if (likeUsers.size() > 0) {
                            items.addAll(likeUsers);
                            wrapperAdapter.notifyDataSetChanged();
                        }

                        if (likeLoadFailed) {
                            updateEmptyState(1);
                        } else {
                            updateEmptyState(0);
                        }
                    }
                }
                break;
            }
            // Puts the footer back to its loading child and reloads the next page with the cursor
            // set when the bottom was reached.
            case R.id.retry_container: {
                this.footerAnimator.setDisplayedChild(0);
                fromStart = false;
                onRefresh();
                break;
            }
            case R.id.imgview_user_avatar:
                openUserDetail(messageItem.getPoster());
                break;
            // Opens a new instance of this screen for the forwarded original, or shows a toast if
            // only its id is left.
            case R.id.fwd_message:
                if (messageItem.getFwMsgId() != null) {
                    MessageVO fwdMsgVO = messageItem.getFwMsgVO();
                    if (fwdMsgVO != null) {
                        Intent intent_msg_detail = new Intent(MsgDetailActivity.this, MsgDetailActivity.class);
                        intent_msg_detail.putExtra(INTENT_EXTRA_MESSAGE, fwdMsgVO);
                        startActivity(intent_msg_detail);
                    } else {
                        Toast.makeText(MsgDetailActivity.this, R.string.toast_view_del_fwd_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imgview_msg_extra_action:
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_msg_extra_action, popup.getMenu());

                // Collect and share are removed from the popup, which leaves delete as the action
                // onMenuItemClick handles.
                popup.getMenu().removeItem(R.id.action_collect);
                popup.getMenu().removeItem(R.id.action_share);

                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
        }
    }

    /**
     * Runs the chosen context action for the comment or forward at menuInfo.position, used as an
     * index into the current cache. Likes have no menu here and fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A user signed out since the menu opened gets no action, but the event is still reported
        // as handled.
        if (!MaoMaoApplication.getInstance().isLoggedIn() || MaoMaoApplication.getInstance().getUserVO() == null)
            return true;

        BPRecyclerView.ItemContextMenuInfo menuInfo = (BPRecyclerView.ItemContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();

        int pos = menuInfo.position;
        switch (listType) {
            case LIST_TYPE_COMMENTS:
                MsgCommentVO commentVO = comments.get(pos);
                switch (id) {
                    case R.id.action_reply_comment:
                        Intent intent = new Intent(MsgDetailActivity.this, NewMsgActivity.class);
                        intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 102);
                        intent.putExtra(INTENT_EXTRA_MESSAGE, messageItem);
                        intent.putExtra(MsgDetailActivity.INTENT_EXTRA_MSG_COMMENT, commentVO);

                        startActivity(intent);
                        return true;
                    case R.id.action_show_user_detail: {
                        openUserDetail(commentVO.getCommenter());
                        return true;
                    }
                    case R.id.action_delete:
                        selectedPosition = pos;
                        deleteSelectedItem();
                        return true;
                    default:
                        return super.onContextItemSelected(item);
                }
            case LIST_TYPE_FORWARDS:
                MessageVO messageVO = forwards.get(pos);
                switch (id) {
                    case R.id.action_forward: {
                        if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                            // The current message is attached to the forward row as its forwarded
                            // original before the row is passed to the editor.
                            messageVO.setFwMsgVO(messageItem);
                            Intent intent = new Intent(this, NewMsgActivity.class);
                            intent.putExtra(INTENT_EXTRA_MESSAGE, messageVO);
                            intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 101);
                            startActivity(intent);
                        } else {
                            // Not logged in, hint user to login
                            Utils.showLoginRequired(this);
                        }

                        return true;
                    }
                    case R.id.action_comment: {
                        if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                            Intent intent = new Intent(this, NewMsgActivity.class);
                            messageVO.setFwMsgVO(messageItem);
                            intent.putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 102);
                            intent.putExtra(INTENT_EXTRA_MESSAGE, messageVO);
                            startActivity(intent);
                        } else {
                            // Not logged in, hint user to login
                            Utils.showLoginRequired(this);
                        }

                        return true;
                    }
                    case R.id.action_show_user_detail: {
                        openUserDetail(messageVO.getPoster());
                        return true;
                    }

                    case R.id.action_delete:
                        selectedPosition = pos;
                        deleteSelectedItem();
                        return true;
                    // Opens a forward row in a new instance of this screen, with this message
                    // attached as its original so the forwarded block can be drawn.
                    case R.id.action_show_msg_detail: {
                        messageVO.setFwMsgVO(messageItem);
                        Intent intent_msg_detail = new Intent(MsgDetailActivity.this, MsgDetailActivity.class);
                        intent_msg_detail.putExtra(INTENT_EXTRA_MESSAGE, messageVO);
                        startActivity(intent_msg_detail);
                        return true;
                    }
                    default:
                        return super.onContextItemSelected(item);
                }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the toolbar, refresh layout and list. It reads the message from the intent, builds
     * the header rows and then sets the adapter. Without a message it shows an error and finishes
     * before any request is made. The first comments load is posted so it runs after layout with
     * the spinner visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = (BPRecyclerView) findViewById(R.id.msg_detail_list);
        recyclerView.addOnScrollListener(scrollListener);

        messageItem = (MessageVO) getIntent().getSerializableExtra(INTENT_EXTRA_MESSAGE);

        // The adapter keeps items itself, so later changes to items show up after a notify call.
        MixedListAdapter mixedAdapter = new MixedListAdapter(this, items);
        mixedAdapter.setOnItemClickListener(this);
        wrapperAdapter = new HeaderFooterAdapter<>(mixedAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (messageItem != null) {
            addMessageHeader();
        } else {
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.btn_action_comment).setOnClickListener(this);
        findViewById(R.id.btn_action_forward).setOnClickListener(this);
        View v = findViewById(R.id.btn_action_like);
        // The like button starts in the message's saved liked state.
        v.setActivated("true".equals(messageItem.getLiked()));
        v.setOnClickListener(this);

        recyclerView.setAdapter(wrapperAdapter);
        // Posting delays setRefreshing(true) until the refresh layout is attached; listType is
        // still comments at this point, so comments load first.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                MsgDetailActivity.this.swipeRefresh.setRefreshing(true);
                MsgDetailActivity.this.onRefresh();
            }
        });
    }

    /**
     * Builds the comment or forward context menu for the tapped row. Delete is kept only when the
     * signed-in user wrote that row or is an admin.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        BPRecyclerView.ItemContextMenuInfo minfo = (BPRecyclerView.ItemContextMenuInfo) menuInfo;
        switch (listType) {
            case LIST_TYPE_COMMENTS:
                getMenuInflater().inflate(R.menu.context_menu_cmt_item_action, menu);

                MsgCommentVO cmtItem = comments.get(minfo.position);

                if (!Utils.isSameUser(cmtItem.getCommenter(), MaoMaoApplication.getInstance().getUserVO()) && !Utils.isAdmin()) {
                    menu.removeItem(R.id.action_delete);
                }

                break;
            case LIST_TYPE_FORWARDS:
                getMenuInflater().inflate(R.menu.context_menu_fwd_item_action, menu);

                MessageVO messageVO = forwards.get(minfo.position);
                if (!Utils.isSameUser(messageVO.getPoster(), MaoMaoApplication.getInstance().getUserVO()) && !Utils.isAdmin()) {
                    menu.removeItem(R.id.action_delete);
                }

                break;
        }

        menu.setHeaderTitle(R.string.context_menu_title);
    }

    /**
     * Sets the collect item's count title and star icon from the message.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_msg_detail, menu);
        collectMenuItem = menu.findItem(R.id.post_detail_action_collect);

        // collectCount starts from the message's count here; collect replies then change it by
        // one.
        collectCount = messageItem != null ? messageItem.getCollectCount() : 0;
        collectMenuItem.setTitle(getString(R.string.collect_count, collectCount));
        collectMenuItem.setIcon("true".equals(messageItem.getCollected()) ? R.drawable.ic_star_grey_fill : R.drawable.ic_star_grey_outline);
        return true;
    }

    /**
     * Detaches the scroll listener so it stops getting scroll events after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Handles the message overflow popup: delete sends a message delete when the user posted the
     * message or is an admin, and its reply takes the REQUEST_TYPE_DELETE_MESSAGE branch, which
     * finishes the screen.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                if (Utils.isSameUser(messageItem.getPoster(), MaoMaoApplication.getInstance().getUserVO()) || Utils.isAdmin()) {
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("msgId", messageItem.getId());

                    JsonResponseProcessor jsonResponseProcessor = new JsonResponseProcessor(this, R.string.toast_del_successful, R.string.toast_del_failed);
                    jsonResponseProcessor.setCompleteListener(this);
                    MultipartRequest request = new MultipartRequest(
                            Request.Method.POST,
                            "https://www.server.example/app/rest/message/delete",
                            jsonResponseProcessor, jsonResponseProcessor, requestParams);

                    requestType = REQUEST_TYPE_DELETE_MESSAGE;

                    MaoMaoApplication.addToRequestQueue(request);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Home closes the screen. Collect sends a toggle for signed-in users with a network
     * connection, and the icon and count change only once the reply confirms. Share does nothing
     * but is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.post_detail_action_collect:
                if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                    if (!Utils.isNetworkAvailable(this)) {
                        Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (messageItem != null) {
                        Map<String, String> requestParams = new HashMap<>();
                        requestParams.put("msgId", messageItem.getId());

                        JsonResponseProcessor jsonResponseProcessor;
                        // The request asks for the opposite of the current collected state, and
                        // the success and failure toasts are chosen to match that direction.
                        if ("true".equals(messageItem.getCollected())) {
                            requestParams.put("isCollect", "false");
                            jsonResponseProcessor = new JsonResponseProcessor(MsgDetailActivity.this, R.string.toast_cancel_collect_successful,
                                    R.string.toast_cancel_collect_failed);
                        } else {
                            requestParams.put("isCollect", "true");
                            jsonResponseProcessor = new JsonResponseProcessor(MsgDetailActivity.this, R.string.toast_collect_successful,
                                    R.string.toast_collect_failed);
                        }

                        jsonResponseProcessor.setCompleteListener(MsgDetailActivity.this);
                        requestType = REQUEST_TYPE_UPDATE_MSG_IS_COLLECTED;
                        MultipartRequest request = new MultipartRequest(Request.Method.POST, "https://www.server.example/app/rest/message/collect", jsonResponseProcessor, jsonResponseProcessor, requestParams);

                        MaoMaoApplication.addToRequestQueue(request);
                    } else AppLog.error(logTag, "messageItem is null!");
                } else {
                    // Not logged in, hint user to login
                    Utils.showLoginRequired(this);
                    break;
                }

                break;
            case R.id.post_detail_action_share:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Triggers paging when the list reaches its bottom and shows or hides the pinned count bar
     * while scrolling.
     */
    private RecyclerScrollDetector scrollListener = new RecyclerScrollDetector() {
        private boolean isLoading = false;
        @Override
        public void onBottomReached(View view) {
            super.onBottomReached(view);
            // Loads again only when no footer is attached or the footer is showing retry (child
            // 1), so a load already in progress, which shows child 0, isn't started twice.
            if (wrapperAdapter.getFooterCount() < 1 || footerAnimator.getDisplayedChild() != 0) {
                int headerCount = wrapperAdapter.getHeaderCount();
                int footerCount = wrapperAdapter.getFooterCount();
                // Rows beyond the headers and footer mean a page load: the footer is attached and
                // shown, the cursor is taken from the last cached row (or likeIndex is raised) and
                // fromStart is cleared. With no rows, the first page is fetched again.
                if (wrapperAdapter.getItemCount() > headerCount + footerCount) {
                    wrapperAdapter.addFooter(footerAnimator);
                    recyclerView.scrollToPosition(wrapperAdapter.getItemCount() - 1);

                    switch (listType) {
                        case LIST_TYPE_COMMENTS:
                            commentStartDate = comments.get(comments.size() - 1).getCommentDate();
                            break;
                        case LIST_TYPE_FORWARDS:
                            forwardStartDate = forwards.get(forwards.size() - 1).getPostedDate();
                            break;
                        case LIST_TYPE_LIKES:
                            likeIndex++;
                            break;
                    }

                    fromStart = false;
                } else {
                    fromStart = true;
                }

                onRefresh();
            }
        }

        // The pinned count bar shows once the first visible position is 1 or more, meaning the
        // message card has scrolled off the top; at position 0 it is hidden so the in-list bar is
        // the only one on screen.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (stickyHeader != null) {
                LinearLayoutManager lm = (LinearLayoutManager) MsgDetailActivity.this.recyclerView.getLayoutManager();
                if (lm != null && lm.findFirstVisibleItemPosition() >= 1)
                    stickyHeader.setVisibility(View.VISIBLE);
                else
                    stickyHeader.setVisibility(View.GONE);
            }
        }
    };
}
