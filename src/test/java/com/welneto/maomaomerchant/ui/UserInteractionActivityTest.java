/*
 * Robolectric tests of the pet-shop comment screen, driven through its views and checked against
 * the backend store's rows. Each test logs in as user "1", launches the screen and waits until
 * four main comments are shown. Rows are read from the RecyclerView's current children. A context
 * menu is opened by tapping part of a comment and is read from the latest AlertDialog's list, so
 * menu() must open the dialog that choose() then clicks. Deleting and replying are confirmed in
 * the store's petShopComments table and then on screen.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RecyclerView children are only the rows it has laid out, so the four main comments must fit on
 * this tall screen for contents() to see them all.
 */
@Config(qualifiers = "h1200dp")
public class UserInteractionActivityTest extends AppTestBase {
    /**
     * Contents of the four main comments; the expected orders below are built from these names.
     */
    private static final String HOLIDAYS = "We are open on holidays too";
    private static final String WAITED = "Waited too long";
    private static final String PRICEY = "Fine, a bit pricey";
    private static final String GREAT = "Great grooming, friendly staff";

    /**
     * Looked up again on each call, so the helpers always read the list as it is now, even after a
     * re-sort or refresh.
     */
    private static RecyclerView list(UserInteractionActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.petshop_detail_list);
    }

    /** The main comments' texts, top to bottom. */
    private static List<String> contents(UserInteractionActivity activity) {
        // Rows without a txtview_comment_content are skipped, so the result can be shorter than
        // the child count.
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            TextView content = (TextView) list(activity).getChildAt(i).findViewById(R.id.txtview_comment_content);
            if (content != null) {
                contents.add(content.getText().toString());
            }
        }
        return contents;
    }

    /**
     * Matches any text in the row, reply texts included, and returns the first row that has it. A
     * missing comment raises an AssertionError, so the test fails with the comment's name rather
     * than a null.
     */
    private static View item(UserInteractionActivity activity, String content) {
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View item = list(activity).getChildAt(i);
            if (texts(item).contains(content)) {
                return item;
            }
        }
        throw new AssertionError("No comment " + content);
    }

    /** Taps a part of a comment, which opens its context menu, and returns its items' ids. */
    private static List<Integer> menu(View part) {
        part.performClick();
        // The tap must have opened its dialog at once, because the latest AlertDialog is read
        // straight away. Its adapter's entries are cast to MenuItem, and their ids are kept in
        // menu order so that an index here matches clickOnItem.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    /** Taps a part of a comment, which opens its context menu, and picks the item. */
    private static void choose(View part, int itemId) {
        // indexOf gives -1 when the id is not among the items, which fails the test. Otherwise the
        // dialog that menu() just opened is still the latest, so the click lands on that dialog.
        int index = menu(part).indexOf(itemId);
        if (index < 0) {
            throw new AssertionError("No menu item " + itemId);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    private UserInteractionActivity launchShown() throws Exception {
        loginAs("1");
        UserInteractionActivity activity = launch(UserInteractionActivity.class);
        // Four main comments must be shown before any test reads the list or picks a row.
        waitFor(() -> contents(activity).size() == 4);
        return activity;
    }

    @Test
    public void listsByTimeThenByRatingBothWaysAndOpensAnAuthor() throws Exception {
        UserInteractionActivity activity = launchShown();
        // This is the order on launch; the test's name calls it the order by time.
        assertEquals(Arrays.asList(HOLIDAYS, WAITED, PRICEY, GREAT), contents(activity));

        activity.findViewById(R.id.order_by_rating).performClick();
        // Waiting on the top row lets the re-sorted list arrive before the whole order is
        // compared.
        waitFor(() -> contents(activity).get(0).equals(GREAT));
        assertEquals(Arrays.asList(GREAT, HOLIDAYS, PRICEY, WAITED), contents(activity));

        activity.findViewById(R.id.order_by_rating).performClick();
        waitFor(() -> contents(activity).get(0).equals(WAITED));
        // A second tap gives the exact reverse of the first rating order: GREAT, HOLIDAYS, PRICEY,
        // WAITED becomes WAITED, PRICEY, HOLIDAYS, GREAT.
        assertEquals(Arrays.asList(WAITED, PRICEY, HOLIDAYS, GREAT), contents(activity));

        // Tapping the poster name on PRICEY's row must start the user detail screen, with that
        // author's UserVO (id "10202") in its extra.
        item(activity, PRICEY).findViewById(R.id.txtview_poster_name).performClick();
        Intent started = nextStarted(activity);
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10202", ((UserVO) started.getSerializableExtra("com.welneto.maomaomerchant.extra_uservo")).getId());
    }

    @Test
    public void deleteIsOfferedOnMyRepliesOnlyAndKeepsTheComment() throws Exception {
        UserInteractionActivity activity = launchShown();
        // HOLIDAYS is user 1's own comment. Its first reply is by someone else, so no delete item
        // may be offered on it.
        ViewGroup underMine = (ViewGroup) item(activity, HOLIDAYS).findViewById(R.id.sub_comment_container);
        assertFalse(menu(underMine.getChildAt(0)).contains(R.id.action_delete)); // Leo's reply
        // Closes the menu opened only for the check above.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ViewGroup underLeos = (ViewGroup) item(activity, GREAT).findViewById(R.id.sub_comment_container);
        // The first reply under GREAT is user 1's own reply, so delete is offered, and it is
        // chosen.
        choose(underLeos.getChildAt(0), R.id.action_delete);
        // another comment tapped before the answer
        menu(item(activity, WAITED).findViewById(R.id.main_comment_container));
        // A menu is opened on WAITED's main comment while the delete is still pending and is then
        // closed unused. The checks below show that only reply 10311 went away.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(() -> stub.store.find("petShopComments", "id", "10311") == null);
        // The parent row 10301 must remain, and GREAT must stay on screen once the reply's text is
        // gone.
        assertNotNull(stub.store.find("petShopComments", "id", "10301"));
        waitFor(() -> !texts(list(activity)).contains("Thank you, Leo!"));
        assertEquals(true, texts(list(activity)).contains(GREAT));
    }

    @Test
    public void replyingToTheFirstReplyShowsTheNewReply() throws Exception {
        UserInteractionActivity activity = launchShown();
        ViewGroup replies = (ViewGroup) item(activity, GREAT).findViewById(R.id.sub_comment_container);
        // Reply is chosen on the first reply under GREAT. The started intent carries the shop id
        // and that reply's id, 10311.
        choose(replies.getChildAt(0), R.id.action_reply_comment);
        Intent reply = nextStarted(activity);
        assertEquals("10101", reply.getStringExtra("com.welneto.maomaomerchant.extra_petshop_id"));
        assertEquals("10311", reply.getStringExtra("com.welneto.maomaomerchant.extra_ps_comment_id"));

        // The writer screen is launched with that same intent, so it replies to 10311.
        NewPetshopCmtActivity writer = launch(NewPetshopCmtActivity.class, reply);
        ((TextView) writer.findViewById(R.id.comment_text)).setText("Come back soon");
        writer.findViewById(R.id.imgview_insert_emoj).performClick();
        waitFor(() -> writer.findViewById(R.id.emoji_keyboard).isShown());
        ViewGroup grid = (ViewGroup) writer.findViewById(R.id.emoji_grid);
        // The first emoji's text is read before tapping it, so the stored content can be matched
        // without assuming which emoji comes first.
        String emoji = ((TextView) grid.getChildAt(0).findViewById(R.id.emojicon_icon)).getText().toString();
        grid.getChildAt(0).findViewById(R.id.emojicon_icon).performClick();
        ((RatingBar) writer.findViewById(R.id.petshop_my_rating)).setRating(4.5f);
        writer.findViewById(R.id.imgview_send).performClick();
        waitFor(writer::isFinishing);

        // The new reply is found by commenton, the id of the reply being answered.
        JsonObject row = stub.store.find("petShopComments", "commenton", "10311");
        String content = row.get("content").getAsString();
        // Both pieces are checked with contains, so where the emoji lands relative to the typed
        // text does not matter.
        assertEquals(true, content.contains("Come back soon") && content.contains(emoji));
        // A delta of 0 works because 4.5 is exact in float.
        assertEquals(4.5f, row.get("rating").getAsFloat(), 0f);
        assertEquals("1", row.getAsJsonObject("user").get("id").getAsString());
        // The list is reloaded by calling onRefresh directly. The new reply must then show among
        // GREAT's row texts.
        activity.onRefresh();
        waitFor(() -> texts(item(activity, GREAT)).contains(content));
    }
}
