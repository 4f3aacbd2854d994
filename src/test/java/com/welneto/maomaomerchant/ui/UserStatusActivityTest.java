package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

public class UserStatusActivityTest extends AppTestBase {

    /** The device gallery: content://media/.../NAME is the picture NAME.png in the cache folder. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png").getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the side's image, picks a picture from the gallery and returns it to the screen. */
    private static void pickPicture(UserAuthActivity activity, int imageId, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name + ".png"))) {
            Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(imageId).performClick();
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.btn_avatar_picker_img));
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name)));
    }

    @Test
    public void verificationWithTwoPicturesShowsAsVerifying() throws Exception {
        loginAs("3");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Intent pick = new Intent(Intent.ACTION_PICK, null).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "gallery";
        galleryApp.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, galleryApp);

        final UserStatusActivity status = launch(UserStatusActivity.class);
        final TextView statusText = (TextView) status.findViewById(R.id.txtview_user_status);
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
        assertEquals(2, stub.store.findAll("images", "fkId", claim.get("id").getAsString()).size());
        assertEquals("verifying", stub.store.get("users", "3").get("realinfoVerified").getAsString());

        shadowOf(status).receiveResult(authIntent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        waitFor(() -> status.getString(R.string.user_status_verified_verifying).equals(statusText.getText().toString()));
    }
}
