/*
 * Checks the merchant's order lists in the Orders tab of MainActivity, and the order detail
 * screen, against the serviceOrders table in BackendStub. Tests call loginAs first, then
 * openOrders switches to tab 1, and page finds the OrderListFragment for a list type among the tab
 * fragment's children. Rows are located by their shown "Order no." text, and status reads the
 * store back to confirm that each action reached the server. Several tests edit the store in place
 * and call onRefresh to make a page reload.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.ValidatedTextDialog;
import com.welneto.maomaomerchant.model.ServiceOrderVO;
import com.welneto.maomaomerchant.view.BPRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stubserver.BackendStub;

public class OrderListFragmentTest extends AppTestBase {
    private MainActivity main;

    /** Opens the Orders tab of the main screen and returns its page of that type once shown. */
    private OrderListFragment openOrders(String type) throws Exception {
        // Kept in a field so page and the tests can reach its fragment managers.
        main = launch(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        return shown(type);
    }

    private OrderListFragment shown(String type) throws Exception {
        // Waits until the page exists, its view is built and its list shows a row; the && stops at
        // the first failing part, so no call is made on an absent fragment or view.
        waitFor(() -> page(type) != null && page(type).getView() != null && list(page(type)).getChildCount() > 0);
        return page(type);
    }

    private OrderListFragment page(String type) {
        // The order pages are children of the tab fragment tagged OrderTabFragment, so they are
        // looked up in its child fragment manager.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("OrderTabFragment");
        if (tab == null || !tab.isAdded()) {
            return null;
        }
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their list_type argument, IN_PROGRESS or COMPLETED in these
            // tests.
            if (f instanceof OrderListFragment && type.equals(f.getArguments().getString("list_type"))) {
                return (OrderListFragment) f;
            }
        }
        return null;
    }

    private static BPRecyclerView list(OrderListFragment page) {
        return (BPRecyclerView) page.getView().findViewById(R.id.recyclerview);
    }

    /** The shown row of the order with that number, or null. */
    private static View row(OrderListFragment page, String number) {
        RecyclerView list = list(page);
        // Only attached children are searched, so a removed or off-screen row gives null; several
        // tests use that null to see an order leave the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Order no. " + number)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first from the view itself, returning the first match in child order, or null when
        // none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String status(String orderId) {
        // Reads the status from the store, so tests see what the server recorded rather than what
        // the row shows.
        return stub.store.find("serviceOrders", "id", orderId).getAsJsonObject("baseorder").get("orderStatus").getAsString();
    }

    /** A new submitted order of shop 501, submitted after the seeded ones. */
    /** Sam's orders in progress with twenty more added, so a second page waits for a load-more. */
    private OrderListFragment openTwentyMoreInProgress() throws Exception {
        // Twenty orders, with suffixes 10 to 29, are added before logging in and opening the tab,
        // so the first load already sees them.
        for (int i = 10; i < 30; i++) {
            addOrder("SO2026121900" + i, "20261220 09:00:00.000");
        }
        loginAs("51");
        return openOrders("IN_PROGRESS");
    }

    private void addOrder(String number, String submitDate) {
        // Deep-copies the first seeded order so the new row shares no JSON objects with it, then
        // sets only the ids, number, submit date and status.
        JsonObject order = stub.store.table("serviceOrders").get(0).deepCopy();
        // The id is the order number prefixed with 9, which recycledRowShowsConfirmAgain uses to
        // look up the added row.
        order.addProperty("id", "9" + number);
        order.getAsJsonObject("baseorder").addProperty("id", "9" + number);
        order.getAsJsonObject("baseorder").addProperty("orderNumber", number);
        order.getAsJsonObject("baseorder").addProperty("submitDate", submitDate);
        order.getAsJsonObject("baseorder").addProperty("orderStatus", "submitted");
        stub.store.table("serviceOrders").add(order);
    }

    @Test
    public void listsBothPagesOfMyShopsOrders() throws Exception {
        loginAs("51");
        OrderListFragment inProgress = openOrders("IN_PROGRESS");
        OrderListFragment completed = shown("COMPLETED");

        // The in-progress page shows the submitted and the confirmed order, with Complete as the
        // confirmed order's action; the order checked as absent does not belong in this list.
        List<String> shown = texts(list(inProgress));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Order no. SO202612170001",
                "Status: Submitted", "Service: Grooming", "Total: ¥88", "Arrival: 12-17 14:05",
                "Order no. SO202612160002", "Status: Confirmed", "Complete")));
        assertFalse(shown.contains("Order no. SO202612170005"));
        List<String> done = texts(list(completed));
        assertTrue(done.toString(), done.containsAll(Arrays.asList("Order no. SO202612120003",
                "Status: Completed", "Order no. SO202612110004", "Status: Cancelled")));
        // The wrapped adapter counts orders only, here two: the completed one and the cancelled
        // one.
        assertEquals(2, list(completed).getWrappedAdapter().getItemCount());
    }

    @Test
    public void confirmThenCompleteChangeTheOrder() throws Exception {
        loginAs("51");
        OrderListFragment page = openOrders("IN_PROGRESS");

        // Confirm sets the status to confirmed, and the same button then reads Complete.
        row(page, "SO202612170001").findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "confirmed".equals(status("5001")) && row(page, "SO202612170001") != null
                && texts(row(page, "SO202612170001")).contains("Status: Confirmed"));
        assertEquals("Complete", ((TextView) row(page, "SO202612170001").findViewById(R.id.btn_confirm)).getText());

        row(page, "SO202612160002").findViewById(R.id.btn_confirm).performClick();
        // Completing moves the order off the in-progress page, so its row disappears.
        waitFor(() -> "completed".equals(status("5002")) && row(page, "SO202612160002") == null);
    }

    @Test
    public void cancelNeedsAReasonOfFiveCharacters() throws Exception {
        loginAs("51");
        OrderListFragment page = openOrders("IN_PROGRESS");

        row(page, "SO202612170001").findViewById(R.id.btn_cancel).performClick();
        // The dialog is a fragment found by its tag, so the test waits until it has been added.
        waitFor(() -> page.getFragmentManager().findFragmentByTag("Reason for cancelling") != null);
        AlertDialog dialog = (AlertDialog) ((ValidatedTextDialog) page.getFragmentManager()
                .findFragmentByTag("Reason for cancelling")).getDialog();
        // The reason field is found by type, searching the dialog window's view tree.
        EditText reason = find(dialog.getWindow().getDecorView(), EditText.class);
        reason.setText("sick");
        // Four characters leave the positive button disabled; the eleven-character reason below
        // enables it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        reason.setText("Pet is sick");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "cancelled".equals(status("5001")) && row(page, "SO202612170001") == null);
        // The reason typed in the dialog is stored on the order as statusReason.
        assertEquals("Pet is sick", stub.store.find("serviceOrders", "id", "5001")
                .getAsJsonObject("baseorder").get("statusReason").getAsString());
    }

    @Test
    public void detailConfirmsAndTheListFollows() throws Exception {
        loginAs("51");
        OrderListFragment page = openOrders("IN_PROGRESS");

        row(page, "SO202612170001").performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        // The support library puts a fragment's index in the upper 16 bits of the request code, so
        // the low 16 bits give the code the page used, 17.
        assertEquals(17, forResult.requestCode & 0xffff);
        Intent started = forResult.intent;
        SvcOrderDetailActivity detail = launch(SvcOrderDetailActivity.class, started);
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Status: Submitted",
                "SO202612170001", "Bobo (Poodle)", "Grooming", "13900000011", "12-17 14:05", "88",
                "Short cut, please")));

        detail.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals("confirmed", status("5001"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail's result is handed to main by the test; the page then updates that row to
        // Confirmed.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> texts(row(page, "SO202612170001")).contains("Status: Confirmed"));
    }

    @Test
    public void cancelledOrderDetailShowsTheReasonWithoutActions() throws Exception {
        ServiceOrderVO order = BackendStub.GSON.fromJson(stub.store.find("serviceOrders", "id", "5004"),
                ServiceOrderVO.class);
        SvcOrderDetailActivity detail = launch(SvcOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SvcOrderDetailActivity.class)
                        .putExtra("com.welneto.maomaomerchant.extra_petshop_svc_ordervo", order));

        // A cancelled order shows its stored reason, and its action bar is hidden.
        assertTrue(texts(detail.findViewById(R.id.status_container)).contains("Pet is unwell"));
        assertEquals(View.GONE, detail.findViewById(R.id.order_action_bar).getVisibility());
    }

    @Test
    public void pullToRefreshAfterLoadMoreReloadsFromTheTop() throws Exception {
        // Twenty added plus two seeded in-progress orders make twenty-two, of which the first load
        // shows twenty.
        OrderListFragment page = openTwentyMoreInProgress();
        // The load-error footer's retry runs the same load-more as reaching the bottom.
        list(page).getLoadingErrorView().performClick();
        // The load-more brings the remaining two, for twenty-two in all.
        waitFor(() -> list(page).getWrappedAdapter().getItemCount() == 22);

        addOrder("SO202612219999", "20261221 09:00:00.000");
        // The refresh drops the loaded-more rows and reloads only the first page of twenty, which
        // now holds the order just added.
        page.onRefresh();
        waitFor(() -> list(page).getWrappedAdapter().getItemCount() == 20);
        assertNotNull(row(page, "SO202612219999"));
    }

    @Test
    public void failedLoadMoreComesAgainAndAPullDuringALoadMoreReloadsTheTop() throws Exception {
        OrderListFragment page = openTwentyMoreInProgress();
        int port = stub.port();
        // With the stub stopped the load-more fails; restarting on the same port lets the retry
        // reach the server.
        stub.stop();
        list(page).getLoadingErrorView().performClick();
        waitFor(() -> true);
        stub.start(port);
        list(page).getLoadingErrorView().performClick();
        waitFor(() -> list(page).getWrappedAdapter().getItemCount() == 22);

        list(page).getLoadingErrorView().performClick();
        // a pull before that load-more's answer
        ((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
        // The refresh must win over the load-more still in flight, so the list ends at the first
        // page of twenty with nothing appended.
        page.onRefresh();
        waitFor(() -> list(page).getWrappedAdapter().getItemCount() == 20);
    }

    @Test
    public void refreshAfterEveryOrderWasCancelledEmptiesTheList() throws Exception {
        loginAs("51");
        OrderListFragment page = openOrders("IN_PROGRESS");
        // Every order in the store is cancelled, so the refresh must empty the list rather than
        // keep the old rows.
        for (JsonObject order : stub.store.table("serviceOrders")) {
            order.getAsJsonObject("baseorder").addProperty("orderStatus", "cancelled");
        }

        page.onRefresh();
        waitFor(() -> list(page).getWrappedAdapter().getItemCount() == 0);
    }

    @Test
    public void recycledRowShowsConfirmAgain() throws Exception {
        // A timeout order is not on the in-progress page, so once the confirmed order is completed
        // the list has no rows.
        stub.store.find("serviceOrders", "id", "5001").getAsJsonObject("baseorder")
                .addProperty("orderStatus", "timeout");
        loginAs("51");
        OrderListFragment page = openOrders("IN_PROGRESS");
        row(page, "SO202612160002").findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> list(page).getChildCount() == 0);

        addOrder("SO202612200001", "20261220 09:00:00.000");
        // The new order has no psService, so its row must not carry over the service text of the
        // row shown before it.
        stub.store.find("serviceOrders", "id", "9SO202612200001").remove("psService");
        page.onRefresh();
        waitFor(() -> row(page, "SO202612200001") != null);
        // A submitted order's row must read Confirm, not the Complete shown by the previous
        // confirmed row.
        assertEquals("Confirm", ((TextView) row(page, "SO202612200001").findViewById(R.id.btn_confirm)).getText());
        assertFalse(texts(row(page, "SO202612200001")).contains("Service: Bathing"));
    }

    @Test
    public void notLoggedInShowsTheHint() throws Exception {
        OrderListFragment page = openOrders("IN_PROGRESS");
        // Without loginAs the list shows the log-in hint as its content.
        assertTrue(texts(list(page)).contains("Log in to see this."));
    }
}
