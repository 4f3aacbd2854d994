/*
 * Robolectric test of the real-name verification flow for user 3. The status screen first shows
 * "not submitted". The test opens the auth screen, fills in the name and ID number, and picks a
 * picture for each side of the ID from the gallery installed beforehand. Submitting must leave, in
 * the backend store, a realInfos row marked verifying with two images linked by fkId, and the
 * user's realinfoVerified set to verifying. The auth screen's result is then handed back to the
 * status screen, which must switch to the verifying text.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;


public class UserStatusActivityTest extends AppTestBase {

    /** Taps the side's image, picks a picture from the gallery and returns it to the screen. */
    private static void pickPicture(UserAuthActivity activity, int imageId, String name) throws Exception {
        Uri picture = addImage(name + ".jpg", 0);
        activity.findViewById(imageId).performClick();
        // Calling the activity's onMenuItemClick with the gallery item of the latest popup stands
        // in for tapping that item.
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.btn_avatar_picker_img));
        // The result is tied to the intent the picker started, so it returns to the request that
        // the image tap made.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().setData(picture));
    }

    @Test
    public void verificationWithTwoPicturesShowsAsVerifying() throws Exception {
        loginAs("3");
        installGallery();

        final UserStatusActivity status = launch(UserStatusActivity.class);
        final TextView statusText = (TextView) status.findViewById(R.id.txtview_user_status);
        // The status text starts empty, and the comparison waits until some text has been set.
        waitFor(() -> statusText.getText().length() > 0);
        assertEquals(status.getString(R.string.user_status_not_submit), statusText.getText().toString());

        status.findViewById(R.id.btn_user_auth).performClick();
        Intent authIntent = nextStarted(status);
        final UserAuthActivity auth = launch(UserAuthActivity.class, authIntent);
        waitFor(() -> auth.findViewById(R.id.viewswitcher).isShown());
        ((EditText) auth.findViewById(R.id.edittxt_user_name)).setText("Nora Li");
        ((EditText) auth.findViewById(R.id.edittxt_user_id_num)).setText("11010119950720002X");
        pickPicture(auth, R.id.imgview_user_id_img_a, "71");
        pickPicture(auth, R.id.imgview_user_id_img_b, "72");
        shadowOf(auth).clickMenuItem(R.id.action_submit);
        waitFor(auth::isFinishing);

        JsonObject claim = stub.store.find("realInfos", "userId", "3");
        assertEquals("verifying", claim.get("verified").getAsString());
        assertEquals("11010119950720002X", claim.get("idNum").getAsString());
        // One image for each side of the ID, both keyed by the claim's id.
        assertEquals(2, stub.store.findAll("images", "fkId", claim.get("id").getAsString()).size());
        assertEquals("verifying", stub.store.get("users", "3").get("realinfoVerified").getAsString());

        // The two screens were launched separately, so the auth screen's result intent is
        // delivered to the status screen for its authIntent request by hand.
        shadowOf(status).receiveResult(authIntent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        waitFor(() -> status.getString(R.string.user_status_verified_verifying).equals(statusText.getText().toString()));
    }
}
