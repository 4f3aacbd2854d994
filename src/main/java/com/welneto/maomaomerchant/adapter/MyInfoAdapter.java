/*
 * Drives a two-type list in which the positions listed in sectionIndices are header rows showing
 * headerText, and all others are detail rows showing description and content. The caller supplies
 * both lists, and they share one position space. Header rows are never enabled. A detail row is
 * enabled only when its labelResId is the gender, birthday or mobile-number string. getView tags
 * each row with its InfoItem, so click handlers can read the entry back from the view.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<InfoItem> items = new ArrayList<InfoItem>();
	private List<Integer> sectionIndices = new ArrayList<Integer>();

	public MyInfoAdapter(Context context, List<InfoItem> items,
			List<Integer> sectionIndices) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.sectionIndices = sectionIndices;
	}

	/**
	 * One row's data. A header is made with headerText only and leaves labelResId at 0. A detail
	 * row is made with description, content and label, and leaves headerText null.
	 */
	public static class InfoItem implements Serializable {
		private String headerText;
		private String description;
		private String content;
		private int labelResId;// res id of i18n string for 'description'

		public InfoItem(String headerText) {
			this.headerText = headerText;
		}

		public InfoItem(String description, String content, int labelResId) {
			this.description = description;
			this.content = content;
			this.labelResId = labelResId;
		}

		public int getLabelResId() {
			return labelResId;
		}

		public String getHeaderText() {
			return headerText;
		}

		public String getDescription() {
			return description;
		}

		public String getContent() {
			return content;
		}

	}

	public InfoItem getEntry(int position) {
		return items.get(position);
	}

	/**
	 * False whenever any header exists; with no headers it is true only if every item carries
	 * one of the labels that isEnabled accepts.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		if (sectionIndices.size() > 0) {
			return false;
		} else {
			boolean enabled = true;
			for (InfoItem item : items) {
				int labelResId = item.getLabelResId();
				enabled &= labelResId == R.string.user_gender
						|| labelResId == R.string.user_birthday
						|| labelResId == R.string.user_mobile_num;
			}
			return enabled;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// List.contains scans sectionIndices linearly on every call.
		if (sectionIndices.contains(position)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoItem item = getEntry(position);
		int viewType = getItemViewType(position);
		View v = convertView;

		// Because getViewTypeCount reports two types, ListView hands back a recycled view of the
		// same type, so the layout chosen here matches the switch below.
		if (convertView == null) {
			if (viewType == 1) {
				v = inflater.inflate(R.layout.listview_section_header, parent,
						false);
			} else {
				v = inflater.inflate(R.layout.myinfo_item, parent, false);
			}
		}

		switch (viewType) {
		case 0:
			TextView txtViewDesc = ((TextView) v
					.findViewById(R.id.txtview_info_desc));
			txtViewDesc.setText(item.getDescription());

			TextView txtViewContent = ((TextView) v
					.findViewById(R.id.txtview_info_content));
			txtViewContent.setText(item.getContent());
			break;
		case 1:
			TextView txtViewCategory = (TextView) v
					.findViewById(R.id.txtview_section_header);
			txtViewCategory.setText(item.getHeaderText());
			break;
		}

		// Stored so click handlers can get the entry from the view.
		v.setTag(item);

		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = true;
		// A header position is checked first, so its InfoItem's label is never consulted.
		if (sectionIndices.contains(position)) {
			enabled = false;
		} else {
			InfoItem item = items.get(position);
			int labelResId = item.getLabelResId();
			enabled = labelResId == R.string.user_birthday
					|| labelResId == R.string.user_gender
					|| labelResId == R.string.user_mobile_num;
		}

		return enabled;
	}
}
