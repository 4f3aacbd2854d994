/*
 * Collects the details of a pet shop and posts them, with their pictures, as one multipart
 * request. The shop is either new or an existing one passed in as an intent extra. The province,
 * city and region cascade is fed from a JSON file in the app's files directory, and each spinner's
 * list keeps a "pick" placeholder at index 0 that validation treats as no choice. A new shop first
 * goes through the user-auth screen, and the Save menu item stays disabled until that screen
 * returns a verified or verifying status, while an existing shop takes this state from its own
 * verified field. Picker and camera results return through onActivityResult, routed by pickTarget,
 * and the server's answer arrives in onRequestComplete, which either moves on to the service
 * screen or closes.
 */
package com.welneto.maomaomerchant.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.ImageGridAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.common.ui.MultiImgPickerActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.model.TypeVO;
import com.welneto.maomaomerchant.model.UserRealInfoVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, the picture grid, the three spinners, the picker popup and
 * image deletion, so every callback reads and writes the same fields.
 */
public class NewPetshopActivity extends BaseAppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        PopupMenu.OnMenuItemClickListener, ImageGridAdapter.OnImageDeleteListener {
    /**
     * Request codes for startActivityForResult. PICK_MULTI_IMG serves both the single-image
     * gallery pick for the licence and the multi-image picker, and onActivityResult tells them
     * apart by pickTarget.
     */
    private static final int PICK_MULTI_IMG = 11;
    private static final int TAKE_PHOTO = 12;
    private static final int PICK_USER_AUTH_STATUS = 21;
    /**
     * Values of pickTarget, which decides whether the next picked or photographed image becomes
     * the licence image or joins the shop picture grid.
     */
    private static final int PICK_TARGET_PICKED_IMG = 123;
    private static final int PICK_TARGET_BIZ_LICENCE = 234;

    /**
     * Result codes set on the JsonResponseProcessor and read back from ErrorInfo in
     * onRequestComplete. A new shop gets the first one and an edited shop gets the second.
     */
    private static final int SUBMIT_ACTION_SAVE_ALL_OK = 110;
    private static final int SUBMIT_ACTION_SS_ONLY_OK = 120;

    /**
     * Set from the intent in edit mode, or created in the save handler for a new shop. Its fields
     * are overwritten from the form before each submission.
     */
    private PetShopVO petShop;
    private boolean editMode;
    /**
     * Drives the enabled state of the Save menu item. It becomes true after an auth result of
     * verified or verifying, or, in edit mode, from the shop's own verified field.
     */
    private boolean verified;

    /**
     * Kept so showForm can update the Save item whenever the menu already exists;
     * onCreateOptionsMenu applies the same flag if the menu is created later.
     */
    private Menu optionsMenu;

    private ViewSwitcher viewSwitcher;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner regionSpinner;

    /**
     * Output location handed to the camera. It is written just before the capture intent starts
     * and is saved in the instance state so the TAKE_PHOTO result can still find it.
     */
    private Uri photoUri;
    private int pickTarget;

    /**
     * Maps province name to city name to region names, as read from all_city.gson. The provinces
     * list is built from the same entry set, so each entry after the placeholder names a key the
     * spinner listeners look up.
     */
    private Map<String, Map<String, List<String>>> cityData;
    private List<String> provinces;
    private List<String> cities;
    private List<String> regions;

    private ImageGridAdapter imageAdapter;
    private ArrayList<String> imageUris = new ArrayList<>();

    /**
     * Ids of server pictures removed in edit mode, sent comma-joined as delPicIds. imageIdByUri
     * maps a server picture's full URL to its id so that a deletion can be traced back to that id.
     */
    private List<String> deletedImageIds;
    private Map<String, String> imageIdByUri;

    public NewPetshopActivity() {
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        regions = new ArrayList<>();

        // The default target is the picture grid, so an image result that arrives before any click
        // is treated as a shop picture.
        pickTarget = PICK_TARGET_PICKED_IMG;
        verified = false;

        deletedImageIds = new ArrayList<>();
        imageIdByUri = new HashMap<>();
    }

