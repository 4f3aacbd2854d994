/*
 * Drives the personal tab of the main screen as logged-in user "1" against the stub backend. Edits
 * go through text dialogs, then a save writes them to the stub's user record and the app's cached
 * user. A refused save with an empty nickname leaves both the cache and the store on the earlier
 * values. A gallery avatar is picked, cropped, uploaded and kept as a local file, and logout ends
 * the server session. Each row's click is also checked to start its own activity.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalFragmentTest extends AppTestBase {

    private MainActivity openPersonalTab() {
        // Logging in must come before launch so the tab shows user "1", whose record storedUser
        // reads back.
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Idling the main looper lets the tab switch attach its fragment before tests look up its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Types the text into the text dialog that the click opens and confirms it. */
    static void enterText(View field, String text) {
        field.performClick();
        // The click posts the dialog, so the looper is idled before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs what the positive button triggers, so callers see the updated field
        // right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findEditText(View view) {
        // Depth-first search in child order that returns the first EditText found, or null when
        // the tree has none.
        if (view instanceof EditText) {
            return view;
        }
        // A view that is not a ViewGroup fails the loop condition at once, so leaves end the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject storedUser() {
        return stub.store.get("users", "1");
    }

    @Test
    public void editedNicknameAndDescriptionAreSavedAndARefusedSaveFallsBackToThem() throws Exception {
        MainActivity main = openPersonalTab();
        // The two edits only change the screen; nothing reaches the store until the save menu item
        // is clicked.
        enterText(main.findViewById(R.id.txtview_user_nick_name), "Mia Chen");
        enterText(main.findViewById(R.id.txtview_user_desc), "Cats, dogs and rabbits");
        shadowOf(main).clickMenuItem(R.id.action_save);
        // The wait polls the stub record because the save request runs off the test thread.
        waitFor(() -> "Mia Chen".equals(storedUser().get("nickname").getAsString()));
        assertEquals("Cats, dogs and rabbits", storedUser().get("desc").getAsString());
        assertEquals("Cats, dogs and rabbits", MaoMaoApplication.getInstance().getUserVO().getDesc());

        // An empty nickname is entered to get a refused save.
        enterText(main.findViewById(R.id.txtview_user_nick_name), "");
        shadowOf(main).clickMenuItem(R.id.action_save);
        // Waiting for a non-empty nickname means the app has restored its earlier value after the
        // refusal; the asserts then confirm that both the cache and the stored record still hold
        // the first name.
        waitFor(() -> !"".equals(MaoMaoApplication.getInstance().getUserVO().getNickname()));
        assertEquals("Mia Chen", MaoMaoApplication.getInstance().getUserVO().getNickname());
        assertEquals("Mia Chen", storedUser().get("nickname").getAsString());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        installGallery();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 40 bitmap, compressed as JPEG at quality 90, gives the pick result a real
            // file that the crop step and the later decode can read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = openPersonalTab();

        main.findViewById(R.id.imgview_user_avatar).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup listener is called directly with the gallery item, as if that menu entry had
        // been tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.btn_avatar_picker_img));
        Intent pickIntent = nextStarted(main);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The picked file's Uri is handed on unchanged as the data of the crop request, as the
        // next assertion checks.
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(main);
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop result carries the bitmap in the "data" extra, decoded from the same picked
        // file.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));
        shadowOf(main).clickMenuItem(R.id.action_save);

        // Saving uploads the avatar; its stored uri must name a non-empty file in the stub, match
        // the cached user's avatar and leave a local copy in the app's files directory.
        waitFor(() -> storedUser().has("avatar"));
        String uri = storedUser().getAsJsonObject("avatar").get("uri").getAsString();
        assertTrue(stub.store.files.get(uri).length > 0);
        waitFor(() -> MaoMaoApplication.getInstance().getUserVO().getAvatar() != null);
        assertEquals(uri, MaoMaoApplication.getInstance().getUserVO().getAvatar().getUri());
        assertTrue(new File(main.getFilesDir(), "user_avatar.jpg").length() > 0);
    }

    @Test
    public void logOutEndsTheSessionAndLandsOnLogin() throws Exception {
        MainActivity main = openPersonalTab();
        // The session cookie is read before logout so it can be replayed afterwards against the
        // server.
        final String session = main.getSharedPreferences("maomao_shared_pref", 0).getString("JSESSIONID", null);

        main.findViewById(R.id.txtview_logout).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(MaoMaoApplication.getInstance().isLoggedIn());
        // The replayed request is retried until the stub answers the old cookie with 599, which
        // shows the server-side session ended, not just the local login state.
        waitFor(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.port() + "/app/rest/user/update").openConnection();
            c.setRequestProperty("Cookie", "JSESSIONID=" + session);
            return c.getResponseCode() == 599;
        });
    }

    @Test
    public void rowsOpenAboutUserInfoAndVerification() {
        // Each click is followed at once by nextStarted, so every assertion pairs one row with the
        // activity it started.
        MainActivity main = openPersonalTab();
        main.findViewById(R.id.txtview_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.txtview_personal_info).performClick();
        assertEquals(UserInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.txtview_user_auth).performClick();
        assertEquals(UserStatusActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
