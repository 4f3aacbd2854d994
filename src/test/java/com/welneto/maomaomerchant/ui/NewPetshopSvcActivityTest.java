/*
 * Exercises NewPetshopSvcActivity, the service list of shop 90, logged in as its owner, user 91.
 * Setup writes the startup files, opens the screen with the shop under NewPetshopActivityTest's
 * extra key, and waits until the shop's one stored service is listed. addService fills the
 * category, description and price fields and taps add. Saving then writes the list to BackendStub,
 * where the rows with psId 90 are read back.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class NewPetshopSvcActivityTest extends AppTestBase {
    private NewPetshopSvcActivity screen;
    private RecyclerView list;

    @Before
    public void openShopServices() throws Exception {
        loginAs("91");
        NewPetshopActivityTest.writeStartupFiles(stub);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPetshopSvcActivity.class)
                .putExtra(NewPetshopActivityTest.EXTRA_SHOP, NewPetshopActivityTest.shop(stub, "90"));
        screen = launch(NewPetshopSvcActivity.class, intent);
        list = screen.findViewById(R.id.recyclerview);
        // Shop 90 starts with exactly one service, so every later row count includes it.
        waitFor(() -> list.getChildCount() == 1);
    }

    private void addService(int category, String desc, String price) throws Exception {
        ((Spinner) screen.findViewById(R.id.spn_ps_service_category)).setSelection(category);
        ((EditText) screen.findViewById(R.id.edittxt_ps_service_desc)).setText(desc);
        ((EditText) screen.findViewById(R.id.edittxt_ps_service_price)).setText(price);
        // The add button takes whatever the three fields hold at the moment of the click.
        screen.findViewById(R.id.imgview_add).performClick();
        waitFor(() -> true);
    }

    @Test
    public void addsTwoServicesAndRemovesOne() throws Exception {
        assertTrue(texts(list).contains("Full grooming"));
        addService(1, "Overnight stay", "80");
        addService(2, "Flea bath", "50");
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.imgview_delete).performClick();
        waitFor(() -> list.getChildCount() == 2);
        // Deleting row 0 removed the stored service, and each remaining row shows category name,
        // description and price in that order.
        assertEquals("[Boarding, Overnight stay, 80, Bathing, Flea bath, 50]", texts(list).toString());

        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(screen::isFinishing);

        List<String> saved = new ArrayList<>();
        for (JsonObject row : stub.store.findAll("petShopServices", "psId", "90")) {
            saved.add(row.get("serviceTypeId").getAsString() + " " + row.get("serviceDesc").getAsString());
        }
        // Only the two added services are in the store and the deleted one is gone; spinner
        // positions 1 and 2 were saved with these type ids.
        assertEquals("[s2 Overnight stay, s3 Flea bath]", saved.toString());
    }

    @Test
    public void addedServiceIsAnnouncedAtItsOwnPosition() throws Exception {
        final List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        addService(0, "Nail trim", "30");

        // The adapter must report one insert at position 1, after the existing row; a whole-list
        // notifyDataSetChanged calls no onItemRangeInserted and would leave this list empty.
        assertEquals("[1]", inserted.toString());
    }
}
