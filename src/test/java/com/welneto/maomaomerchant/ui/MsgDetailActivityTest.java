/*
 * Tests the message detail screen, opened with a MessageVO built from the stub's messages table as
 * the message lists send it. show waits until the swipe-refresh spinner stops, taken as the
 * comments having loaded. The list holds the message at position 0 and the count header at 1, with
 * rows from 2, so tab taps the header and tapRow searches from 2. A row tap opens a context-menu
 * dialog that chooseInContextMenu picks from. The tests then check the stub's tables, the result
 * intent given to the caller and the shown texts.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.model.MessageVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.BackendStub;

/**
 * tapRow only sees rows laid out as children, so a screen 1000dp tall lets more rows be found.
 */
@Config(qualifiers = "h1000dp")
public class MsgDetailActivityTest extends AppTestBase {
    /**
     * Key under which the detail screen receives its message; tests also read it back from the
     * intents it starts.
     */
    private static final String EXTRA_MESSAGE = "com.welneto.maomaomerchant.extra_messagevo";

    /** The message's intent as the lists that show messages send it. */
    Intent detailIntent(String msgId) {
        // Turns the stored JSON row into the model with the stub's Gson, so the intent carries the
        // stored fields.
        MessageVO message = BackendStub.GSON.fromJson(stub.store.get("messages", msgId), MessageVO.class);
        return new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class).putExtra(EXTRA_MESSAGE, message);
    }

    /** Opens the message as the user and waits for its comments. */
    private MsgDetailActivity open(String userId, String msgId) throws Exception {
        loginAs(userId);
        return show(detailIntent(msgId));
    }

    /** Shows the detail the intent opens and waits for its comments. */
    static MsgDetailActivity show(Intent intent) throws Exception {
        final MsgDetailActivity detail = launch(MsgDetailActivity.class, intent);
        // The screen refreshes its comments on start; a stopped spinner is the sign they arrived.
        waitFor(() -> !((SwipeRefreshLayout) detail.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        return detail;
    }

    static RecyclerView list(MsgDetailActivity detail) {
        return (RecyclerView) detail.findViewById(R.id.msg_detail_list);
    }

    /** Taps a count header in the list, which switches the list below it. */
    static void tab(MsgDetailActivity detail, int id) {
        // Position 1 holds the header with the comment, forward and like counts; the view id picks
        // which count is tapped.
        list(detail).findViewHolderForAdapterPosition(1).itemView.findViewById(id).performClick();
    }

    /** Taps the list row showing the text. */
    static void tapRow(MsgDetailActivity detail, String text) {
        ViewGroup rows = list(detail);
        // Starts at 2 to skip the message and the header; only attached children are searched, so
        // a row scrolled off screen counts as missing.
        for (int i = 2; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Picks the item of the context menu that a tapped row opened. */
    static void chooseInContextMenu(int itemId) {
        // The context menu is an alert dialog whose adapter holds MenuItem objects, so items are
        // matched by id, not by position.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No menu item " + itemId);
    }

    @Test
    public void opensMessageAndSwitchesItsThreeLists() throws Exception {
        // User 1 opens message 120, Leo's post with an image and two comments.
        final MsgDetailActivity detail = open("1", "120");
        assertTrue(texts(list(detail)).containsAll(java.util.Arrays.asList(
                "Leo", "Meet Mochi, our new shop cat.", "Comments 2", "Welcome, Mochi", "So cute!")));

        // Forwards replace the comments in the list, so a comment's text must disappear.
        tab(detail, R.id.detail_header_fwd_count);
        waitFor(() -> texts(list(detail)).contains("Look at this cat"));
        assertFalse(texts(list(detail)).contains("So cute!"));

        tab(detail, R.id.detail_header_like_count);
        // Likes show the likers' names; the forward text must also be gone, so the switch is known
        // to be complete.
        waitFor(() -> texts(list(detail)).contains("Nora") && !texts(list(detail)).contains("Look at this cat"));

        ViewGroup images = (ViewGroup) detail.findViewById(R.id.message_img_grid);
        images.getChildAt(0).performClick();
        Intent viewer = nextStarted(detail);
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the full upload URL of each image, the first image's URL first.
        assertEquals("https://www.petapp.example/app/upload/1290.jpg",
                viewer.getStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list").get(0));
    }

    @Test
    public void likeAndCollectReachTheStandIn() throws Exception {
        final MsgDetailActivity detail = open("1", "120");
        // Liking sets a result intent for the caller, which the wait uses as the sign the request
        // finished.
        detail.findViewById(R.id.btn_action_like).performClick();
        waitFor(() -> shadowOf(detail).getResultIntent() != null);
        assertEquals("true", shadowOf(detail).getResultIntent().getStringExtra("com.welneto.maomaomerchant.extra_msg_liked"));
        // likeCount rises from 1 to 2 in the stub, and the header shows the new count.
        assertEquals(2, stub.store.get("messages", "120").get("likeCount").getAsInt());
        assertTrue(texts(list(detail)).contains("Likes 2"));

        shadowOf(detail).clickMenuItem(R.id.post_detail_action_collect);
        waitFor(() -> shadowOf(detail).getResultIntent().hasExtra("com.welneto.maomaomerchant.extra_msg_collected"));
        // The liked flag is still in the result after collecting, so the caller learns both
        // changes from one intent.
        assertEquals("true", shadowOf(detail).getResultIntent().getStringExtra("com.welneto.maomaomerchant.extra_msg_liked"));
        assertEquals(1, stub.store.get("messages", "120").get("collectCount").getAsInt());
        // The collection row is stored for the logged-in user 1.
        assertEquals("1", stub.store.find("collections", "msgId", "120").get("userId").getAsString());
        MenuItem star = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.post_detail_action_collect);
        // The toolbar star's title shows the new count through the collect_count format string.
        assertEquals(detail.getString(R.string.collect_count, 1), star.getTitle().toString());
    }

    @Test
    public void deletesOwnCommentFromItsContextMenu() throws Exception {
        final MsgDetailActivity detail = open("1", "120");
        // So cute! is user 1's own comment, id 1210, so its menu offers delete.
        tapRow(detail, "So cute!");
        chooseInContextMenu(R.id.action_delete);
        waitFor(() -> !texts(list(detail)).contains("So cute!"));

        assertNull(stub.store.find("comments", "id", "1210"));
        // commentCount drops from 2 to 1.
        assertEquals(1, stub.store.get("messages", "120").get("commentCount").getAsInt());
        assertTrue(texts(list(detail)).containsAll(java.util.Arrays.asList("Welcome, Mochi", "Comments 1")));
    }

    @Test
    public void deletesOwnForwardAndShowsTheEmptyHint() throws Exception {
        // User 3 is expected to own the forward 121 of message 120, so its menu offers delete.
        final MsgDetailActivity detail = open("3", "120");
        tab(detail, R.id.detail_header_fwd_count);
        waitFor(() -> texts(list(detail)).contains("Look at this cat"));
        tapRow(detail, "Look at this cat");
        chooseInContextMenu(R.id.action_delete);
        // With the only forward gone the list shows the no-forward hint; forwardCount falls from 1
        // to 0.
        waitFor(() -> texts(list(detail)).contains(detail.getString(R.string.no_forward_hint)));

        assertNull(stub.store.find("messages", "id", "121"));
        assertEquals(0, stub.store.get("messages", "120").get("forwardCount").getAsInt());
    }

    @Test
    public void deletesOwnMessageAndTellsTheCaller() throws Exception {
        // Message 122 belongs to user 1 and has no comments, so the hint row shows from the start.
        final MsgDetailActivity detail = open("1", "122");
        assertTrue(texts(list(detail)).contains(detail.getString(R.string.no_comment_hint)));

        detail.findViewById(R.id.imgview_msg_extra_action).performClick();
        // The popup's delete item is handed to the activity's listener directly instead of
        // clicking through the popup.
        detail.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_delete));
        waitFor(detail::isFinishing);

        assertNull(stub.store.find("messages", "id", "122"));
        // The user's messageCount falls to 0 along with the deleted message.
        assertEquals(0, stub.store.get("users", "1").get("messageCount").getAsInt());
        assertEquals("true", shadowOf(detail).getResultIntent().getStringExtra("com.welneto.maomaomerchant.extra_msg_deleted"));
    }

    @Test
    public void replyAndForwardKeepTheSpacesOfTheirPrefix() throws Exception {
        final MsgDetailActivity detail = open("1", "120");
        // The writer needs the message types that the splash screen fetches.
        NewMsgActivityTest.fetchStartupData();
        tapRow(detail, "Welcome, Mochi");
        chooseInContextMenu(R.id.action_reply_comment);
        final NewMsgActivity reply = launch(NewMsgActivity.class, nextStarted(detail));
        ((EditText) reply.findViewById(R.id.edittxt_cmt_text)).append("glad you like her");
        reply.findViewById(R.id.imgview_send_post).performClick();
        waitFor(reply::isFinishing);
        assertNotNull(stub.store.find("comments", "content", "Reply to @Nora: glad you like her"));

        tab(detail, R.id.detail_header_fwd_count);
        waitFor(() -> texts(list(detail)).contains("Look at this cat"));
        tapRow(detail, "Look at this cat");
        chooseInContextMenu(R.id.action_comment); // a comment on the forward itself
        // The writer gets forward 121 as its message, not the original 120.
        assertEquals("121", ((MessageVO) nextStarted(detail).getSerializableExtra(EXTRA_MESSAGE)).getId());
        tapRow(detail, "Look at this cat");
        chooseInContextMenu(R.id.action_show_msg_detail);
        MsgDetailActivity forwarded = launch(MsgDetailActivity.class, nextStarted(detail));
        // Forwarding a forward starts the text with a space, then //@Nora: and the forward's text;
        // the leading space must be kept.
        forwarded.findViewById(R.id.btn_action_forward).performClick();
        NewMsgActivity forward = launch(NewMsgActivity.class, nextStarted(forwarded));
        assertEquals(" //@Nora: Look at this cat",
                ((EditText) forward.findViewById(R.id.edittxt_cmt_text)).getText().toString());
    }

    @Test
    public void commentIsSentAndCountsNoPost() throws Exception {
        final MsgDetailActivity detail = open("1", "120");
        NewMsgActivityTest.fetchStartupData();
        detail.findViewById(R.id.btn_action_comment).performClick();
        final NewMsgActivity writer = launch(NewMsgActivity.class, nextStarted(detail));
        ((EditText) writer.findViewById(R.id.edittxt_cmt_text)).setText("Lovely whiskers");
        writer.findViewById(R.id.imgview_send_post).performClick();
        waitFor(writer::isFinishing);

        JsonObject comment = stub.store.find("comments", "content", "Lovely whiskers");
        assertEquals("120", comment.get("msgId").getAsString());
        assertEquals("1", comment.getAsJsonObject("commenter").get("id").getAsString());
        // commentCount goes from 2 to 3.
        assertEquals(3, stub.store.get("messages", "120").get("commentCount").getAsInt());
        // A comment is no post, so the cached user's messageCount stays at 1.
        assertEquals(1, MaoMaoApplication.getInstance().getUserVO().getMessageCount());
    }
}
