/*
 * Covers the shop list screen. An owner sees their shops with verification state and address and
 * opens them for editing or creation. A user without a shop gets a notice and nearby shops, which
 * re-sort by distance once a position is set through system properties. A further page loads when
 * the list is scrolled to its bottom, and a city picked in the picker screen reloads the list for
 * that city. The properties are cleared after each test so a position never leaks into the next
 * one.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.view.BPRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PetShopListFragmentTest extends AppTestBase {

    @After
    public void clearLocation() {
        System.clearProperty("baidu.location.longitude");
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.city");
    }

    private static void setLocation() {
        // The coordinates and city are read as text; the tests that call this expect the nearby
        // order and distances that follow from this position.
        System.setProperty("baidu.location.longitude", "121.47");
        System.setProperty("baidu.location.latitude", "31.23");
        System.setProperty("baidu.location.city", "上海市");
    }

    /** The shop names the list shows, top to bottom. */
    private static List<String> names(BPRecyclerView list) {
        // Only rows that are laid out and carry a shop name view are collected, so rows without
        // one are skipped and off-screen shops are not listed.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.petshop_name);
            if (name != null) {
                names.add(name.getText().toString().trim());
            }
        }
        return names;
    }

    @Test
    public void listsMyShopsAndOpensOneForEdit() throws Exception {
        // User "81" owns two shops, shown in the order the assertion lists.
        loginAs("81");
        PetshopListActivity activity = launch(PetshopListActivity.class);
        final BPRecyclerView list = (BPRecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> !names(list).isEmpty());

        assertEquals(Arrays.asList("Happy Paws", "Paws Corner"), names(list));
        List<String> shown = texts(list.getChildAt(0));
        // City, district and street are expected together as one text in the row.
        assertTrue(shown.toString(), shown.contains("Verified") && shown.contains("上海徐汇区88 Tianping Road"));
        assertTrue(texts(list.getChildAt(1)).contains("Verifying"));

        // The second row opens the editor with that shop's PetShopVO, id "802"; the floating
        // button opens the same editor with no shop extra, meaning a new shop.
        list.getChildAt(1).performClick();
        Intent edit = nextStarted(activity);
        assertEquals(NewPetshopActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("802", ((PetShopVO) edit.getSerializableExtra("com.welneto.maomaomerchant.extra_petshopvo")).getId());
        activity.findViewById(R.id.fab).performClick();
        Intent create = nextStarted(activity);
        assertEquals(NewPetshopActivity.class.getName(), create.getComponent().getClassName());
        assertFalse(create.hasExtra("com.welneto.maomaomerchant.extra_petshopvo"));
    }

    @Test
    public void withNoShopFallsBackToNearbyShopsSortedFromTheFoundPosition() throws Exception {
        // User "3" owns no shop, so the toast appears and the nearby list is loaded instead.
        loginAs("3");
        PetshopListActivity activity = launch(PetshopListActivity.class);
        final BPRecyclerView list = (BPRecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> !names(list).isEmpty());
        assertEquals("You have no pet shop yet.", ShadowToast.getTextOfLatestToast());
        assertEquals("Happy Paws", names(list).get(0));

        // no fix so far: re-locating asks the location client again
        setLocation();
        shadowOf(activity).clickMenuItem(R.id.action_position);
        // The list is re-sorted from the new position, so the wait ends when the nearest shop
        // moves to the top.
        waitFor(() -> names(list).get(0).equals("Dog Spa"));

        assertEquals(Arrays.asList("Dog Spa", "Happy Paws", "Cat Cafe"), names(list).subList(0, 3));
        // Distances under a kilometre show in metres such as "475 m", and the shop at about a
        // kilometre shows "1.0 km".
        assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).contains("475 m"));
        assertTrue(texts(list.getChildAt(1)).contains("1.0 km"));
    }

    @Test
    public void nearbyShopsLoadTheNextPageAtTheBottom() throws Exception {
        setLocation();
        JsonObject far = stub.store.get("petShops", "805");
        // Twenty-five deep copies of shop "805" are added with ids "8610" to "8634"; copying keeps
        // edits to each from changing the original record.
        for (int i = 10; i < 35; i++) {
            JsonObject shop = far.deepCopy();
            shop.addProperty("id", "86" + i);
            shop.addProperty("name", "Far shop " + i);
            stub.store.table("petShops").add(shop);
        }
        loginAs("3");
        PetshopListActivity activity = launch(PetshopListActivity.class);
        final BPRecyclerView list = (BPRecyclerView) activity.findViewById(R.id.recyclerview);
        // The first page holds 20 shops.
        waitFor(() -> list.getWrappedAdapter().getItemCount() == 20);

        list.smoothScrollToPosition(19);
        final int total = stub.store.table("petShops").size();
        // Scrolling to row 19, the last loaded one, asks for the next page; with at least 25 extra
        // shops the count reaches 40 unless the table is smaller.
        waitFor(() -> list.getWrappedAdapter().getItemCount() == Math.min(40, total));
    }

    @Test
    public void picksACityAndListsItsShops() throws Exception {
        loginAs("3");
        PetshopListActivity activity = launch(PetshopListActivity.class);
        final BPRecyclerView list = (BPRecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> !names(list).isEmpty());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.txtview_city).getActionView().performClick();
        Intent pick = nextStarted(activity);
        // The picker type extra tells the picker which list to show; 502 is the value this screen
        // sends for cities.
        assertEquals(502, pick.getIntExtra("com.welneto.maomaomerchant.extra_picker_type", -1));

        ItemPickerActivity picker = launch(ItemPickerActivity.class, pick);
        final ListView cities = (ListView) picker.findViewById(R.id.item_picker_list);
        // Twelve cities are listed before filtering, and typing the search text leaves just one.
        waitFor(() -> cities.getAdapter().getCount() == 12);
        ((EditText) picker.findViewById(R.id.item_search)).setText("上");
        waitFor(() -> cities.getAdapter().getCount() == 1);
        // Clicking the only row sets an OK result on the picker, which is then forwarded to the
        // list as its activity result.
        cities.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The chosen city has four shops, and its name replaces the toolbar's city label.
        waitFor(() -> list.getWrappedAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Happy Paws", "Paws Corner", "Cat Cafe"), names(list).subList(0, 3));
        assertEquals("上海", ((TextView) toolbar.getMenu().findItem(R.id.txtview_city).getActionView()).getText().toString());
    }
}
