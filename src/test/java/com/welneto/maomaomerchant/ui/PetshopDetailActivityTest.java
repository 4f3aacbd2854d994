/*
 * Covers the shop detail screen and the shop claim form against the stub backend. Shops are
 * fetched through the stub's name search so the activity gets them as the app would parse them.
 * Photos are checked by comparing pixel colour with the stored picture, both in the detail row and
 * in the image viewer it opens. A category row opens that category's services. A claim with the
 * texted code and a gallery licence assigns the shop and hides the claim button, and a camera
 * licence must still reach the form after it is recreated.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.model.PetShopVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.BackendStub;

public class PetshopDetailActivityTest extends AppTestBase {

    /** The shop as the stand-in's name search hands it to the app. */
    private PetShopVO shop(String name) throws Exception {
        URL url = new URL("http://127.0.0.1:" + stub.port() + "/app/rest/petshop/getPetShopByName?psName="
                + URLEncoder.encode(name, "UTF-8"));
        // The reply is read as UTF-8 and only the first element of "data" is used, so a name with
        // no match throws instead of returning null.
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
            return BackendStub.GSON.fromJson(reply.getAsJsonArray("data").get(0), PetShopVO.class);
        }
    }

    private static PetshopDetailActivity launchDetail(PetShopVO shop) {
        return launch(PetshopDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PetshopDetailActivity.class)
                .putExtra("com.welneto.maomaomerchant.extra_petshopvo", shop));
    }

    /** Whether the view shows the stand-in's picture, by the colour at its centre. */
    private boolean shows(View view, String picture) {
        // A picture missing from the store gives null bytes and the decode call fails rather than
        // returning false.
        byte[] bytes = stub.store.files.get(picture);
        // The stored picture's pixel at (0, 0) is the colour compared, so this works when each
        // stored test picture is a single colour.
        return showsColour(view, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheShopItsPhotosAndACategorysServices() throws Exception {
        // The shop is viewed without logging in; for this shop the claim button must stay hidden.
        PetshopDetailActivity detail = launchDetail(shop("Happy Paws"));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Happy Paws") && shown.contains("上海徐汇区88 Tianping Road")
                && shown.contains("Grooming") && shown.contains("Bathing"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_claim_petshop).getVisibility());

        LinearLayout photos = (LinearLayout) detail.findViewById(R.id.petshop_photos);
        // Photos load asynchronously, so the test polls until both children show their pictures in
        // order.
        waitFor(() -> shows(photos.getChildAt(0), "upload/8011.jpg") && shows(photos.getChildAt(1), "upload/8012.jpg"));
        photos.getChildAt(1).performClick();
        Intent viewer = nextStarted(detail);
        assertEquals(2, viewer.getStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list").size());
        // Clicking the second photo passes both uris and starts the viewer at position 1.
        assertEquals(1, viewer.getIntExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", 0));
        // the pager adds the page it opens at first, then the one before it
        ViewGroup pages = (ViewGroup) launch(ImageViewerActivity.class, viewer).findViewById(R.id.viewpager);
        waitFor(() -> shows(pages.getChildAt(0), "upload/8012.jpg") && shows(pages.getChildAt(1), "upload/8011.jpg"));

        ListView categories = (ListView) detail.findViewById(R.id.petshop_detail_list);
        // The first category row opens its services; exactly two rows and no "Bath" show that only
        // that category's services are listed.
        categories.performItemClick(null, 0, 0);
        PSSCategoryDetailActivity services = launch(PSSCategoryDetailActivity.class, nextStarted(detail));
        RecyclerView list = (RecyclerView) services.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.contains("Full groom") && rows.contains("¥120") && rows.contains("Nail trim")
                && !rows.contains("Bath"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void claimsAShopWithoutOwnerWithTheSmsCodeAndLicence() throws Exception {
        // User "3" claims the shop, which has no owner in the stub data.
        loginAs("3");
        PetshopDetailActivity detail = launchDetail(shop("Cat Cafe"));
        detail.findViewById(R.id.btn_claim_petshop).performClick();
        Intent claimIntent = nextStarted(detail);
        ClaimPetshopActivity claim = launch(ClaimPetshopActivity.class, claimIntent);

        claim.findViewById(R.id.btn_request_auth_code).performClick();
        // The code is read from the stub's store once it has been created for that mobile number,
        // then typed into the form.
        waitFor(() -> stub.store.find("authCodes", "mobile", "13800000003") != null);
        String code = stub.store.find("authCodes", "mobile", "13800000003").get("code").getAsString();

        // the licence image from the gallery
        installGallery();
        Uri image = addImage("licence.jpg", 0);

        claim.findViewById(R.id.imgview_biz_licence).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The activity is the popup's listener here, so its handler is called with the gallery
        // item.
        claim.onMenuItemClick(popup.getMenu().findItem(R.id.btn_avatar_picker_img));
        shadowOf(claim).receiveResult(nextStarted(claim), Activity.RESULT_OK, new Intent().setData(image));

        ((EditText) claim.findViewById(R.id.edittxt_auth_code)).setText(code);
        shadowOf(claim).clickMenuItem(R.id.action_submit);
        // Submitting uploads the licence and claims the shop; finishing marks the end of that
        // flow.
        waitFor(claim::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(claim).getResultCode());
        JsonObject shop = stub.store.get("petShops", "803");
        assertEquals("3", shop.getAsJsonObject("owner").get("id").getAsString());
        // The claimed shop gets user "3" as owner, a "verifying" state and a non-empty uploaded
        // licence file.
        assertEquals("verifying", shop.get("verified").getAsString());
        assertTrue(stub.store.files.get(shop.get("licenseImgUri").getAsString()).length > 0);
        // Forwarding the claim result to the detail screen is what hides its claim button.
        shadowOf(detail).receiveResult(claimIntent, Activity.RESULT_OK, shadowOf(claim).getResultIntent());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_claim_petshop).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraLicenceComesToTheRecreatedClaimForm() throws Exception {
        loginAs("3");
        installCamera();
        // The controller is kept so the same form can be recreated before the camera result
        // arrives.
        ActivityController<ClaimPetshopActivity> controller = Robolectric.buildActivity(ClaimPetshopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClaimPetshopActivity.class)
                        .putExtra("com.welneto.maomaomerchant.extra_petshopvo", shop("Cat Cafe"))).setup();
        controller.get().findViewById(R.id.imgview_biz_licence).performClick();
        controller.get().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.btn_avatar_picker_cam));
        Intent camera = nextStarted(controller.get());
        // The camera intent names its output file, which the test writes itself as an 8 by 8 JPEG,
        // creating the parent folder first.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        ClaimPetshopActivity claim = controller.recreate().get();
        shadowOf(claim).receiveResult(camera, Activity.RESULT_OK, null);
        // The view's tag holds the licence file path, so a match shows that the output path
        // survived recreation and the result was applied to the new form.
        assertEquals(photo.getPath(), claim.findViewById(R.id.imgview_biz_licence).getTag());
    }
}
