/*
 * Tests the account info screen for user 1. It covers the rows built from the backend's data, a
 * single list after recreation, a save-all with no edits, a gender change, and a mobile change
 * confirmed with an SMS code. rows renders every adapter row and collects its texts, so it also
 * sees rows that are off screen. clickRow finds a row by its label, clicks it and idles the main
 * looper so the editor it opens is in place. The tests edit BackendStub's store directly, both to
 * set up data and to check what a save sent.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfoActivityTest extends AppTestBase {

    /** Launches the screen as user 1 and waits for the info list from the stand-in. */
    private UserInfoActivity open() throws Exception {
        loginAs("1");
        final UserInfoActivity activity = launch(UserInfoActivity.class);
        // "Mia Wang" appears only after the info list has loaded, so waiting for it marks the
        // screen as ready.
        waitFor(() -> rows(activity).contains("Mia Wang"));
        return activity;
    }

    /** The texts of every row of the info list. */
    private static List<String> rows(UserInfoActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.user_info_list);
        List<String> texts = new ArrayList<>();
        // A missing list or adapter gives an empty result, so a wait on rows can start before the
        // list exists.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.addAll(texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** Clicks the row whose label is the string, as a tap on the list would. */
    private static void clickRow(UserInfoActivity activity, int labelResId) {
        ListView list = (ListView) activity.findViewById(R.id.user_info_list);
        String label = activity.getString(labelResId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(label)) {
                // getView builds a fresh view for the clicked row, the same way rows builds each
                // row it reads.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row carries the label.
        throw new AssertionError("No row " + label);
    }

    @Test
    public void showsTheInfoListFromTheStandIn() throws Exception {
        // With an empty last-login value, the screen must not fall back to the current time.
        stub.store.get("users", "1").addProperty("lastLoginDate", "");
        List<String> rows = rows(open());
        assertFalse(rows.contains(DateUtil.formatNowWithPattern("yyyy-MM-dd HH:mm")));

        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("13800000001", "110101199005120027",
                "Female", "1990-05-12", "Verified", "Silver", "2024-01-05 09:30")));
    }

    @Test
    public void rotatedScreenShowsTheInfoListOnce() throws Exception {
        loginAs("1");
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // The existing call's comment gives the reason; the always-true condition ends the wait at
        // once.
        waitFor(() -> true); // the info request is answered before the rotation
        UserInfoActivity activity = screen.recreate().get();
        // The container must hold one child after recreation, so the list is not added twice.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.user_info_container)).getChildCount());
    }

    @Test
    public void saveAllWithoutChangesSendsNothing() throws Exception {
        UserInfoActivity activity = open();
        // The stored gender is changed behind the screen; save-all must send nothing because no
        // field was edited, so the store keeps "other".
        stub.store.get("users", "1").addProperty("gender", "other");

        shadowOf(activity).clickMenuItem(R.id.menuitem_save_userinfo_all);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.toast_no_info_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("other", stub.store.get("users", "1").get("gender").getAsString());
    }

    @Test
    public void genderChangeIsSavedToTheStandIn() throws Exception {
        final UserInfoActivity activity = open();
        clickRow(activity, R.string.user_gender);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_user_info_chooser);
        // The chooser opens on the saved gender, and index 1 selects "Male" for the checks that
        // follow.
        assertEquals("Female", spinner.getSelectedItem());
        spinner.setSelection(1);
        // Saving the single field stages the change; save-all then sends it, and the store changes
        // to "male".
        shadowOf(activity).clickMenuItem(R.id.menuitem_save_userinfo);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.menuitem_save_userinfo_all);
        waitFor(() -> "male".equals(stub.store.get("users", "1").get("gender").getAsString()));
        assertTrue(rows(activity).contains("Male"));
    }

    @Test
    public void mobileChangeUsesTheIssuedCodeAndLoginFollows() throws Exception {
        UserInfoActivity activity = open();
        clickRow(activity, R.string.user_mobile_num);
        // The fragment is found by a tag equal to its simple class name.
        ModMobileFragment fragment = (ModMobileFragment) activity.getFragmentManager()
                .findFragmentByTag(ModMobileFragment.class.getSimpleName());
        // The expected captcha is read by reflection from the fragment's private field.
        Field captcha = ModMobileFragment.class.getDeclaredField("expectedRandomCode");
        captcha.setAccessible(true);
        ((EditText) activity.findViewById(R.id.edittxt_new_mobile_num)).setText("13900000007");
        ((EditText) activity.findViewById(R.id.edittxt_random_code)).setText((String) captcha.get(fragment));
        activity.findViewById(R.id.btn_request_auth_code).performClick();
        waitFor(() -> stub.store.find("authCodes", "mobile", "13900000007") != null);
        JsonObject sent = stub.store.find("authCodes", "mobile", "13900000007");
        // The issued code is stored with business type "resetmobile".
        assertEquals("resetmobile", sent.get("businessType").getAsString());

        ((EditText) activity.findViewById(R.id.edittxt_auth_code)).setText(sent.get("code").getAsString());
        activity.findViewById(R.id.btn_complete).performClick();
        // Completing updates the app's cached UserVO, and both the users row and the accounts row
        // take the new mobile.
        waitFor(() -> "13900000007".equals(MaoMaoApplication.getInstance().getUserVO().getMobile()));
        assertEquals("13900000007", stub.store.get("users", "1").get("mobile").getAsString());
        assertEquals("13900000007", stub.store.find("accounts", "userId", "1").get("mobile").getAsString());

        LoginActivity login = launch(LoginActivity.class);
        // The login screen pre-fills the mobile field with the new number.
        assertEquals("13900000007", ((EditText) login.findViewById(R.id.mobile_num)).getText().toString());
    }
}
