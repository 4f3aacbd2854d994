/*
 * Shows the signed-in user's profile as a sectioned list and opens an editor for a tapped row. The
 * items and headerPositions lists are handed to MyInfoAdapter in onCreate. refreshItems refills
 * those lists in place from the application's UserVO and the fetched realInfo, then notifies the
 * adapter. When the view is first built, a pull-to-refresh is started in code to POST for the
 * real-name info. That reply and the reply to the save request both come back through
 * onRequestComplete, told apart by pendingRequest. The Save menu item posts the whole UserVO as
 * JSON, and only after onUserInfoUpdated has marked a change.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.MyInfoAdapter;
import com.welneto.maomaomerchant.adapter.MyInfoAdapter.InfoItem;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.model.LevelVO;
import com.welneto.maomaomerchant.model.TypeVO;
import com.welneto.maomaomerchant.model.UserRealInfoVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoFragment extends LoggingFragment
	implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener,
			   AdapterView.OnItemClickListener {

	private OnUserInfoUpdListener listener;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Built in onCreate only when a UserVO is present.
	 */
	private MyInfoAdapter adapter;
	private UserRealInfoVO realInfo;
	/**
	 * The same list instances go to the adapter, so they are cleared and refilled in place, never
	 * reassigned.
	 */
	private List<InfoItem> items = new ArrayList<MyInfoAdapter.InfoItem>();
	private List<Integer> headerPositions = new ArrayList<Integer>();
	/**
	 * Kept across onCreateView calls, so the view, its listeners and the automatic first refresh
	 * are set up once, even when this fragment comes back from the back stack.
	 */
	private View contentView;
	/**
	 * Set by onUserInfoUpdated and not reset in this class; it gates the save action.
	 */
	private boolean infoChanged = false;
	// 105: real info request, 120: user info update request
	private int pendingRequest = 105;

	public interface OnUserInfoUpdListener {

	}

	public static UserInfoFragment newInstance() {
		return new UserInfoFragment();
	}
	
	public UserInfoFragment() {
		
	}
	
	/**
	 * Builds 16 rows: headers sit at positions 0, 6 and 12, so headerPositions ends as [0, 6, 12].
	 * Every data row carries its label string id, which onItemClick uses to choose the editor.
	 * Missing realInfo, level or type shows as an empty value.
	 */
	private void refreshItems() {
		UserVO userVO = MaoMaoApplication.getInstance().getUserVO();
		LevelVO levelVO = userVO.getLevel();
		TypeVO typeVO = userVO.getType();
		items.clear();
		headerPositions.clear();
		
		items.add(new InfoItem(getString(R.string.user_real_info)));
		headerPositions.add(items.size() - 1);
		items.add(new InfoItem(getString(R.string.user_mobile_num), 
				userVO.getMobile() == null ? "" : userVO.getMobile(), R.string.user_mobile_num));
		items.add(new InfoItem(getString(R.string.user_id_num), 
				realInfo == null ? "" : realInfo.getIdNum(), R.string.user_id_num));
		items.add(new InfoItem(getString(R.string.user_real_name), 
				realInfo == null ? "" : realInfo.getRealName(), R.string.user_real_name));
		String gender = userVO.getGender();
		// A null or unrecognised gender falls through to the undefined label, because
		// "male".equals(null) is false.
		items.add(new InfoItem(getString(R.string.user_gender), 
				"male".equals(gender) ? getString(R.string.user_gender_male) 
								      : "female".equals(gender)
								      ? getString(R.string.user_gender_female)
								      : getString(R.string.user_gender_male_undefined), 
					R.string.user_gender));
		
		String birthday = DateUtil.formatDate(DateUtil.parseDateTime(userVO.getBirthday()), "yyyy-MM-dd");
		items.add(new InfoItem(getString(R.string.user_birthday), birthday, R.string.user_birthday));
		
		items.add(new InfoItem(getString(R.string.user_platform_info)));
		headerPositions.add(items.size() - 1);
		String verifiedStatus;
		// A null realInfo means nothing was submitted. Otherwise "true" means verified,
		// "verifying" means under review, and any other value means not verified.
		if (realInfo != null) {
			String verified = realInfo.getVerified();
			verifiedStatus = "true".equals(verified) ? getString(R.string.user_status_verified_true) 
												     : "verifying".equals(verified) 
												     ? getString(R.string.user_status_verified_verifying)
												     : getString(R.string.user_status_verified_false);
		} else {
			verifiedStatus = getString(R.string.user_status_not_submit);
		}
	
		items.add(new InfoItem(getString(R.string.user_verify_status), verifiedStatus, R.string.user_verify_status));
		
		items.add(new InfoItem(getString(R.string.user_level), 
				levelVO == null ? "" : levelVO.getName(), R.string.user_level));
		items.add(new InfoItem(getString(R.string.user_point), "" + userVO.getPoint(), R.string.user_point));
		items.add(new InfoItem(getString(R.string.user_type), 
				typeVO == null ? "" : typeVO.getDesc(), R.string.user_type));
		
		String registerDate = DateUtil.formatDate(DateUtil.parseDateTime(userVO.getRegisterDate()), 
				"yyyy-MM-dd HH:mm");
		items.add(new InfoItem(getString(R.string.user_register_dt), registerDate, R.string.user_register_dt));
		
		items.add(new InfoItem(getString(R.string.my_last_login_info)));
		headerPositions.add(items.size() - 1);
		String lastLoginDate = DateUtil.formatDate(DateUtil.parseDateTime(userVO.getLastLoginDate()), 
				"yyyy-MM-dd HH:mm");
		items.add(new InfoItem(getString(R.string.my_last_login_dt), lastLoginDate, R.string.my_last_login_dt));
		items.add(new InfoItem(getString(R.string.my_last_login_ip), userVO.getLastLoginIp(), R.string.my_last_login_ip));
		items.add(new InfoItem(getString(R.string.my_last_login_method), 
				userVO.getLastLoginPlatform(), R.string.my_last_login_method));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the real-name info and rebuilds the list immediately.
	 */
	public void setRealInfo(UserRealInfoVO realInfo) {
		this.realInfo = realInfo;
		refreshItems();
	}
	
	@Override
	public void onRequestComplete(boolean success, Object obj, ErrorInfo errorInfo) {
		super.onRequestComplete(success, obj, errorInfo);
		// Stops the spinner for every reply, whether it succeeded or failed.
		swipeRefresh.setRefreshing(false);
		if (success) {
			switch (pendingRequest) {
			case 105:
				if (obj instanceof UserRealInfoVO) {
					realInfo = (UserRealInfoVO) obj;
				}
				// After a successful load, pull-to-refresh is turned off, so the real info is
				// fetched once; a failed load leaves it enabled for a retry.
				swipeRefresh.setEnabled(false);
				refreshItems();
				break;
			case 120:
				if (obj instanceof UserVO) {
					// Stores the user the server returned; the list is not rebuilt here.
					MaoMaoApplication.getInstance().setUserVO((UserVO) obj);
				}
				break;
			}
		} else {
			switch (pendingRequest) {
			}
		}
	}

	@Override
	public void onRefresh() {
		// Without a network, this stops the spinner turned on by the posted runnable in
		// onCreateView and shows a toast instead.
		if (!Utils.isNetworkAvailable(activity)) {
			swipeRefresh.setRefreshing(false);
			Toast.makeText(activity, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
		} else {
			JsonResponseProcessor processor = new JsonResponseProcessor(activity, UserRealInfoVO.class);
			processor.setCompleteListener(this);
	        MultipartRequest request = new MultipartRequest(
	        		MultipartRequest.Method.POST, "https://www.petshop.example/petshop/rest/user/getRealInfo",
	        		processor, processor);
	        pendingRequest = 105;
	        MaoMaoApplication.addToRequestQueue(request);
		}
	}
	
	/**
	 * Records that there are unsaved changes and rebuilds the rows from the current UserVO.
	 */
	public void onUserInfoUpdated() {
		infoChanged = true;
		refreshItems();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The listener interface declares no methods; the cast only checks that the host
			// activity implements it.
			listener = (OnUserInfoUpdListener) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.activity.toString() + " must implement OnUserInfoUpdListener");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (OnUserInfoUpdListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnUserInfoUpdListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		UserVO userVO = MaoMaoApplication.getInstance().getUserVO();
		if (userVO != null) {
			adapter = new MyInfoAdapter(activity, items, headerPositions);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item is added with order 50 and shown in the action bar when there is room.
		MenuItem item = menu.add(Menu.NONE, R.id.menuitem_save_userinfo_all, 50, R.string.title_action_save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.frag_user_info_list, container, false);
			ListView infoList = (ListView) contentView.findViewById(R.id.user_info_list);
			infoList.setAdapter(adapter);
			infoList.setOnItemClickListener(this);
	
			swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
			swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1,
											     R.color.swipe_refresh_color_2,
											     R.color.swipe_refresh_color_3);
	
			swipeRefresh.setOnRefreshListener(this);
			// Posted to the view's queue, so the spinner and the first request start after the
			// view is attached rather than during inflation.
			swipeRefresh.post(new Runnable() {
	
				@Override
				public void run() {
					swipeRefresh.setRefreshing(true);
					onRefresh();
				}
	
			});
		}
		return contentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Acts only when the row view's tag is an InfoItem; other clicks are ignored.
		Object obj = view.getTag();
		if (obj != null && obj instanceof InfoItem) {
			InfoItem infoItem = (InfoItem) obj;
			int resId = infoItem.getLabelResId();
			// The mobile row goes to the verification-code flow. Every other row opens the generic
			// editor with its label id and the current realInfo. Both transitions replace the
			// container and go onto the back stack, with enter, exit, pop-enter and pop-exit
			// animations.
			if (resId == R.string.user_mobile_num) {
				ModMobileFragment newFrag = ModMobileFragment.newInstance();
				getFragmentManager().
					beginTransaction().
					setCustomAnimations(R.animator.frag_slide_in_from_right, R.animator.frag_slide_out_to_left, 
										R.animator.frag_slide_in_from_left, R.animator.frag_slide_out_to_right).
					replace(R.id.user_info_container, newFrag, ModMobileFragment.class.getSimpleName()).
					addToBackStack(ModMobileFragment.class.getSimpleName()).commit();
			} else {
				UserInfoEditFragment newFrag = UserInfoEditFragment.newInstance(resId, realInfo);
				getFragmentManager().
					beginTransaction().
					setCustomAnimations(R.animator.frag_slide_in_from_right, R.animator.frag_slide_out_to_left, 
										R.animator.frag_slide_in_from_left, R.animator.frag_slide_out_to_right).
					replace(R.id.user_info_container, newFrag, UserInfoEditFragment.class.getSimpleName()).
					addToBackStack(UserInfoEditFragment.class.getSimpleName()).commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case R.id.menuitem_save_userinfo_all:
			// With no recorded change, this shows a toast and consumes the click without sending
			// anything.
			if (!infoChanged) {
				Toast.makeText(activity, R.string.toast_no_info_updated, Toast.LENGTH_SHORT).show();
				return true;
			}
			
			if (!Utils.isNetworkAvailable(activity)) {
				Toast.makeText(activity, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				Map<String, String> paramsMap = new HashMap<String, String>();
				// The whole in-memory user is serialized with Gson under the single key "userVO".
				paramsMap.put("userVO", gson.toJson(MaoMaoApplication.getInstance().getUserVO()));
				JsonResponseProcessor processor = new JsonResponseProcessor(
						activity, UserVO.class, R.string.toast_user_info_upd_successful, R.string.toast_user_info_upd_failed);
				processor.setCompleteListener(this);
		        MultipartRequest request = new MultipartRequest(
		        		MultipartRequest.Method.POST, "https://www.petshop.example/petshop/rest/user/update",
		        		processor, processor, paramsMap);
		        pendingRequest = 120;
		        MaoMaoApplication.addToRequestQueue(request);
		        // The progress dialog opens after the request is queued; it is not closed in this
		        // class.
		        Utils.showProgressDialog(activity, R.string.loading_text_saving, true);
			}
			break;
		default:
			// Any other menu item is left to the superclass to handle.
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

}
