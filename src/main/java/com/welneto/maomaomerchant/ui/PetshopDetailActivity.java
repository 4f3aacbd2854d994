/*
 * Reads the PetShopVO passed in the intent and fills the screen from it in one pass of onCreate; a
 * missing shop ends the screen at once. Photo thumbnails and the category list both use this
 * activity as listener. onClick tells the claim button from photos by view id, and onItemClick
 * maps a list position back to the categories field. The claim result comes back through
 * onActivityResult under request code 41, which hides the claim button.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.TypeVO;
import com.welneto.maomaomerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a pet shop: name, address, rating, its photos (opened in ImageViewerActivity) and its
 * service categories, each opening PSSCategoryDetailActivity. A shop with no owner can be claimed.
 */
public class PetshopDetailActivity extends BaseAppCompatActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private PetShopVO petShop;
    /**
     * Kept in the same order as the names given to the list adapter, so a clicked row's position
     * indexes straight into it.
     */
    private List<TypeVO> categories = new ArrayList<>();
    /**
     * Full-size URIs handed to ImageViewerActivity, while the photo views show thumbnails built
     * from the same image URIs.
     */
    private ArrayList<String> photoUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petshop_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        petShop = (PetShopVO) getIntent().getSerializableExtra(
                "com.welneto.maomaomerchant.extra_petshopvo");
        if (petShop == null) {
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.petshop_name)).setText(petShop.getName());
        // Parts are joined with no separator and null parts are skipped; for example, city "X",
        // region null and street "Y" give "XY".
        String addrStr = "";
        addrStr += petShop.getCity() == null ? "" : petShop.getCity();
        addrStr += petShop.getRegion() == null ? "" : petShop.getRegion();
        addrStr += petShop.getStreet() == null ? "" : petShop.getStreet();
        ((TextView) findViewById(R.id.petshop_addr)).setText(addrStr);
        ((RatingBar) findViewById(R.id.petshop_avg_rating)).setRating(petShop.getAvgRating());

        LinearLayout photoContainer = (LinearLayout) findViewById(R.id.petshop_photos);
        // Each thumbnail view is sized in pixels from these dimensions, and the thumbnail URL asks
        // for the same size.
        int width = getResources().getDimensionPixelSize(R.dimen.petitem_width);
        int height = getResources().getDimensionPixelSize(R.dimen.petitem_height);
        if (!Utils.isListEmpty(petShop.getImages())) {
            for (ImageInfoVO image : petShop.getImages()) {
                ImageView photo = new ImageView(this);
                photo.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The tag is the index that the photo's full URI is about to take in photoUris,
                // because it is read before the add: the first photo gets 0 and the second gets 1.
                photo.setTag(photoUris.size());
                photo.setOnClickListener(this);
                photoUris.add(Utils.toFullUrl(image.getUri()));
                ImageLoader.getInstance().displayImage(
                        Utils.buildThumbnailUrl(image.getUri(), width, height), photo);
                photoContainer.addView(photo);
            }
        }

        View claimButton = findViewById(R.id.btn_claim_petshop);
        claimButton.setVisibility(petShop.getOwner() == null ? View.VISIBLE : View.GONE);
        claimButton.setOnClickListener(this);

        List<String> categoryNames = new ArrayList<>();
        if (petShop.getPetshopSers() != null) {
            for (TypeVO type : petShop.getPetshopSers()) {
                categories.add(type);
                categoryNames.add(type.getDesc());
            }
        }
        ListView categoryList = (ListView) findViewById(R.id.petshop_detail_list);
        // Rows show each category's description, not its name.
        categoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categoryNames));
        // The hint view shows when the shop has no service categories.
        categoryList.setEmptyView(findViewById(R.id.petshop_no_service_hint));
        categoryList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view is taken to be a photo, whose Integer tag gives the position to
        // open the viewer at.
        if (view.getId() == R.id.btn_claim_petshop) {
            Intent intent = new Intent(this, ClaimPetshopActivity.class);
            intent.putExtra("com.welneto.maomaomerchant.extra_petshopvo", petShop);
            // Request code 41 is matched again in onActivityResult.
            startActivityForResult(intent, 41);
        } else {
            Intent intent = new Intent(this, ImageViewerActivity.class);
            intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list", photoUris);
            intent.putExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", (Integer) view.getTag());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PSSCategoryDetailActivity.class);
        // Passes the ids of the category and the shop, not the objects, to the category screen.
        intent.putExtra("com.welneto.maomaomerchant.extra_type_id", categories.get(position).getId());
        intent.putExtra("com.welneto.maomaomerchant.extra_petshop_id", petShop.getId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the claim request hides the button; a cancelled claim leaves it
        // visible.
        if (requestCode == 41 && resultCode == RESULT_OK) {
            // claimed: the shop now waits for the claim to be verified
            findViewById(R.id.btn_claim_petshop).setVisibility(View.GONE);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
