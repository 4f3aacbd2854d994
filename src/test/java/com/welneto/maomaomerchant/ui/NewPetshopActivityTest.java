/*
 * Drives NewPetshopActivity, the shop create-and-edit form, under Robolectric against BackendStub,
 * and checks what each flow leaves in the stub's store or in the intents the form starts. Every
 * test logs in as user 91 and writes the startup city and service-type files before launching. A
 * new-shop form first starts UserAuthActivity for a result, so newShopForm answers that request
 * before anything else; an edit form instead receives shop 90 under EXTRA_SHOP. Photos go through
 * pickFromGallery and then MultiImgPickerActivity via tickAndDone. Their result is handed back to
 * the form with receiveResult, matched to the request the form made.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.common.ui.MultiImgPickerActivity;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.UserRealInfoVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import stubserver.BackendStub;

public class NewPetshopActivityTest extends AppTestBase {
    /**
     * Intent extra key for a PetShopVO; package-private so NewPetshopSvcActivityTest can launch
     * its screen with the same key the form uses when it starts NewPetshopSvcActivity.
     */
    static final String EXTRA_SHOP = "com.welneto.maomaomerchant.extra_petshopvo";

    /** Writes the start-up files Splash fetches from the stand-in. */
    static void writeStartupFiles(BackendStub stub) throws Exception {
        // Each pair is a REST path under /app/rest/ and the file name it is saved under in the
        // app's files directory.
        String[][] files = {{"getAllCityList", "all_city.gson"}, {"type/getPetServiceType", "petsvc_typevo.gson"}};
        for (String[] file : files) {
            URL url = new URL("http://127.0.0.1:" + stub.port() + "/app/rest/" + file[0]);
            // Only the response's "data" member is kept, re-serialized as JSON text, so the file
            // holds the payload without the surrounding object.
            String data = new JsonParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("data").toString();
            // Files.write truncates an existing file, so each call replaces what was there; the
            // edit test reads this file back and rewrites it after setUp.
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), file[1]).toPath(),
                    data.getBytes(StandardCharsets.UTF_8));
        }
    }

    static PetShopVO shop(BackendStub stub, String id) {
        // Maps the stored row straight from the stub's table with the stub's own Gson, so the VO
        // carries what the server side holds for that id.
        return BackendStub.GSON.fromJson(stub.store.get("petShops", id), PetShopVO.class);
    }

    @Before
    public void setUp() throws Exception {
        // User 91 is the owner the registration test expects on the saved row.
        loginAs("91");
        writeStartupFiles(stub);
    }

    /** The new-shop form after real-name verification answered "true". */
    private NewPetshopActivity newShopForm() throws Exception {
        NewPetshopActivity form = launch(NewPetshopActivity.class);
        // The form starts real-name verification by itself after launch, so the test waits until
        // that request is queued before taking it.
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        Intent auth = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), auth.getComponent().getClassName());
        UserRealInfoVO realInfo = new UserRealInfoVO();
        realInfo.setVerified("true");
        // Answering OK with a verified UserRealInfoVO lets the form past the verification step;
        // the cancelled-verification test covers the other branch.
        shadowOf(form).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("com.welneto.maomaomerchant.extra_user_realinfo", realInfo));
        return form;
    }

    /** Opens the photo or licence popup and picks "from the gallery"; returns what it started. */
    private static ShadowActivity.IntentForResult pickFromGallery(NewPetshopActivity form, int viewId) {
        // The click opens a PopupMenu; the latest popup is the one this click created, and its
        // gallery item is passed to the form's own menu listener as a tap would.
        form.findViewById(viewId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        form.onMenuItemClick(popup.getMenu().findItem(R.id.btn_avatar_picker_img));
        return shadowOf(form).getNextStartedActivityForResult();
    }

    /** Ticks the first boxes of the picker's grid, then Done; returns the picked list. */
    private static List<String> tickAndDone(MultiImgPickerActivity picker, int count) throws Exception {
        GridView grid = picker.findViewById(R.id.candidate_img_gridview);
        // Grid cells are created as the grid lays out, so ticking waits until at least count cells
        // exist; asking for more boxes than there are images means this wait never holds.
        waitFor(() -> grid.getChildCount() >= count);
        for (int i = 0; i < count; i++) {
            // The checkbox is toggled with a synthetic ACTION_UP touch event, the way a tap
            // reaches it, rather than by setting its state directly.
            grid.getChildAt(i).findViewById(R.id.checkbox_img_chooser).dispatchTouchEvent(
                    MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        }
        shadowOf(picker).clickMenuItem(R.id.action_pick_img_done);
        // The list comes from the picker's result intent; when the picker rejects some boxes it
        // holds fewer entries than count.
        return shadowOf(picker).getResultIntent().getStringArrayListExtra("com.welneto.maomaomerchant.extra_picked_img_list");
    }

    /** Picks photos through MultiImgPickerActivity, started as the form starts it. */
    private static void pickPhotos(NewPetshopActivity form, int count) throws Exception {
        Intent request = pickFromGallery(form, R.id.add_img).intent;
        // The picker runs on the exact intent the form requested, and that same intent goes back
        // through receiveResult so the form matches it to its pending request.
        MultiImgPickerActivity picker = launch(MultiImgPickerActivity.class, request);
        List<String> picked = tickAndDone(picker, count);
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Checked only after the result was delivered; a shorter list means the picker dropped
        // some of the ticked boxes.
        assertEquals(count, picked.size());
    }

    private static void select(Activity activity, int spinnerId, String item) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        // Scans the adapter for an item equal to the label; with no match the selection stays as
        // it was, and with duplicates the last match wins.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        waitFor(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registersShopWithPhotoAndLicence() throws Exception {
        addImage("front.jpg", 1000);
        NewPetshopActivity form = newShopForm();
        // One image exists and one box is ticked.
        pickPhotos(form, 1);

        IntentFilter galleryFilter = new IntentFilter(Intent.ACTION_PICK);
        galleryFilter.addDataType("image/*");
        galleryFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, galleryFilter);
        Intent licenceRequest = pickFromGallery(form, R.id.imgview_biz_licence).intent;
        // The licence comes back as a single Uri in the result's data, while photos come back as a
        // list of strings.
        Uri licence = addImage("licence.jpg", 2000);
        shadowOf(form).receiveResult(licenceRequest, Activity.RESULT_OK, new Intent().setData(licence));

        type(form, R.id.edittxt_petshop_name, "Paws and Claws");
        select(form, R.id.spinner_province, "广东");
        select(form, R.id.spinner_city, "深圳");
        select(form, R.id.spinner_region, "南山区");
        type(form, R.id.edittxt_petshop_street, "Keyuan Road 8");
        type(form, R.id.edittxt_petshop_open_hours, "10:00-20:00");
        type(form, R.id.edittxt_petshop_tel, "075566660000");
        form.findViewById(R.id.rb_pickup_svc_yes).performClick();
        // Saving finishes the form when done, so the test waits on isFinishing before reading the
        // store.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);

        JsonObject row = stub.store.find("petShops", "name", "Paws and Claws");
        // The owner is the logged-in user, not a field typed into the form.
        assertEquals("91", row.getAsJsonObject("owner").get("id").getAsString());
        // Joined into one string so a single assertion shows every field; pickupService is true
        // from the Yes radio button.
        assertEquals("深圳/南山区/Keyuan Road 8/true", row.get("city").getAsString() + "/"
                + row.get("region").getAsString() + "/" + row.get("street").getAsString() + "/"
                + row.get("pickupService").getAsString());
        String photo = row.getAsJsonArray("images").get(0).getAsJsonObject().get("uri").getAsString();
        // Both the photo URI and the licence URI stored on the row must name non-empty files in
        // the store.
        assertTrue(stub.store.files.get(photo).length > 0);
        assertTrue(stub.store.files.get(row.get("licenseImgUri").getAsString()).length > 0);
        // After a new shop is saved the form goes on to NewPetshopSvcActivity, passing the saved
        // shop, with its new id, under EXTRA_SHOP.
        Intent next = nextStarted(form);
        assertEquals(NewPetshopSvcActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(row.get("id").getAsString(), ((PetShopVO) next.getSerializableExtra(EXTRA_SHOP)).getId());
    }

    @Test
    public void cancelledVerificationLeavesOnlyTheHintToVerify() throws Exception {
        NewPetshopActivity form = launch(NewPetshopActivity.class);
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        // A cancelled verification with no data is the branch newShopForm never takes.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        ViewSwitcher switcher = form.findViewById(R.id.viewswitcher);
        // The switcher then shows only the error hint, and tapping the hint asks for verification
        // again.
        assertEquals(R.id.txtview_error_hint, switcher.getCurrentView().getId());
        switcher.getCurrentView().performClick();
        assertEquals(UserAuthActivity.class.getName(), nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void editsShopNameAndRemovesPhoto() throws Exception {
        // 东莞 has no districts
        File cityFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "all_city.gson");
        // The extra city goes into the province of shop 90 before the form opens, so selecting it
        // leaves the region spinner with nothing to choose.
        JsonObject cityData = new JsonParser().parse(new String(Files.readAllBytes(cityFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        cityData.getAsJsonObject("广东").add("东莞", new JsonArray());
        Files.write(cityFile.toPath(), cityData.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPetshopActivity.class)
                .putExtra(EXTRA_SHOP, shop(stub, "90"));
        NewPetshopActivity form = launch(NewPetshopActivity.class, intent);
        assertEquals("Pearl River Pets", ((TextView) form.findViewById(R.id.edittxt_petshop_name)).getText().toString());

        type(form, R.id.edittxt_petshop_name, "Pearl River Pets Tianhe");
        select(form, R.id.spinner_city, "东莞");
        type(form, R.id.edittxt_petshop_street, "Dongcheng Road 3");
        GridView photos = form.findViewById(R.id.new_petshop_pic_gridview);
        // Deletes the first of shop 90's two photos; only the second remains in the saved row's
        // images.
        photos.getChildAt(0).findViewById(R.id.imgview_delete).performClick();
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);

        // An edit ends with RESULT_OK for the caller, whereas the new-shop flow goes on to the
        // services screen.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject row = stub.store.get("petShops", "90");
        assertEquals("Pearl River Pets Tianhe", row.get("name").getAsString());
        // The empty middle part shows the region saved as an empty string for a city without
        // districts.
        assertEquals("东莞//Dongcheng Road 3", row.get("city").getAsString() + "/" + row.get("region").getAsString()
                + "/" + row.get("street").getAsString());
        // The remaining image keeps its id and its link to shop 90 through fkId.
        assertEquals("[{\"id\":\"9003\",\"uri\":\"upload/9003.jpg\",\"fkId\":\"90\"}]", row.get("images").toString());
    }

    @Test
    public void cameraPhotoForTheGalleryComesToTheRecreatedForm() throws Exception {
        installCamera();
        // Built through an ActivityController so the same activity can be recreated, as on a
        // configuration change, while the camera is open.
        ActivityController<NewPetshopActivity> controller = Robolectric.buildActivity(NewPetshopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPetshopActivity.class).putExtra(EXTRA_SHOP, shop(stub, "90"))).setup();
        controller.get().findViewById(R.id.add_img).performClick();
        controller.get().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.btn_avatar_picker_cam));
        // The camera intent carries the output Uri in MediaStore.EXTRA_OUTPUT, and its result
        // below comes back with no data.
        Intent camera = nextStarted(controller.get());

        // The result is delivered to the recreated instance, so the form has to keep the pending
        // output Uri across recreation to add the photo.
        NewPetshopActivity form = controller.recreate().get();
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        GridView photos = form.findViewById(R.id.new_petshop_pic_gridview);
        // Shop 90 already has two photos at positions 0 and 1, so the camera photo is item 2.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), photos.getAdapter().getItem(2));
    }

    @Test
    public void editFormListsOnlyTheCitiesOfTheShopsProvince() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPetshopActivity.class)
                .putExtra(EXTRA_SHOP, shop(stub, "90"));
        Spinner cities = launch(NewPetshopActivity.class, intent).findViewById(R.id.spinner_city);

        List<Object> items = new ArrayList<>();
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            items.add(cities.getAdapter().getItem(i));
        }
        // The placeholder comes first, then only the cities of the shop's province, with the
        // shop's own city selected.
        assertEquals(Arrays.asList("Pick", "广州", "深圳"), items);
        assertEquals("广州", cities.getSelectedItem());
    }

    @Test
    public void pickerStopsAtTheShopsNinePhotos() throws Exception {
        addImage("a.jpg", 1000);
        addImage("b.jpg", 2000);
        PetShopVO shop = shop(stub, "90");
        List<ImageInfoVO> eight = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Shop 90 has two photos, so four copies make eight, one short of the limit of nine.
            eight.addAll(shop.getImages());
        }
        shop.setImages(eight);
        NewPetshopActivity form = launch(NewPetshopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPetshopActivity.class).putExtra(EXTRA_SHOP, shop));

        MultiImgPickerActivity picker = launch(MultiImgPickerActivity.class, pickFromGallery(form, R.id.add_img).intent);

        // Two boxes are ticked but only one fits, so the picker returns one path and shows the
        // limit toast with 9.
        assertEquals(1, tickAndDone(picker, 2).size());
        assertEquals(form.getString(R.string.max_img_pick_limit, 9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksTwoImagesAndViewsTheSecond() throws Exception {
        addImage("old.jpg", 1000);
        addImage("new.jpg", 2000);
        NewPetshopActivity form = newShopForm();
        pickPhotos(form, 2);

        GridView photos = form.findViewById(R.id.new_petshop_pic_gridview);
        waitFor(() -> photos.getChildCount() == 2);
        // Clicking position 1 opens the viewer on the second grid item.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent viewerIntent = nextStarted(form);
        List<String> shown = viewerIntent.getStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list");
        // The viewer gets the grid's whole list in grid order, here with the new image first, not
        // just the clicked one.
        assertTrue(shown.toString(), shown.get(0).contains("/new") && shown.get(1).contains("/old"));

        ViewPager pager = launch(ImageViewerActivity.class, viewerIntent).findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at the clicked position, index 1 of 2.
        assertEquals(1, pager.getCurrentItem());
    }
}
