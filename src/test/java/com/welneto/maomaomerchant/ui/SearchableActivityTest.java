/*
 * Drives the search screen through the toolbar's SearchView for two search types chosen by an
 * intent extra. Shop search must list matches, open a shop's detail on tap and show the error view
 * when the backend fails. User search must show the empty hint for no matches, then page through a
 * longer result and open a user's detail. search waits for the menu item to appear before setting
 * the query, then waits for the latest dialog to close as the sign that the answer arrived. One
 * test only checks that AbsListScrollDetector can be attached to a list that has no children.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ViewAnimator;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.listener.AbsListScrollDetector;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStub;

public class SearchableActivityTest extends AppTestBase {

    /**
     * The tests use 305 for the shop search and 301 for the user search, judged by the results
     * they check.
     */
    private static SearchableActivity launchSearch(int type) {
        return launch(SearchableActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchableActivity.class)
                .putExtra("com.welneto.maomaomerchant.extra_search_type", type));
    }

    /** Submits the query in the toolbar's search view and waits for the answer. */
    private static void search(SearchableActivity activity, String query) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The search item may not be in the toolbar menu yet, so the query is set only once it
        // appears.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search_searchable) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_searchable).getActionView()).setQuery(query, true);
        // Passing true submits the query; the latest dialog closing marks the end of the request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopSearchByNameOpensTheDetail() throws Exception {
        SearchableActivity activity = launchSearch(305);
        ListView results = (ListView) activity.findViewById(R.id.listview_search_result);
        search(activity, "paws");

        // Two shops match "paws"; the adapter holds their names, and "Happy Paws" comes first.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Happy Paws", results.getAdapter().getItem(0));
        results.performItemClick(null, 0, 0);
        Intent detail = nextStarted(activity);
        assertEquals(PetshopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("801", ((PetShopVO) detail.getSerializableExtra("com.welneto.maomaomerchant.extra_petshopvo")).getId());

        // Routing the by-name endpoint to throw BackendStub.Failure makes the next search fail,
        // which must switch the hint animator to its loading-error view.
        stub.route("petshop/getPetShopByName", request -> {
            throw new BackendStub.Failure("Busy");
        });
        search(activity, "cafe");
        ViewAnimator hint = (ViewAnimator) activity.findViewById(R.id.viewanimator_no_content_hint);
        assertEquals(R.id.txtview_loading_error, hint.getCurrentView().getId());
    }

    @Test
    public void scrollDetectorSetBeforeTheFirstLayoutKeepsQuiet() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(list.getContext(), R.layout.simple_txtview, R.id.simple_txtview, new String[] {"Happy Paws"}));
        // Passes as long as setting the listener throws nothing while the list has no children.
        list.setOnScrollListener(new AbsListScrollDetector() {}); // reports a scroll with no children yet
    }

    @Test
    public void userSearchPagesAgainAfterAnEmptySearch() throws Exception {
        // Adds 25 copies of user 2, with ids 8710 to 8734 and nicknames "Fan 10" to "Fan 34", so a
        // search for "fan" fills more than one page.
        for (int i = 10; i < 35; i++) {
            JsonObject fan = stub.store.get("users", "2").deepCopy();
            fan.addProperty("id", "87" + i);
            fan.addProperty("nickname", "Fan " + i);
            stub.store.table("users").add(fan);
        }
        SearchableActivity activity = launchSearch(301);
        ListView results = (ListView) activity.findViewById(R.id.listview_search_result);
        search(activity, "nobody");
        // An empty result must show the no-content hint, and a later search must still be able to
        // page.
        assertEquals(0, results.getAdapter().getCount());
        ViewAnimator hint = (ViewAnimator) activity.findViewById(R.id.viewanimator_no_content_hint);
        assertEquals(R.id.txtview_no_content_hint, hint.getCurrentView().getId());

        search(activity, "fan");
        // The first page holds 20 users; calling onBottomReached directly asks for the next page,
        // which brings the other 5 for a total of 25.
        assertEquals(20, results.getAdapter().getCount());
        activity.scrollListener.onBottomReached(results);
        waitFor(() -> results.getAdapter().getCount() == 25);

        // Position 24 is the last of the 25 results, the user added last, "Fan 34".
        results.performItemClick(null, 24, 0);
        Intent user = nextStarted(activity);
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("Fan 34", ((UserVO) user.getSerializableExtra("com.welneto.maomaomerchant.extra_uservo")).getNickname());
    }
}
