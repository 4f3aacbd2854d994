/*
 * Exercises the main screen's tabs and the screens reached from it. launchMain logs user 1 in,
 * starts MainActivity, drains the main looper and keeps the activity in the field main, which the
 * tab helpers read. currentTab looks the shown fragment up by the current tab tag each time, so it
 * follows tab switches made by shortcut clicks. The later helpers chain screens through other test
 * classes, from Members to a member's profile to a post detail. They check that follow state and
 * counts agree however a profile is reached.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /**
     * Set only by launchMain; tabHost, currentTab and clickShortcut read it, so they must run
     * after it.
     */
    private MainActivity main;

    private MainActivity launchMain() {
        loginAs("1");
        main = launch(MainActivity.class);
        // Runs posted main-thread work such as the first fragment transaction, so the Home tab's
        // view exists before tests inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private FragmentTabHost tabHost() {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    /** The shown tab's fragment view. */
    private View currentTab() {
        // Idles first because a tab switch commits its fragment through the looper; without it the
        // lookup could miss the tab just chosen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tabHost().getCurrentTabTag());
        return tab.getView();
    }

    /** Picks the item from Main's toolbar menu, as the logged-in user does, and shows the screen it starts. */
    static <T extends Activity> T openFromMenu(int itemId, Class<T> screen) {
        // Launches its own MainActivity and leaves the field main untouched, so other test classes
        // can call it once they have logged in.
        MainActivity main = launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // The menu item must have started the expected class; the screen is then launched with
        // that same intent so its extras reach it.
        Intent next = nextStarted(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** Clicks the Home shortcut at this grid position. */
    private void clickShortcut(int position) {
        RecyclerView grid = (RecyclerView) currentTab().findViewById(R.id.recyclerview);
        // The holder at this position must be laid out, since findViewHolderForAdapterPosition
        // returns null for a position that is not bound.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTabShowsTheShortcutGridAndBanner() {
        launchMain();

        View home = currentTab();
        assertEquals("HomeTabFragment", tabHost().getCurrentTabTag());
        // This order fixes the positions clickShortcut uses elsewhere: 0 My pet shops, 1 Orders, 2
        // Members, 3 Comments, 4 Analysis.
        assertEquals(Arrays.asList("My pet shops", "Orders", "Members", "Comments", "Analysis"),
                texts(home.findViewById(R.id.recyclerview)));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void ordersShortcutSwitchesToTheOrdersTabWithItsPages() {
        launchMain();
        // Position 1 is Orders, which switches the tab host to tab 1 instead of starting an
        // activity.
        clickShortcut(1);

        assertEquals(1, tabHost().getCurrentTab());
        View orders = currentTab();
        assertEquals(Arrays.asList("In progress", "Completed"), texts(orders.findViewById(R.id.tab_titles)));
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("OrderTabFragment");
        // The Orders tab keeps its pages in its child fragment manager, one per title, so two
        // titles mean two pages.
        List<Fragment> pages = tab.getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertEquals("IN_PROGRESS", pages.get(0).getArguments().getString("list_type"));
        assertNotNull(pages.get(0).getView().findViewById(R.id.recyclerview));
    }

    @Test
    public void analysisShortcutSwitchesToTheAnalysisTabWithItsPages() {
        launchMain();
        clickShortcut(4);

        assertEquals(2, tabHost().getCurrentTab());
        View analysis = currentTab();
        assertEquals(Arrays.asList("Orders", "Members"), texts(analysis.findViewById(R.id.tab_titles)));
        // The pager's shown page must carry the text ORDER, matching the first title.
        assertTrue(texts(analysis.findViewById(R.id.viewpager)).contains("ORDER"));
    }

    @Test
    public void personalTabShowsTheLoggedInUser() throws Exception {
        launchMain();
        // Tab index 3 is the personal tab, selected directly because no Home shortcut leads there.
        tabHost().setCurrentTab(3);

        View personal = currentTab();
        assertEquals("PersonalFragment", tabHost().getCurrentTabTag());
        List<String> shown = texts(personal);
        assertTrue(shown.toString(), shown.contains("Mia") && shown.contains("Owner of Bark Avenue"));
        ImageView avatar = (ImageView) personal.findViewById(R.id.imgview_user_avatar);
        // The avatar appears later than the texts, so the test only waits for a drawable to be
        // set.
        waitFor(() -> avatar.getDrawable() != null);
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        launchMain();
        // Positions 0, 3 and 2 start separate activities, unlike 1 and 4, which switch tabs.
        clickShortcut(0);
        assertEquals(PetshopListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        clickShortcut(3);
        assertEquals(UserInteractionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        clickShortcut(2);
        Intent members = nextStarted(main);
        assertEquals(MemberMgmtActivity.class.getName(), members.getComponent().getClassName());

        MemberMgmtActivity screen = launch(MemberMgmtActivity.class, members);
        assertNotNull(screen.findViewById(R.id.recyclerview));
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tabIndicatorsShowTheSelectedColourAtTheirSize() {
        launchMain();

        // Robolectric's TabHost keeps the indicators out of the TabWidget and never selects them.
        TextView home = (TextView) shadowOf(shadowOf(tabHost()).getSpecByTag("HomeTabFragment")).getIndicatorAsView();
        home.setSelected(true);
        // Once the view is selected, its current colour comes from the selected state of its
        // colour list.
        assertEquals(main.getResources().getColor(R.color.tab_text_selected), home.getCurrentTextColor());
        // A tolerance of half a pixel absorbs rounding when the dimension is converted at xhdpi
        // density.
        assertEquals(main.getResources().getDimension(R.dimen.home_tab_text_size), home.getTextSize(), 0.5f);
    }

    /** Taps Leo in the Members list opened from Home and shows his profile with its posts. */
    private UserDetailActivity leoFromMembers() throws Exception {
        // Position 2 is Members; launchMain must have run, since clickShortcut reads the field
        // main.
        clickShortcut(2);
        MemberMgmtActivity members = launch(MemberMgmtActivity.class, nextStarted(main));
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recyclerview);
        // Leo is expected at position 0 of the list, so the tap goes to that holder's name view.
        waitFor(() -> texts(list).contains("Leo"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtview_poster_name).performClick();
        return UserDetailActivityTest.openProfile(nextStarted(members));
    }

    /** Taps the profile's first post and shows its detail with its comments. */
    private static MsgDetailActivity firstPost(UserDetailActivity profile) throws Exception {
        UserDetailActivityTest.post(profile, 0).performClick();
        return MsgDetailActivityTest.show(nextStarted(profile));
    }

    private static View card(UserDetailActivity profile) {
        // The profile card is header view 0 of the profile's list and holds the follow button and
        // the counts.
        return UserDetailActivityTest.list(profile).getHeaderView(0);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void peopleInPostsAndMembersShowTheirCountsAndFollowState() throws Exception {
        launchMain();
        UserDetailActivity leo = leoFromMembers();
        View follow = card(leo).findViewById(R.id.btn_follow);
        // Leo starts unfollowed, so a selected state later shows the effect of the click.
        assertFalse(follow.isSelected());

        MsgDetailActivity detail = firstPost(leo);
        // Switches the detail list to forwards, where Nora's forward of Leo's post appears.
        MsgDetailActivityTest.tab(detail, R.id.detail_header_fwd_count);
        waitFor(() -> texts(MsgDetailActivityTest.list(detail)).contains("Look at this cat"));
        MsgDetailActivityTest.tapRow(detail, "Look at this cat");
        MsgDetailActivityTest.chooseInContextMenu(R.id.action_show_user_detail);
        UserDetailActivity nora = UserDetailActivityTest.openProfile(nextStarted(detail));
        // Nora's profile, reached from the forward row's context menu, must show her name and one
        // post.
        assertTrue(texts(card(nora)).containsAll(Arrays.asList("Nora", "Posts 1")));

        // follow belongs to the first Leo profile, still alive; clicking it after visiting Nora
        // checks that the new state reaches profiles opened afterwards.
        follow.performClick();
        waitFor(follow::isSelected);
        UserDetailActivity leoAgain = leoFromMembers();
        MsgDetailActivity post = firstPost(leoAgain);
        // Child 0 of the detail list is the message header, whose avatar opens the poster's
        // profile.
        MsgDetailActivityTest.list(post).getChildAt(0).findViewById(R.id.imgview_user_avatar).performClick();
        // Leo's profile reached from Members and the one reached from the post's avatar must both
        // show the follow and one fan.
        for (UserDetailActivity again : Arrays.asList(leoAgain, UserDetailActivityTest.openProfile(nextStarted(post)))) {
            assertTrue(card(again).findViewById(R.id.btn_follow).isSelected());
            assertTrue(texts(card(again)).containsAll(Arrays.asList("Leo", "Fans 1")));
        }
    }
}
