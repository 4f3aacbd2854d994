/*
 * Tests the user profile screen, a BPRecyclerView with a header for the user and one row per post,
 * against data seeded in BackendStub. The helpers build the profile intent from a stored user,
 * launch it and wait for posts, and map a post index to its row; the static helpers are also
 * called from other tests. The tests cover opening and forwarding a post, rebinding a reused row,
 * paging, like and collect, follow and unfollow, deleting one's own post and @-mention links. Each
 * test checks both the screen and the counters in the store.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.welneto.maomaomerchant.view.BPTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendStub;

public class UserDetailActivityTest extends AppTestBase {

    static Intent profileIntent(BackendStub stub, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
        // The UserVO extra is parsed from the stored user JSON with BackendStub.GSON, so it
        // carries the fields the backend holds.
        intent.putExtra("com.welneto.maomaomerchant.extra_uservo",
                BackendStub.GSON.fromJson(stub.store.get("users", userId), UserVO.class));
        return intent;
    }

    static UserDetailActivity openProfile(Intent intent) throws Exception {
        UserDetailActivity activity = launch(UserDetailActivity.class, intent);
        // The profile counts as open once a post has loaded, so this helper suits only users who
        // have posts.
        waitFor(() -> posts(activity) > 0);
        return activity;
    }

    static BPRecyclerView list(Activity activity) {
        return (BPRecyclerView) activity.findViewById(R.id.recyclerview);
    }

    static int posts(Activity activity) {
        // Counts the wrapped adapter, which holds posts only, without the header or footer rows.
        return list(activity).getWrappedAdapter().getItemCount();
    }

    static View post(Activity activity, int index) {
        // Adapter position 0 is the header, so post i sits at i + 1; the holder is null when that
        // row is not laid out.
        return list(activity).findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private int count(String table, String id, String field) {
        return stub.store.get(table, id).get(field).getAsInt();
    }

    /**
     * Opens the popup from its anchor and hands the chosen item to its listener, as a tap on that
     * entry would.
     */
    private static void pickFromPopup(View anchor, int itemId) {
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void opensAProfileWithItsPostsAndOpensAPost() throws Exception {
        // A pet circle on post 1100 gives the first row a circle label for the rebind check at the
        // end.
        stub.store.get("messages", "1100").addProperty("petCircle", "Corgi club");
        loginAs("1");
        UserDetailActivity activity = openProfile(profileIntent(stub, "110"));

        assertTrue(texts(list(activity).getHeaderView(0)).containsAll(Arrays.asList("Ivy", "Posts 2", "Fans 2", "Pets 2")));
        assertEquals(2, posts(activity));
        assertTrue(texts(post(activity, 0)).contains("Morning walk with @Kate"));

        post(activity, 0).performClick();
        Intent open = nextStarted(activity);
        assertEquals(MsgDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1100", ((MessageVO) open.getSerializableExtra("com.welneto.maomaomerchant.extra_messagevo")).getId());

        post(activity, 1).findViewById(R.id.frame_layout_forward).performClick();
        Intent forward = nextStarted(activity);
        assertEquals(NewMsgActivity.class.getName(), forward.getComponent().getClassName());
        // The forward action opens NewMsgActivity with 101 as its new-message type.
        assertEquals(101, forward.getIntExtra("com.welneto.maomaomerchant.extra_new_msg_type", 0));

        // The first post's row, reused for the second post, which has no pet circle.
        assertTrue(texts(post(activity, 0)).contains("Corgi club"));
        // Binding adapter position 1 with position 2 loads the second post, which has no pet
        // circle, into the first row; the label must then be hidden rather than keep its old text.
        list(activity).getAdapter().onBindViewHolder(list(activity).findViewHolderForAdapterPosition(1), 2);
        assertEquals(View.GONE, post(activity, 0).findViewById(R.id.txtview_pet_circle).getVisibility());
    }

    @Test
    public void seededForwardShowsItsOriginalAndCardsCountThePosts() throws Exception {
        // User 3's first post forwards Leo's post, so both the row and the detail screen must show
        // the original author and text.
        UserDetailActivity nora = openProfile(profileIntent(stub, "3"));
        List<String> original = Arrays.asList("Leo", "Meet Mochi, our new shop cat.");
        assertTrue(texts(post(nora, 0)).containsAll(original));
        post(nora, 0).performClick();
        // The intent started by the tap is launched so that the forwarded-message view can be
        // checked.
        MsgDetailActivity detail = launch(MsgDetailActivity.class, nextStarted(nora));
        assertTrue(texts(detail.findViewById(R.id.fwd_message)).containsAll(original));

        UserDetailActivity leo = openProfile(profileIntent(stub, "2"));
        assertTrue(texts(list(leo).getHeaderView(0)).contains("Posts 1"));
    }

    @Test
    public void loadMoreFetchesTheNextPage() throws Exception {
        // Adds 21 copies of post 1101 with ids 11501 to 11521 and one date per day, giving user
        // 110 23 posts, more than a first page of 20.
        for (int i = 1; i <= 21; i++) {
            JsonObject row = stub.store.get("messages", "1101").deepCopy();
            row.addProperty("id", String.valueOf(11500 + i));
            row.addProperty("postedDate", String.format("201909%02d 10:00:00.000", i));
            stub.store.table("messages").add(row);
        }
        UserDetailActivity activity = openProfile(profileIntent(stub, "110"));
        assertEquals(20, posts(activity));
        List<Integer> insertedAt = new ArrayList<>();
        list(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                insertedAt.add(start);
            }
        });

        // Calling the list's own onClick starts loading the next page.
        list(activity).onClick(list(activity)); // as the load-error footer's retry tap
        list(activity).scrollToPosition(0); // the loading footer goes off screen
        waitFor(() -> posts(activity) >= 23);
        assertEquals(23, posts(activity));
        // Position 21 is the header plus 20 posts, the first slot after the last row; both
        // insertions start there, and no footer is left afterwards.
        assertEquals(Arrays.asList(21, 21), insertedAt); // the loading footer, then the page
        assertEquals(0, list(activity).getFooterCount());
    }

    @Test
    public void likeAndCollectMoveTheCounts() throws Exception {
        loginAs("1");
        UserDetailActivity activity = openProfile(profileIntent(stub, "110"));
        TextView likes = (TextView) post(activity, 0).findViewById(R.id.txtview_like);

        post(activity, 0).findViewById(R.id.frame_layout_like).performClick();
        // The row must show 2 likes once the reply arrives, and the stored count and the activated
        // state must agree with it.
        waitFor(() -> "2".equals(likes.getText().toString()));
        assertEquals(2, count("messages", "1100", "likeCount"));
        assertTrue(likes.isActivated());

        pickFromPopup(post(activity, 0).findViewById(R.id.imgview_msg_extra_action), R.id.action_collect);
        // The collect count reaches 1, and a collections row links post 1100 to user 1.
        waitFor(() -> count("messages", "1100", "collectCount") == 1);
        assertEquals("1", stub.store.find("collections", "msgId", "1100").get("userId").getAsString());
    }

    @Test
    public void followThenUnfollow() throws Exception {
        loginAs("1");
        UserDetailActivity activity = openProfile(profileIntent(stub, "110"));
        View follow = list(activity).getHeaderView(0).findViewById(R.id.btn_follow);
        // The follow button shows on another user's profile.
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        waitFor(follow::isSelected);
        // Following raises user 110's fans from 2 to 3 and user 1's follows from 0 to 1, also in
        // the app's cached UserVO; unfollowing puts both back.
        assertEquals(3, count("users", "110", "fansCount"));
        assertEquals(1, count("users", "1", "followCount"));
        assertEquals(1, MaoMaoApplication.getInstance().getUserVO().getFollowCount());

        follow.performClick();
        waitFor(() -> !follow.isSelected());
        assertEquals(2, count("users", "110", "fansCount"));
        assertEquals(0, count("users", "1", "followCount"));
    }

    @Test
    public void deletesMyOwnPost() throws Exception {
        loginAs("110");
        UserDetailActivity activity = openProfile(profileIntent(stub, "110"));
        // On one's own profile the follow button is hidden.
        assertEquals(View.GONE, list(activity).getHeaderView(0).findViewById(R.id.btn_follow).getVisibility());

        pickFromPopup(post(activity, 0).findViewById(R.id.imgview_msg_extra_action), R.id.action_delete);
        // Deleting leaves one post on screen, removes the row from the store and lowers
        // messageCount from 2 to 1.
        waitFor(() -> posts(activity) == 1);
        assertNull(stub.store.find("messages", "id", "1100"));
        assertEquals(1, count("users", "110", "messageCount"));
    }

    @Test
    public void atLinkOpensTheProfileByNickname() throws Exception {
        // The content uses a full-width ＠ sign, which must still become a mention link.
        stub.store.get("messages", "1101").addProperty("content", "Bean learned a new trick from ＠Kate");
        UserDetailActivity activity = openProfile(profileIntent(stub, "110"));
        // Binding position 2 again must leave exactly one clickable span on that post, not one per
        // bind.
        list(activity).getAdapter().onBindViewHolder(list(activity).findViewHolderForAdapterPosition(2), 2); // a row bound again
        BPTextView second = (BPTextView) post(activity, 1).findViewById(R.id.message_text);
        assertEquals(1, ((Spanned) second.getText()).getSpans(0, second.length(), ClickableSpan.class).length);
        BPTextView text = (BPTextView) post(activity, 0).findViewById(R.id.message_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent intent = nextStarted(activity);
        assertEquals("Kate", intent.getStringExtra("com.welneto.maomaomerchant.extra_user_nickname"));

        // Opening by nickname alone must still load Kate's header and posts.
        UserDetailActivity kate = openProfile(intent);
        assertTrue(texts(list(kate).getHeaderView(0)).containsAll(Arrays.asList("Kate", "Posts 1")));
        assertTrue(texts(post(kate, 0)).contains("Feeding time"));
    }
}
