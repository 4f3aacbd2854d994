/*
 * Shows the pets of one user in a pull-to-refresh list and lets that user delete a pet they own. A
 * refresh sends a GET with the owner's id, tagged with result code 100. A deletion started from
 * the long-press action mode sends a POST tagged 115. Both answers come back through
 * onRequestComplete, which tells them apart by that code. The pets list is shared with the
 * adapter, so each change to it is followed by a notify call. The long press stores the selected
 * pet's id and position: the action mode reads them to build the request, and the completion reads
 * the position to drop the row.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.PetAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.PetVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PetListFragment extends LoggingFragment
 implements SwipeRefreshLayout.OnRefreshListener , PetAdapter.PetClickListener{
	
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Backs the adapter directly, so it is changed in place and never reassigned.
	 */
	private List<PetVO> pets = new ArrayList<PetVO>();

	/**
	 * Kept across view recreation so the layout, adapter and first load are set up once per
	 * fragment instance.
	 */
	private View rootView;
	private PetAdapter petAdapter;
	
	private PetItemClickListener itemClickListener;
	/**
	 * User whose pets are listed; it stays null only when onCreate found neither an argument nor a
	 * logged-in user, and in that case the activity is finished.
	 */
	private UserVO owner;
	
	private ViewAnimator contentAnimator;

	/** pet id can be deleted, which is set during long press message */
	private String selectedPetId;
	/**
	 * Adapter position of the long-pressed pet; onRequestComplete removes this index when a
	 * deletion succeeds.
	 */
	private int selectedPosition;

	/**
	 * Returns null when no user is given and no one is logged in; otherwise the given user, or
	 * else the logged-in user, goes into the arguments under "uservo" for onCreate to read.
	 */
	public static PetListFragment newInstance(UserVO user) {
		
		PetListFragment frag = null;
		Bundle arg = new Bundle();
		
		if (user == null) {
			if (MaoMaoApplication.getInstance().getUserVO() != null) {
				frag = new PetListFragment();
				arg.putSerializable("uservo", MaoMaoApplication.getInstance().getUserVO());
				frag.setArguments(arg);
			} else {
				AppLog.error(PetListFragment.class.getSimpleName(),
						"data error! argument is null and user is not logged in");
			}
		} else {
			frag = new PetListFragment();
			arg.putSerializable("uservo", user);
			frag.setArguments(arg);
		}
		
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The cast is the only check made here: PetItemClickListener declares no methods, so
			// the host just has to implement it.
			itemClickListener = (PetItemClickListener) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.activity.toString()
					+ " must implement OnItemClickListener");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Same host check as the Activity overload, for the Context callback.
			itemClickListener = (PetItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnItemClickListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// A missing argument falls back to the logged-in user, as newInstance does when it is
		// given null.
		if (arguments == null || arguments.getSerializable("uservo") == null) {
			if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
				owner = MaoMaoApplication.getInstance().getUserVO();
			} else {
				AppLog.error(tag, "data error! no arguments and current user is not logged in");
				// owner stays null on this path.
				activity.finish();
			}
		} else {
			owner = (UserVO) arguments.getSerializable("uservo");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a return from the back stack the cached view is handed back as it is, so the list
		// keeps its items and no new load starts.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_pet_list, container, false);
			
			swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
			swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, 
					R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
			swipeRefreshLayout.setOnRefreshListener(this);
			
			RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
			petAdapter = new PetAdapter(activity, pets);
			petAdapter.setClickListener(this);
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(petAdapter);
			
			// Child 0 shows the no-pets hint and child 1 the pull-to-retry error;
			// onRequestComplete picks between them.
			contentAnimator = (ViewAnimator)rootView.findViewById(R.id.viewanimator_no_content_hint);
			((TextView)rootView.findViewById(R.id.txtview_no_content_hint))
				.setText(getString(R.string.no_pet_hint));
			((TextView)rootView.findViewById(R.id.txtview_loading_error)).
				setText(getString(R.string.loading_error_pull_to_retry));
			contentAnimator.setDisplayedChild(0);
			
			// Posted so the spinner is shown and the first load starts once the layout is
			// attached, not during inflation.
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
		// Stops the spinner so it is not left running in the cached view when that view is shown
		// again.
		swipeRefreshLayout.setRefreshing(false);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		itemClickListener = null;
	}

	@Override
	public void onItemClick(View childView, final RecyclerView.ViewHolder holder) {
		int id = childView.getId();
		
		// The holder's adapter position indexes pets, the same list the adapter was built on.
		PetVO petvo = pets.get(holder.getAdapterPosition());
		
		switch (id) {
		case R.id.petitem_container: {
			PetDetailFragment fragment = PetDetailFragment.newInstance(petvo);
				// Replaces this fragment in the shared container and goes on the back stack, so
				// Back brings this list back with its cached view.
				getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.frag_slide_in_from_right, 
						R.animator.frag_slide_out_to_left, R.animator.frag_slide_in_from_left, 
						R.animator.frag_slide_out_to_right)
				.replace(R.id.fragment_container, fragment, PetDetailFragment.class.getSimpleName())
				.addToBackStack(PetDetailFragment.class.getSimpleName()).commit();
			break;
		}
		default:
			break;
		}
		
		
	}
	
	/**
	 * Each request carries its kind as its result code, so a refresh and a deletion that overlap
	 * are each handled as what they are.
	 */
	@Override
	public void onRequestComplete(boolean success, Object resultObj, ErrorInfo errorInfo) {
		super.onRequestComplete(success, resultObj, errorInfo);
		// The spinner stops for every answer, deletions included.
		swipeRefreshLayout.setRefreshing(false);
		if (success) {
			switch (errorInfo.getResultCode()) {
			case 100: { // pet query
				// A result of another type leaves the list as it was, but the empty check below
				// still runs.
				if (resultObj instanceof List<?>) {
					List<PetVO> resultList = (List<PetVO>)resultObj; 
					// The result replaces the list, an empty one too.
					pets.clear();
					pets.addAll(resultList);
					petAdapter.notifyDataSetChanged();
				}
				// An empty result shows child 0, the no-pets hint; any pet hides the animator so
				// the list is visible.
				if (pets.size() == 0) {
					contentAnimator.setVisibility(View.VISIBLE);
					contentAnimator.setDisplayedChild(0);
				} else {
					contentAnimator.setVisibility(View.GONE);
				}
				break;
			}
			case 115: { // pet deletion
				// refresh list
				pets.remove(selectedPosition);
				petAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		} else {
			switch(errorInfo.getResultCode()) {
			case 100: {
				// A failed load shows the error hint only when nothing is listed; pets already
				// shown stay visible.
				if (pets.size() == 0) {
					contentAnimator.setVisibility(View.VISIBLE);
					contentAnimator.setDisplayedChild(1);
				}
				break;
			}
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(View childView, final RecyclerView.ViewHolder holder) {
		PetVO petvo = pets.get(holder.getAdapterPosition());
		// Deletion is offered only when the list belongs to the logged-in user and the pet's
		// master is that same user; any other long press is still consumed by returning true.
		if (petvo != null && MaoMaoApplication.getInstance().isLoggedIn() &&
				owner.getId().equals(MaoMaoApplication.getInstance().getUserVO().getId())) {
			UserVO masterUser = petvo.getMaster();
			if (masterUser != null) {
				String masterUserId = masterUser.getId();
				String myId = (MaoMaoApplication.getInstance().getUserVO() == null ? null : 
						MaoMaoApplication.getInstance().getUserVO().getId());
				if (masterUserId.equals(myId)) {
					selectedPetId = petvo.getId();
					// Stored for the action mode and for onRequestComplete, which needs the row
					// index after the server answers.
					selectedPosition = holder.getAdapterPosition();
					getActivity().startActionMode(actionModeCallback);
				}
			}
		}
		return true;
	}
	
	@Override
	public void onRefresh() {
		if (Utils.isDebug() && Utils.getLogLevel() >= 13)
			AppLog.debug(tag, "refreshing");
		// With no network no request is sent, so the spinner is stopped here instead of in
		// onRequestComplete.
		if (!Utils.isNetworkAvailable(activity)) {
			swipeRefreshLayout.setRefreshing(false);
			Toast.makeText(activity, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ownerId", owner.getId());
			
			// TypeToken keeps the generic List<PetVO> type so the processor can turn the JSON
			// array into pets.
			Type collectionType = new TypeToken<List<PetVO>>(){}.getType();
			
			JsonResponseProcessor processor = new JsonResponseProcessor(activity, collectionType);
			processor.setCompleteListener(this);
			
			MultipartRequest req = new MultipartRequest(
					Request.Method.GET, "https://www.petservice.example/app/rest/pet/getPetsByUser", processor, processor, paramMap);
			// The result code is what onRequestComplete switches on; 100 marks a pet query.
			processor.setResultCode(100);
			MaoMaoApplication.addToRequestQueue(req);
		}
	}
	 
	 /**
	  * Action mode for the long-pressed pet; delete is the only item it handles.
	  */
	 ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.context_menu_user_item_action, menu);
				return true;
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
				// Returns false, since the menu is not changed after it is created.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
				boolean result;
				
				switch (menuItem.getItemId()) {
				case R.id.action_delete: {
					// An invalid selection is logged and the mode stays open, yet the item is
					// still reported as handled.
					if (Utils.isEmpty(selectedPetId) || selectedPosition < 0) {
						AppLog.error(tag, "Invalid selected message id or selected position");
					} else {
						JsonResponseProcessor processor = new JsonResponseProcessor(activity, 
								R.string.toast_del_successful, R.string.toast_del_failed);
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("petId", selectedPetId);
						processor.setCompleteListener(PetListFragment.this);
						
						MultipartRequest req = new MultipartRequest(
								Request.Method.POST, "https://www.petservice.example/app/rest/pet/delete", processor, processor, paramMap);
						// 115 routes the answer to the deletion branch of onRequestComplete.
						processor.setResultCode(115);
						MaoMaoApplication.addToRequestQueue(req);
						// The mode closes as soon as the request is queued, before the server
						// answers.
						actionMode.finish();
					}
					result = true;
					break;
				}
				default:
					result = false;
					break;
				}
				
				return result;
			}

			@Override
			public void onDestroyActionMode(ActionMode actionMode) {
			}
		};
	
	/**
	 * Declares no methods; the host activity implements it only to pass the cast in onAttach.
	 */
	public static interface PetItemClickListener {
		
	}
}
