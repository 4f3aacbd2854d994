/*
 * Covers the pet list screen. The logged-in owner sees two pets, opens one into a detail fragment,
 * and deletes another through the long-press action mode, which updates the stub store. A
 * recreated screen must hold its list fragment only once. A user passed in by extra whose pets are
 * not the logged-in user's gets no action mode. A user with no pets sees the empty hint.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.BackendStub;

public class PetInfoActivityTest extends AppTestBase {

    private static RecyclerView list(PetInfoActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /** The contextual action mode the screen started, or null. */
    private static ActionMode actionMode(PetInfoActivity activity) throws Exception {
        // The action mode is kept in a private field of the AppCompat delegate, so reflection
        // reads it; null means no action mode was started.
        Field field = activity.getDelegate().getClass().getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity.getDelegate());
    }

    /**
     * The user record is converted from the stub's JSON with the stub's own GSON, so the screen
     * receives the same UserVO shape the app would parse.
     */
    private PetInfoActivity openPets(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetInfoActivity.class);
        intent.putExtra("com.welneto.maomaomerchant.extra_uservo",
                BackendStub.GSON.fromJson(stub.store.get("users", userId), UserVO.class));
        return launch(PetInfoActivity.class, intent);
    }

    @Test
    public void listsMyPetsOpensOneAndDeletesIt() throws Exception {
        loginAs("110");
        PetInfoActivity activity = launch(PetInfoActivity.class);
        // The list is checked for null first because its fragment attaches asynchronously, and
        // user "110" has two pets in the stub data.
        waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() == 2);

        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("PetDetailFragment") != null);
        Fragment detail = activity.getFragmentManager().findFragmentByTag("PetDetailFragment");
        // The detail texts are compared in layout order: name, kind, breed, size, weight, then the
        // two dates.
        assertEquals(Arrays.asList("Bean", "Dog", "Corgi", "Small", "11.5", "2025-03-01", "2024-01-10"), texts(detail.getView()));
        activity.getFragmentManager().popBackStackImmediate();
        // Popping the back stack rebuilds the list, so the test waits for row 1's holder before
        // long-pressing it.
        waitFor(() -> list(activity).findViewHolderForAdapterPosition(1) != null);

        list(activity).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // Delete is triggered through the action mode's menu, the same path as tapping its delete
        // item.
        actionMode(activity).getMenu().performIdentifierAction(R.id.action_delete, 0);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        // The pet row is removed and the owner's petCount drops to 1, so both tables are updated.
        assertNull(stub.store.find("pets", "id", "1101"));
        assertEquals(1, stub.store.get("users", "110").get("petCount").getAsInt());
    }

    @Test
    public void recreatedScreenShowsTheListOnce() throws Exception {
        loginAs("110");
        PetInfoActivity activity = Robolectric.buildActivity(PetInfoActivity.class).setup().recreate().get();
        waitFor(() -> list(activity) != null);
        // Exactly one child in the container shows that recreation did not add a second list
        // fragment on top of the restored one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void anotherUsersPetOffersNoDelete() throws Exception {
        loginAs("110");
        // User "110" is logged in but views user "112"'s pets, so a long press must not start the
        // delete mode.
        PetInfoActivity activity = openPets("112");
        waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
        list(activity).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertNull(actionMode(activity));
    }

    @Test
    public void noPetsShowsTheHint() throws Exception {
        // No login is needed here; the hint is shown because user "111" has no pets.
        PetInfoActivity activity = openPets("111");
        waitFor(() -> activity.findViewById(R.id.viewanimator_no_content_hint).getVisibility() == View.VISIBLE);
        assertTrue(texts(activity.findViewById(R.id.viewanimator_no_content_hint)).contains("No pets yet."));
    }
}