    private static boolean isFileUri(String uri) {
        return !Utils.isEmpty(uri) && uri.startsWith("file://");
    }

    /**
     * The extra marks the auth screen as not skippable; its result comes back under
     * PICK_USER_AUTH_STATUS.
     */
    private void launchUserAuth() {
        Intent authStatusPickerIntent = new Intent(NewPetshopActivity.this, UserAuthActivity.class);
        authStatusPickerIntent.putExtra("com.welneto.maomaomerchant.extra_auth_skippable", false);
        startActivityForResult(authStatusPickerIntent, PICK_USER_AUTH_STATUS);
    }

    /**
     * Shows the switcher's first child, which is the form, and brings the Save item in line with
     * verified.
     */
    private void showForm() {
        viewSwitcher.setVisibility(View.VISIBLE);
        viewSwitcher.setDisplayedChild(0);

        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_save).setEnabled(verified);
        }
    }

    /**
     * Binds the three spinners to the live provinces, cities and regions lists, so later changes
     * to those lists only need notifyDataSetChanged. In edit mode the form is filled first and the
     * spinner listeners are attached only afterwards, so the selections made in fillForm are in
     * place before onItemSelected can clear dependent lists. The add-service button appears only
     * for a verified shop.
     */
    private void initViews() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);

        findViewById(R.id.add_img).setOnClickListener(this);
        findViewById(R.id.imgview_biz_licence).setOnClickListener(this);
        findViewById(R.id.txtview_error_hint).setOnClickListener(this);

        imageAdapter = new ImageGridAdapter(this, R.layout.simple_imgview_with_delete, imageUris);
        imageAdapter.setListener(this);

        GridView gvImages = (GridView) findViewById(R.id.new_petshop_pic_gridview);
        gvImages.setAdapter(imageAdapter);
        gvImages.setOnItemClickListener(this);

        provinceSpinner = (Spinner) findViewById(R.id.spinner_province);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, provinces);
        provinceSpinner.setAdapter(adapter);

        citySpinner = (Spinner) findViewById(R.id.spinner_city);
        adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, cities);
        citySpinner.setAdapter(adapter);

        regionSpinner = (Spinner) findViewById(R.id.spinner_region);
        adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, regions);
        regionSpinner.setAdapter(adapter);

        if (petShop != null) {
            fillForm();

            if ("true".equals(petShop.getVerified())) {
                View btnAllowAddSvc = findViewById(R.id.btn_add_svc);
                btnAllowAddSvc.setVisibility(View.VISIBLE);
                btnAllowAddSvc.setOnClickListener(this);
            }
        }

        provinceSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
        regionSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Copies the shop into the form. Server pictures become full URLs recorded together with their
     * ids, the licence URL goes into the image view's tag (the save handler reads the tag as the
     * licence source), and the saved city selects its province, city and region.
     */
    private void fillForm() {
        List<ImageInfoVO> imageInfos = petShop.getImages();
        if (imageInfos != null && imageInfos.size() > 0) {
            String uri;
            // Each picture is both listed and mapped under the same full URL, so onImageDeleted
            // can find its id from the URI the grid reports.
            for (ImageInfoVO imageInfo : imageInfos) {
                uri = Utils.toFullUrl(imageInfo.getUri());
                imageIdByUri.put(uri, imageInfo.getId());
                imageUris.add(uri);
            }
            imageAdapter.notifyDataSetChanged();
        }

        ((EditText) findViewById(R.id.edittxt_petshop_name)).setText(petShop.getName());

        if (!Utils.isEmpty(petShop.getLicenseImgUri())) {
            ImageView imgViewBizLic = (ImageView) findViewById(R.id.imgview_biz_licence);
            ImageLoader.getInstance().displayImage(Utils.toFullUrl(petShop.getLicenseImgUri()), imgViewBizLic);
        }

        String imgUrl = petShop.getLicenseImgUri();
        if (!Utils.isEmpty(imgUrl)) {
            ImageView imgViewLicense = (ImageView) findViewById(R.id.imgview_biz_licence);
            imgViewLicense.setTag(Utils.toFullUrl(imgUrl));
            ImageLoader.getInstance().displayImage(Utils.toFullUrl(imgUrl), imgViewLicense);
        }

        // Cities are appended province by province until one holds the shop's city. The outer loop
        // stops once a non-placeholder province is selected; the cities of a province that does
        // not hold it are dropped again.
        for (Map.Entry<String, Map<String, List<String>>> provCity : cityData.entrySet()) {
            // Example: provinces are ["pick", A, B], A holds {a1, a2}, B holds {b1}, and the
            // shop's city is b1. A's pass leaves cities as ["pick", a1, a2] with the province
            // still at 0, so the list is cut back to ["pick"]. B's pass adds b1 at index 1,
            // selects province 2 and city 1, and the loop then breaks. indexOf finds the province
            // because provinces was filled from this same entry set.
            for (Map.Entry<String, List<String>> cityRegion : provCity.getValue().entrySet()) {
                cities.add(cityRegion.getKey());
                if (cityRegion.getKey().equals(petShop.getCity())) {
                    provinceSpinner.setSelection(provinces.indexOf(provCity.getKey()), false);
                    citySpinner.setSelection(cities.indexOf(petShop.getCity()), false);

                    // Regions are loaded only for the matching city, and one is selected when its
                    // name equals the saved region; otherwise the region stays at the placeholder.
                    for (String region : cityRegion.getValue()) {
                        regions.add(region);
                        if (region.equals(petShop.getRegion())) {
                            regionSpinner.setSelection(regions.indexOf(region), false);
                        }
                    }
                }
            }

            if (provinceSpinner.getSelectedItemPosition() != 0) {
                break;
            }
            // Clearing from index 1 keeps the placeholder at index 0.
            cities.subList(1, cities.size()).clear();
        }

        EditText editText = (EditText) findViewById(R.id.edittxt_petshop_street);
        editText.setText(petShop.getStreet());

        editText = (EditText) findViewById(R.id.edittxt_petshop_open_hours);
        editText.setText(petShop.getOpenHours());

        findViewById(R.id.petshop_svc_lbl).setVisibility(View.VISIBLE);
        ViewGroup layout = (ViewGroup) findViewById(R.id.svc_category_container);
        CheckBox checkBox;
        // Service categories are read from petsvc_typevo.gson and shown as disabled check boxes,
        // one per type. A box is checked when the shop's service list holds the same id, and a
        // missing file aborts with a RuntimeException.
        Type svcListType = new TypeToken<List<TypeVO>>() {}.getType();
        List<TypeVO> typeVOs = Utils.readJsonList(new File(getFilesDir(), "petsvc_typevo.gson"),
                svcListType);
        if (typeVOs == null) {
            throw new RuntimeException(getString(R.string.data_error));
        }

        for (TypeVO typeVO : typeVOs) {
            checkBox = new CheckBox(this);
            checkBox.setText(typeVO.getDesc());

            for (TypeVO petShopSer : petShop.getPetshopSers()) {
                if (typeVO.getId().equals(petShopSer.getId())) {
                    checkBox.setChecked(true);
                    break;
                }
            }

            checkBox.setEnabled(false);

            layout.addView(checkBox);
        }

        editText = (EditText) findViewById(R.id.edittxt_petshop_desc);
        editText.setText(petShop.getDesc());

        // A size of zero or less leaves the field empty rather than filling it with a number.
        if (petShop.getSize() > 0.0f) {
            editText = (EditText) findViewById(R.id.edittxt_petshop_size);
            editText.setText(String.valueOf(petShop.getSize()));
        }

        editText = (EditText) findViewById(R.id.edittxt_petshop_tel);
        editText.setText(petShop.getTelNum());

        editText = (EditText) findViewById(R.id.edittxt_petshop_other_contact);
        editText.setText(petShop.getOtherContact());

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_petshop_pickup_svc);
        // The pickup and vet answers are strings, and any value other than "true" or "false"
        // leaves the radio group unchecked.
        if ("true".equals(petShop.getPickupService())) {
            radioGroup.check(R.id.rb_pickup_svc_yes);
        } else if ("false".equals(petShop.getPickupService())) {
            radioGroup.check(R.id.rb_pickup_svc_no);
        }

        radioGroup = (RadioGroup) findViewById(R.id.rg_petshop_veter_svc);
        if ("true".equals(petShop.getHasVeter())) {
            radioGroup.check(R.id.rb_veter_svc_yes);
        } else if ("false".equals(petShop.getHasVeter())) {
            radioGroup.check(R.id.rb_veter_svc_no);
        }

        // In edit mode, verification comes from the shop itself rather than from the auth screen.
        verified = "true".equals(petShop.getVerified());

        showForm();
    }

    @Override
    public void onImageDeleted(ImageView view, String uri, int pos) {
        if (editMode && imageIdByUri.containsKey(uri)) {
            deletedImageIds.add(imageIdByUri.get(uri));
        }
    }

    @Override
    public void onRequestComplete(boolean succ, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(succ, result, errorInfo);

        final int resultCode = errorInfo.getResultCode();

        if (succ && result instanceof PetShopVO) {
            PetShopVO petShopVO = (PetShopVO) result;

            switch (resultCode) {
                case SUBMIT_ACTION_SAVE_ALL_OK:
                    try {
                        Intent intent = new Intent(NewPetshopActivity.this, NewPetshopSvcActivity.class);
                        intent.putExtra("com.welneto.maomaomerchant.extra_petshopvo", petShopVO);
                        startActivity(intent);
                        finish();
                    } catch (ClassCastException e) {
                        AppLog.error(logTag, e.getMessage());
                        Toast.makeText(NewPetshopActivity.this, R.string.toast_bad_response_data,
                                Toast.LENGTH_SHORT).show();
                    }

                    break;

                case SUBMIT_ACTION_SS_ONLY_OK:
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "onActivityResult");
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_USER_AUTH_STATUS:
                    if (data != null) {
                        UserRealInfoVO realInfo = (UserRealInfoVO) data.getSerializableExtra(
                                "com.welneto.maomaomerchant.extra_user_realinfo");

                        if (realInfo != null
                                && ("true".equals(realInfo.getVerified())
                                || "verifying".equals(realInfo.getVerified()))) {

                            // If user is either verified or verifying, enable the form
                            verified = true;
                            showForm();
                        }
                    }
                    break;

                case PICK_MULTI_IMG:
                    // The gallery returns a content URI in getData. It is turned into a file path,
                    // scaled for display and kept in the tag.
                    if(pickTarget == PICK_TARGET_BIZ_LICENCE) {
                        final ImageView imgViewBizLicence = (ImageView) findViewById(R.id.imgview_biz_licence);
                        String realPath = Utils.getRealPathFromUri(this, data.getData());
                        if (!Utils.isEmpty(realPath)) {
                            imgViewBizLicence.setImageBitmap(Utils.loadScaledBitmap(realPath));
                            imgViewBizLicence.setTag(realPath);
                        }
                    } else {
                        // The multi-image picker returns its picked URIs as a string-list extra;
                        // an empty or absent list adds nothing.
                        final List<String> imageUriList = data.getStringArrayListExtra(
                                "com.welneto.maomaomerchant.extra_picked_img_list");
                        if (imageUriList != null && !imageUriList.isEmpty()) {
                            imageUris.addAll(imageUriList);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }

                    break;

                case TAKE_PHOTO:
                    // The camera wrote to photoUri, so its path serves both for display and as the
                    // tag. This depends on photoUri surviving recreation through the saved state.
                    if(pickTarget == PICK_TARGET_BIZ_LICENCE) {
                        final ImageView imgViewBizLicence = (ImageView) findViewById(R.id.imgview_biz_licence);
                        if(photoUri != null) {
                            imgViewBizLicence.setImageBitmap(Utils.loadScaledBitmap(photoUri.getPath()));
                            imgViewBizLicence.setTag(photoUri.getPath());
                        }
                    } else {
                        // The photo's URI string is appended as is, and isFileUri decides at save
                        // time whether it is uploaded.
                        imageUris.add(photoUri.toString());
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // A cancelled or refused auth screen leaves the form hidden behind the switcher's
            // second child.
            switch (requestCode) {
                case PICK_USER_AUTH_STATUS:
                    viewSwitcher.setVisibility(View.VISIBLE);
                    viewSwitcher.setDisplayedChild(1);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
        outState.putInt("pick_target", pickTarget);
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup;
        switch (v.getId()) {
            case R.id.imgview_biz_licence:
                pickTarget = PICK_TARGET_BIZ_LICENCE; // Fall through
            case R.id.add_img:
                if(v.getId() == R.id.add_img) {
                    if (v.getId() == R.id.add_img
                            && imageUris.size() >= 9) {
                        Toast.makeText(this, getString(R.string.max_img_pick_limit,
                                9), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    pickTarget = PICK_TARGET_PICKED_IMG;
                }
                popup = new PopupMenu(this, v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_avatar_picker, popup.getMenu());

                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;

            // The service screen opens only for an existing, verified shop and receives the shop
            // as it was loaded.
            case R.id.btn_add_svc:
                if (editMode && "true".equals(petShop.getVerified())) {
                    Intent intent = new Intent(NewPetshopActivity.this, NewPetshopSvcActivity.class);
                    intent.putExtra("com.welneto.maomaomerchant.extra_petshopvo", petShop);
                    startActivity(intent);
                }
                break;

            // Tapping the error hint relaunches the auth screen, giving the user another try after
            // a refused result.
            case R.id.txtview_error_hint:
                launchUserAuth();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_petshop);
        // The camera's answer may come to a new instance of this screen.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
            pickTarget = savedInstanceState.getInt("pick_target", pickTarget);
        }

        // Set up action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Load city data
        Type cityListType = new TypeToken<Map<String, Map<String, List<String>>>>() {}.getType();
        File cityListFile = new File(getFilesDir(), "all_city.gson");
        cityData = Utils.readJsonList(cityListFile, cityListType);
        if (cityData == null || cityData.isEmpty()) {
            AppLog.error(logTag, "CityList is null");
            throw new RuntimeException(getString(R.string.data_error));
        }

        // Index 0 of each list is the placeholder. Every provinces entry after it is a key of
        // cityData, in that map's iteration order.
        provinces.add(getString(R.string.pick));

        for (Map.Entry<String, Map<String, List<String>>> entry : cityData.entrySet()) {
            provinces.add(entry.getKey());
        }

        cities.add(getString(R.string.pick));
        regions.add(getString(R.string.pick));

        // Check if it's in edit mode
        petShop = (PetShopVO) getIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_petshopvo");
        // Edit mode means a shop came with the intent.
        editMode = petShop != null;

        initViews();

        // A new shop goes to the auth screen after the animation duration taken from resources.
        // The Save item stays disabled until that screen returns an accepted status.
        if (!editMode) {
            // If not in edit mode, open the user auth page after the animation delay
            final Handler handler = new Handler();
            final int duration = getResources().getInteger(R.integer.anim_duration);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchUserAuth();
                }
            }, duration);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_petshop, menu);
        optionsMenu = menu;

        optionsMenu.findItem(R.id.action_save).setEnabled(verified);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long rowId) {
        switch (parent.getId()) {
            case R.id.new_petshop_pic_gridview:
                Intent intent = new Intent(this, ImageViewerActivity.class);
                intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list", imageUris);
                intent.putExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", pos);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long rowId) {
        final BaseAdapter adapter;
        final EditText editText = (EditText) findViewById(R.id.edittxt_petshop_street);

        switch (parent.getId()) {
            case R.id.spinner_province:
                cities.clear();
                cities.add(getString(R.string.pick));

                if (pos != 0) {
                    // provinces.get(pos) names the key; for example, position 2 is the second key
                    // of cityData.
                    Map<String, List<String>> map = cityData.get(provinces.get(pos));
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        cities.add(entry.getKey());
                    }
                }

                adapter = (BaseAdapter) citySpinner.getAdapter();
                adapter.notifyDataSetChanged();
                citySpinner.setSelection(0); // Clear current City pick

                regions.clear();
                regions.add(getString(R.string.pick));

                regionSpinner.setSelection(0); // Clear current Region pick

                ((BaseAdapter) regionSpinner.getAdapter()).notifyDataSetChanged();

                editText.setText("");

                break;

            case R.id.spinner_city:
                regions.clear();
                regions.add(getString(R.string.pick));

                List<String> regionsOfCity;
                if (pos != 0) {
                    Map<String, List<String>> map =
                            cityData.get(provinces.get(provinceSpinner.getSelectedItemPosition()));
                    // A city that is missing from the map, or has a null region list, leaves only
                    // the placeholder, which later lets the save handler accept no region.
                    regionsOfCity = map.get(cities.get(pos));
                    if (regionsOfCity != null) {
                        for (String region : regionsOfCity) {
                            regions.add(region);
                        }
                    }
                }

                adapter = (BaseAdapter) regionSpinner.getAdapter();
                adapter.notifyDataSetChanged();
                regionSpinner.setSelection(0); // Clear current Region pick

                editText.setText("");
                break;

            case R.id.spinner_region:
                editText.setText("");
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.btn_avatar_picker_img:
                if (pickTarget == PICK_TARGET_BIZ_LICENCE) {
                    final Intent gallIntent = new Intent(Intent.ACTION_PICK, null);
                    gallIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    if (gallIntent.resolveActivity(getPackageManager()) == null) {
                        Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        startActivityForResult(gallIntent, PICK_MULTI_IMG);
                    }
                } else {
                    // Reading storage requires READ_EXTERNAL_STORAGE to be granted already.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.perm_external_storage_not_granted, Toast.LENGTH_LONG).show();
                    } else if (imageUris.size() >= 9) {
                        Toast.makeText(this, getString(R.string.max_img_pick_limit,
                                9), Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.hideKeyboard(this);

                        Intent intent = new Intent(this, MultiImgPickerActivity.class);
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            Toast.makeText(this, getString(R.string.no_app_to_perform_this_action),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            intent.putExtra("com.welneto.maomaomerchant.extra_existing_img_count",
                                    imageUris.size());
                            intent.putExtra("com.welneto.maomaomerchant.extra_total_img_limit", 9);
                            startActivityForResult(intent, PICK_MULTI_IMG);
                        }
                    }
                }
                break;

            case R.id.btn_avatar_picker_cam:
                // Requires the camera permission
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.perm_camera_not_granted, Toast.LENGTH_LONG).show();
                } else {
                    // A fresh output URI is created and stored before the capture intent starts,
                    // because onActivityResult reads photoUri rather than the returned intent.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    photoUri = Utils.createImageUri();

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        startActivityForResult(intent, TAKE_PHOTO);
                    }
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_save:
                handled = true;

                if (editMode && !"true".equals(petShop.getVerified())) {
                    Toast.makeText(NewPetshopActivity.this, R.string.toast_petshop_status_wrong, Toast.LENGTH_LONG).show();
                    return handled;
                }

                EditText editText;
                Spinner spinner;

                editText = (EditText) findViewById(R.id.edittxt_petshop_name);
                String name = editText.getText().toString();
                if (Utils.isEmpty(name) || name.length() < 2) {
                    Toast.makeText(this, R.string.toast_petshop_name_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                ImageView imgViewLicence = (ImageView) findViewById(R.id.imgview_biz_licence);
                // The tag holds either a server URL set by fillForm or a local path set by a
                // picker or the camera. An untouched licence view in a new shop has no tag, which
                // counts as missing.
                String licenseLocalPath = (String) imgViewLicence.getTag();

                if (Utils.isEmpty(licenseLocalPath)) {
                    Toast.makeText(this, R.string.toast_biz_license_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                spinner = (Spinner) findViewById(R.id.spinner_province);
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, R.string.toast_province_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                spinner = (Spinner) findViewById(R.id.spinner_city);
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, R.string.toast_city_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                spinner = (Spinner) findViewById(R.id.spinner_region);
                // A count of 1 means only the placeholder is present, that is, a city with no
                // regions, so no region is demanded.
                if (spinner.getSelectedItemPosition() == 0 && spinner.getAdapter().getCount() > 1) {
                    Toast.makeText(this, R.string.toast_region_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                editText = (EditText) findViewById(R.id.edittxt_petshop_street);
                String street = editText.getText().toString();
                if (Utils.isEmpty(street) || street.length() < 2) {
                    Toast.makeText(this, R.string.toast_street_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                editText = (EditText) findViewById(R.id.edittxt_petshop_open_hours);
                String openHour = editText.getText().toString();
                if (Utils.isEmpty(openHour) || openHour.length() < 3) {
                    Toast.makeText(this, R.string.toast_open_hours_required, Toast.LENGTH_SHORT).show();
                    break;
                }

                // A new shop gets the application's current coordinates when both lie between -180
                // and 180. An edited shop has its picture list cleared so the JSON carries none;
                // pictures to drop travel in delPicIds instead.
                if (petShop == null) {
                    petShop = new PetShopVO();

                    double latitude = MaoMaoApplication.getInstance().getLatitude();
                    double longitude = MaoMaoApplication.getInstance().getLongitude();

                    if (-180 <= latitude && latitude <= 180 && -180 <= longitude && longitude <= 180) {
                        petShop.setLatitude(latitude);
                        petShop.setLongitude(longitude);
                    }
                } else {
                    petShop.setImages(null);
                }

                // Build POST request now
                HashMap<String, String> stringParts = new HashMap<>();

                // The licence file is added before the other image files
                HashMap<String, File> fileParts = new HashMap<>();

                // Only a tag that names an existing regular file produces a licence upload: the
                // file goes in as a file part and its name under "licensePic". A server URL names
                // no such file, so the log records it and no licence file is sent.
                if (!Utils.isEmpty(licenseLocalPath)) {
                    final String uriLicence = Uri.fromFile(new File(licenseLocalPath)).toString();
                    if (isFileUri(uriLicence)) {
                        File file = new File(licenseLocalPath);
                        if (file.exists() && file.isFile()) {
                            stringParts.put("licensePic", file.getName());
                            fileParts.put(String.valueOf(fileParts.size()), file);
                        } else {
                            AppLog.error(logTag, "BizLicFile does not exist or is a directory");
                        }
                    }
                }

                for (int i = 0; i < imageUris.size(); ++i) {
                    if (isFileUri(imageUris.get(i))) {
                        fileParts.put(String.valueOf(fileParts.size() + i), new File(Uri.parse(imageUris.get(i)).getPath()));
                    }
                }

                // Optional fields (description, size, phone, other contact) overwrite the shop
                // only when non-empty, so clearing one of them during an edit keeps the old value.
                // A size that fails to parse is logged and ignored.
                petShop.setName(name);
                petShop.setCity(cities.get(citySpinner.getSelectedItemPosition()));
                // A city without regions leaves the shop none, not the one it had before.
                petShop.setRegion(regionSpinner.getAdapter().getCount() > 1
                        ? regions.get(regionSpinner.getSelectedItemPosition()) : "");

                petShop.setStreet(street);
                petShop.setOpenHours(openHour);

                editText = (EditText) findViewById(R.id.edittxt_petshop_desc);
                String desc = editText.getText().toString();
                if (!Utils.isEmpty(desc)) {
                    petShop.setDesc(desc);
                }

                editText = (EditText) findViewById(R.id.edittxt_petshop_size);
                String size = editText.getText().toString();
                if (!Utils.isEmpty(size)) {
                    try {
                        petShop.setSize(Float.parseFloat(size));
                    } catch (NumberFormatException e) {
                        AppLog.error(logTag, e.getMessage());
                    }
                }

                editText = (EditText) findViewById(R.id.edittxt_petshop_tel);
                String tel = editText.getText().toString();
                if (!Utils.isEmpty(tel)) {
                    petShop.setTelNum(tel);
                }

                editText = (EditText) findViewById(R.id.edittxt_petshop_other_contact);
                String qq = editText.getText().toString();
                if (!Utils.isEmpty(qq)) {
                    petShop.setOtherContact(qq);
                }

                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_petshop_pickup_svc);
                // An unchecked group leaves the shop's earlier answer in place.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_pickup_svc_yes:
                        petShop.setPickupService("true");
                        break;

                    case R.id.rb_pickup_svc_no:
                        petShop.setPickupService("false");
                        break;
                }

                radioGroup = (RadioGroup) findViewById(R.id.rg_petshop_veter_svc);
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_veter_svc_yes:
                        petShop.setHasVeter("true");
                        break;

                    case R.id.rb_veter_svc_no:
                        petShop.setHasVeter("false");
                        break;
                }

                // The whole shop is serialised with Gson into the petShopVO part after every field
                // has been set.
                stringParts.put("petShopVO", new Gson().toJson(petShop));

                String url;
                JsonResponseProcessor jsonResponseProcessor;
                // New shops and edits go to different endpoints with different result codes. Only
                // an edit sends the deleted picture ids, joined with commas; for example, ["7",
                // "9"] becomes "7,9".
                if (!editMode) {
                    url = "https://www.petapp.example/service/rest/merchant/petShopEnter";
                    jsonResponseProcessor = new JsonResponseProcessor(this, PetShopVO.class,
                            R.string.toast_petshop_submit_successful, R.string.toast_petshop_submit_failed);
                    jsonResponseProcessor.setResultCode(SUBMIT_ACTION_SAVE_ALL_OK);
                } else {
                    url = "https://www.petapp.example/service/rest/merchant/updatePetShop";
                    jsonResponseProcessor = new JsonResponseProcessor(this, PetShopVO.class,
                            R.string.toast_petshop_submit_successful, R.string.toast_petshop_submit_failed);
                    jsonResponseProcessor.setResultCode(SUBMIT_ACTION_SS_ONLY_OK);

                    if (deletedImageIds.size() > 0) {
                        StringBuilder idsToDel = new StringBuilder(deletedImageIds.get(0));

                        for (int i = 1; i < deletedImageIds.size(); ++i) {
                            idsToDel.append(",").append(deletedImageIds.get(i));
                        }

                        stringParts.put("delPicIds", idsToDel.toString());
                    }
                }

                // The processor serves as both the response and the error listener, and it reports
                // back to onRequestComplete through this activity.
                jsonResponseProcessor.setCompleteListener(this);

                MultipartRequest request = new MultipartRequest(Request.Method.POST, url,
                        jsonResponseProcessor, jsonResponseProcessor, stringParts, fileParts);
                // Volley policy: a 10000 ms initial timeout, one retry and the default backoff
                // multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                Utils.getScreenWidth(NewPetshopActivity.this);

                // The request runs on the application's shared queue. This handler returns at
                // once, and the outcome arrives later in onRequestComplete.
                MaoMaoApplication.addToRequestQueue(request);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
