/*
 * Checks the screen that lists one category's services at a shop. The first test stops the shared
 * stub backend so the first load fails and shows a retry row. It then restarts the stub on the
 * same port and fires the refresh listener, and the single service replaces that row. The second
 * test launches the screen without its extras and expects it to finish without ever adding the
 * service fragment.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.BackendStub;

public class PSSCategoryDetailActivityTest extends AppTestBase {

    @Test
    public void servicesThatFailedToLoadComeWithAPull() throws Exception {
        // The port is kept before stopping so the restarted stub listens where the app already
        // sends requests; a new port would leave the retry failing too.
        int port = stub.port();
        stub.stop();
        PSSCategoryDetailActivity activity = launch(PSSCategoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PSSCategoryDetailActivity.class)
                        .putExtra("com.welneto.maomaomerchant.extra_type_id", "s3")
                        .putExtra("com.welneto.maomaomerchant.extra_petshop_id", "801"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> texts(list).contains("Loading failed. Pull down to retry."));

        // The restart must come before the refresh, and the shared stub field is reassigned so
        // later reads in the base class see the live backend.
        stub = new BackendStub().start(port);
        // what a pull down hands on once its spinner has settled
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener sits in a private field of the support library view, so reflection is the
        // way to reach it and call the reload directly without simulating a drag.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        waitFor(() -> texts(list).contains("Bath"));
        // Exactly one row proves the failure row was replaced by the loaded service rather than
        // kept beside it.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void missingIdsEndTheScreenWithoutTheList() {
        // No type id or shop id extras are given, which is the case the screen must refuse.
        PSSCategoryDetailActivity activity = launch(PSSCategoryDetailActivity.class);
        assertTrue(activity.isFinishing());
        // The fragment is looked up by its simple class name as tag; null means it was never added
        // before finishing.
        assertNull(activity.getFragmentManager().findFragmentByTag(PetShopServiceFragment.class.getSimpleName()));
    }
}
