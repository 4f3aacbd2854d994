/*
 * Lists pet shops in one of two modes, chosen by listType. Mode 701 pages through shops near the
 * device or in a picked city, 20 at a time, and mode 702 loads the merchant's own shops in one
 * request. onRefresh builds the request for the current mode and tags it with result code 100 or
 * 101; onRequestComplete merges the answer into petShops, which the adapter shows, and decides
 * whether more pages may load. Paging is driven by firstPage and pageIndex: onLoadMore clears
 * firstPage before calling onRefresh, a visible refresh spinner forces the first page, and every
 * completion sets firstPage back to true. An empty own-shop answer switches the fragment to mode
 * 701 and reloads.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.PetShopAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopVO;
import com.welneto.maomaomerchant.util.Utils;
import com.welneto.maomaomerchant.view.BPRecyclerView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PetShopListFragment extends LoggingFragment 
	implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
	PetShopAdapter.PetShopClickListener, BPRecyclerView.OnLoadMoreListener {

	private View rootView;
	private BPRecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView citySpinner;
	private Menu optionsMenu;

	// 701: nearby/city pet shop list, 702: the merchant's own pet shops
	private int listType = 702;
	private List<PetShopVO> petShops = new ArrayList<PetShopVO>();
	/**
	 * True except between onLoadMore and the next completion; it decides whether an answer
	 * replaces petShops or extends it.
	 */
	private boolean firstPage = true;
	/**
	 * Index of the last page requested in mode 701; it is advanced before sending and stepped back
	 * when a later-page request fails.
	 */
	private int pageIndex = 0;
	/**
	 * Set to true after a city is picked and false after the position action; it chooses between
	 * the city endpoint and the location endpoint.
	 */
	private boolean useCityFilter = false;

	public static PetShopListFragment newInstance() {
		// Sets no arguments, so listType keeps its default of 702.
		return new PetShopListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle argBundle = getArguments();
		if (argBundle != null) {
			// Arguments without a "list_type" key give 701, while no arguments at all leave 702.
			listType = argBundle.getInt("list_type", 701);
		}
		setHasOptionsMenu(true);
		// Inflated without a parent because it serves as a menu action view; it is created here so
		// both onCreateOptionsMenu and the mode switch in onRequestComplete can add it.
		citySpinner = (TextView) activity.getLayoutInflater().inflate(R.layout.spinner_fake, null);
		citySpinner.setMaxEms(getResources().getInteger(R.integer.petshop_spinner_max_chars));
		citySpinner.setOnClickListener(this);
		updateCityTitle();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionsMenu = menu;
		inflater.inflate(R.menu.menu_petshop_list, optionsMenu);
		// Mode 702 hides the position action; onRequestComplete shows it again when it switches to
		// 701.
		if (listType == 702) {
			MenuItem positionItem = optionsMenu.findItem(R.id.action_position);
			if (positionItem != null) {
				positionItem.setVisible(false);
			}
		}
		if (listType == 701) {
			// Only mode 701 gets the city picker, as an always-shown action item.
			optionsMenu.add(Menu.NONE, R.id.txtview_city, 50, R.string.title_city)
					.setActionView(citySpinner).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cached so the list, adapter and first load are set up once per instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_petshop_list, container, false);
			
			swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
			swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, 
					R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
			swipeRefreshLayout.setOnRefreshListener(this);

			FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
			fab.setOnClickListener(this);

			recyclerView = (BPRecyclerView) rootView.findViewById(R.id.recyclerview);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			PetShopAdapter adapter = new PetShopAdapter(activity, petShops);
			adapter.setClickListener(this);
			recyclerView.setAdapter(adapter);
			// Registered before any answer arrives; onRequestComplete later keeps it or removes
			// it, depending on the mode and the page size.
			recyclerView.setOnLoadingMoreListener(this);
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
					onRefresh();
				}
			});
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the spinner so the cached view is not shown again with it running.
		swipeRefreshLayout.setRefreshing(false);
		recyclerView.clearOnScrollListeners();
	}

	private void reloadFromStart() {
		// Emptying the list and then showing the spinner makes onRefresh treat the call as a
		// first-page load.
		petShops.clear();
		recyclerView.getWrapperAdapter().notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(true);
		onRefresh();
	}

	private void updateCityTitle() {
		// update city spinner text
		String cityName = MaoMaoApplication.getInstance().getCity();
		// Names of one character or fewer fall back to the default label; longer names lose a
		// trailing 市 or 县, so a three-character name ending in 市 shows as its first two
		// characters.
		if (!Utils.isEmpty(cityName) && cityName.length() > 1) {
			if (cityName.endsWith("市") || cityName.endsWith("县")) {
				cityName = cityName.substring(0, cityName.length() - 1);
			}
			citySpinner.setText(cityName);
		} else {
			cityName = getString(R.string.spinner_item_position_default);
		}
		citySpinner.setText(cityName);
	}

	@Override
	public void onItemClick(View clickedView, RecyclerView.ViewHolder viewHolder) {
		int id = clickedView.getId();
		// The position comes from the recycler view and indexes petShops.
		int adapterPosition = recyclerView.getPosition(viewHolder);
		PetShopVO petShopVO = petShops.get(adapterPosition);
		switch (id) {
			case R.id.imgview_petshop_primary_img: {
				String priImgId = petShopVO.getPriImageId();
				List<ImageInfoVO> petShopImages = petShopVO.getImages();
				ArrayList<String> fullUriList = new ArrayList<String>();
				String defaultImage = Utils.drawableUri(R.drawable.img_no_img_default);
				String priImgUri = defaultImage;
				// Each image's full URL is collected, and the one whose id equals the primary id
				// becomes the start. Example: images A, B and C with B as primary give the list
				// [A, B, C] and start position 1.
				if (!Utils.isEmpty(priImgId) && !Utils.isListEmpty(petShopImages)) {
					for (ImageInfoVO eachPetShopImage : petShopImages) {
						String fullUri = Utils.toFullUrl(eachPetShopImage.getUri());
						priImgUri = (priImgId.equals(eachPetShopImage.getId()) ? fullUri : priImgUri);
						fullUriList.add(fullUri);
					}
				}
				// The viewer opens only when an image matched the primary id, and it starts at the
				// primary image.
				if (!priImgUri.equals(defaultImage)) {
					Intent intent = new Intent(activity, ImageViewerActivity.class);
					intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list", fullUriList);
					intent.putExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", fullUriList.indexOf(priImgUri));
					activity.startActivity(intent);
				}
				break;
			}
			case R.id.petshop_item_container: {
				// Shops in the nearby list open the detail screen; the merchant's own shops open
				// the editor with request code 31, which onActivityResult answers with a reload.
				if (listType == 701) {
					Intent intent = new Intent(activity, PetshopDetailActivity.class);
					intent.putExtra("com.welneto.maomaomerchant.extra_petshopvo", petShopVO);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, NewPetshopActivity.class);
					intent.putExtra("com.welneto.maomaomerchant.extra_petshopvo", petShopVO);
					startActivityForResult(intent, 31);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onRequestComplete(boolean success, Object resultObj, ErrorInfo errorInfo) {
		super.onRequestComplete(success, resultObj, errorInfo);
		// The spinner stops for every answer, load-more pages included.
		swipeRefreshLayout.setRefreshing(false);
		int resultCode = errorInfo.getResultCode();
		if (success) {
			if (resultObj instanceof List<?>) {
				List<PetShopVO> resultList = (List<PetShopVO>) resultObj;
				// An empty first page of the nearby or city list empties it too.
				if (resultList.size() > 0 || (firstPage && resultCode == 100)) {
					if (firstPage) {
						petShops.clear();
						petShops.addAll(0, resultList);
						// Notifications go through the recycler view's wrapper adapter, not
						// through the PetShopAdapter directly.
						recyclerView.getWrapperAdapter().notifyDataSetChanged();
					} else {
						petShops.addAll(resultList);
						// The inserted range starts at the old size. Example: 20 shops plus a page
						// of 20 inserts positions 20 to 39.
						recyclerView.getWrapperAdapter().notifyItemRangeInserted(petShops.size() - resultList.size(), resultList.size());
					}

					// Only the nearby or city list pages, and only while its pages come back full.
					recyclerView.setOnLoadingMoreListener(listType == 701 && resultList.size() >= 20 ? this : null);
				} else if (resultList.size() == 0 && resultCode == 101) {
					// notify user that getting his/her possession didn't succeed
					Toast.makeText(activity, R.string.toast_no_petshop_in_possession,
							Toast.LENGTH_LONG).show();
					// update list type
					listType = 701;
					// If the menu does not exist yet, only listType changes here;
					// onCreateOptionsMenu reads listType and shows the 701 items when it runs.
					if (optionsMenu != null) {
						MenuItem positionItem = optionsMenu.findItem(R.id.action_position);
						if (positionItem != null) {
							positionItem.setVisible(true);
						}
						optionsMenu.add(Menu.NONE, R.id.txtview_city, 50, R.string.title_city)
								.setActionView(citySpinner).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
					// Showing the spinner before onRefresh makes it ask for the first page of the
					// nearby list.
					swipeRefreshLayout.setRefreshing(true);
					firstPage = true;
					onRefresh();
				}
			}
			// Passes whether the request succeeded, so the recycler view can show its empty or
			// error state.
			recyclerView.updateEmptyOrErrorView(true);
		} else {
			// A failed load-more asks for the same page again next time.
			if (resultCode == 100 && !firstPage) {
				// Example: pages 0 and 1 are loaded, a load-more sends 2 and fails, pageIndex
				// returns to 1, and the next load-more asks for 2 again.
				pageIndex--;
			}
			recyclerView.updateEmptyOrErrorView(false);
		}
		// Any later refresh is a first-page load unless onLoadMore clears this flag again.
		firstPage = true;
	}

	@Override
	public void onRefresh() {
		if (Utils.isDebug() && Utils.getLogLevel() >= 13)
			AppLog.debug(tag, "refreshing");
		if (!Utils.isNetworkAvailable(activity)) {
			swipeRefreshLayout.setRefreshing(false);
			Toast.makeText(activity, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
		} else {
			// Stays null in mode 702, whose request carries no parameters.
			Map<String, String> paramMap = null;
			Type collectionType = new TypeToken<List<PetShopVO>>() {
			}.getType();

			String uri;
			JsonResponseProcessor processor = new JsonResponseProcessor(activity, collectionType);
			processor.setCompleteListener(this);
			if (listType == 701) {
				paramMap = new HashMap<String, String>();
				// The city sent is the spinner's label, as set by updateCityTitle or by the city
				// picker.
				String cityName = citySpinner.getText().toString();
				if (!useCityFilter) {
					uri = "https://www.petservice.example/app/rest/petshop/getPetShopListByLocation";
					double lat = MaoMaoApplication.getInstance().getLatitude();
					double lon = MaoMaoApplication.getInstance().getLongitude();
					// Coordinates outside -180 to 180 are left out, and the request goes without
					// them.
					if (-180.0 <= lat && lat <= 180.0 &&
							-180.0 <= lon && lon <= 180.0) {
						paramMap.put("longitude", "" + lon);
						paramMap.put("latitude", "" + lat);
					}
				} else {
					uri = "https://www.petservice.example/app/rest/petshop/getPetShopByCity";
					paramMap.put("city", cityName);
				}

				// pageIndex is advanced before sending; a failed load-more steps it back. A pull
				// (its spinner shows) starts from the top, even while a load-more is under way.
				if (swipeRefreshLayout.isRefreshing()) {
					firstPage = true;
				}
				if (firstPage) {
					paramMap.put("index", "0");
					pageIndex = 0;
				} else {
					pageIndex++;
					paramMap.put("index", "" + pageIndex);
				}

				// Each page asks for 20 shops, the same size onRequestComplete uses to decide
				// whether another page may exist.
				paramMap.put("verified", "false");
				paramMap.put("count", "20");
				// 100 marks a nearby or city page and 101 the own-shop list; onRequestComplete
				// treats the two differently.
				processor.setResultCode(100);
			} else {
				uri = "https://www.petservice.example/app/rest/merchant/getMyPetShop";
				processor.setResultCode(101);
			}

			MultipartRequest req = new MultipartRequest(Request.Method.POST,
					uri, processor, processor, paramMap);

			MaoMaoApplication.addToRequestQueue(req);
		}
	}

	@Override
	public void onLoadMore() {
		// Cleared so onRefresh asks for the next page, unless the refresh spinner is showing.
		firstPage = false;
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Utils.isDebug() && Utils.getLogLevel() >= 13)
			AppLog.debug(tag, "onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 14: {
					if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
						AppLog.debug(tag, "returned from item picker: ");
						AppLog.debug(tag, "Intent==null: " + (data == null));
					}
					
					if (data != null) {
						Bundle resultBundle = data.getExtras();
						if (Utils.isDebug() && Utils.getLogLevel() >= 13)
							AppLog.debug(tag, "bundle==null: " + (resultBundle == null));
						if (resultBundle != null) {
							// A picked city replaces the label, switches to the city endpoint and
							// reloads from the first page.
							String cityFilter = resultBundle.getString("com.welneto.maomaomerchant.extra_picked_city");
							if (!Utils.isEmpty(cityFilter)) {
								citySpinner.setText(cityFilter);
								pageIndex = 0;
								useCityFilter = true;
								reloadFromStart();
							}
						}
					}
					break;
				}
				case 31: {
					// refresh petshop list
					onRefresh();
					break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtview_fake_spinner:
				Intent lbsPickerIntent = new Intent(activity, ItemPickerActivity.class);
				lbsPickerIntent.putExtra("com.welneto.maomaomerchant.extra_picker_type", 502);
				// Request code 14 brings the picked city back to onActivityResult.
				startActivityForResult(lbsPickerIntent, 14);
				break;
			case R.id.fab:
				Intent intent = new Intent(activity, NewPetshopActivity.class);
				// Started without a request code, so returning from it does not reload the list.
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.action_search:
				Intent intent = new Intent(activity, SearchableActivity.class);
				intent.putExtra("com.welneto.maomaomerchant.extra_search_type", 305);
				startActivity(intent);
				result = true;
				break;
			case R.id.action_position:
				final double lat = MaoMaoApplication.getInstance().getLatitude();
				final double lon = MaoMaoApplication.getInstance().getLongitude();
				// With coordinates in range the list returns to location mode and reloads at once;
				// otherwise a location request is made and the result is checked after 1000 ms.
				if (-180.0 <= lat && lat <= 180.0 &&
						-180.0 <= lon && lon <= 180.0) {
					useCityFilter = false;
					updateCityTitle();
					onRefresh();
				} else {
					MaoMaoApplication.getInstance().requestLocation();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							useCityFilter = false;
							updateCityTitle();
							// A city still empty after the delay means no position arrived, so the
							// user is told and no request is sent.
							if (Utils.isEmpty(MaoMaoApplication.getInstance().getCity())) {
								Toast.makeText(activity, R.string.toast_position_failed, Toast.LENGTH_SHORT).show();
							} else {
								onRefresh();
							}
						}
					}, 1000);
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

}
