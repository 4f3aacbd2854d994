/*
 * Shows a list of strings in a single-text row layout and implements SectionIndexer so a
 * fast-scroll bar can jump by letter. getSections always offers the 26 letters, and
 * getPositionForSection turns a letter index into a list position through mSectionIndices. That
 * array is built in the constructor and rebuilt on every notifyDataSetChanged, so it follows the
 * current contents. Rows reuse their TextView lookup through ViewCache, which keeps it in the
 * row's tag.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.StringUtils;
import com.welneto.maomaomerchant.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlphabetIndexAdapter extends ArrayAdapter<String> implements
		SectionIndexer {
	public final String tag = getClass().getSimpleName();

	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * List positions where a new leading sort-key letter starts; it is never empty, because an
	 * empty list still yields {0}.
	 */
	private int mSectionIndices[];

	public AlphabetIndexAdapter(Context context, List<String> list) {
		super(context, R.layout.simple_txtview, list);
		mSectionIndices = computeSectionStarts();
	}

	/**
	 * Walks the items once and records the index wherever the first character of
	 * StringUtils.toSortKey changes. For example, keys "apple", "avocado", "banana" give positions
	 * [0, 2] and letters [a, b]. Each sort key must be non-empty, since charAt(0) is read.
	 */
	private int[] computeSectionStarts() {
		int[] sectionStarts;

		int count = getCount();
		if (count <= 0) {
			// A single zero entry lets getPositionForSection index the array safely even when the
			// list is empty.
			sectionStarts = new int[] { 0 };
		} else {
			List<Integer> positions = new ArrayList<Integer>();
			List<Character> sections = new ArrayList<Character>();
			String name = getItem(0);
			name = StringUtils.toSortKey(name);
			char section = name.charAt(0);
			positions.add(0);
			sections.add(section);

			for (int idx = 1; idx < count; idx++) {
				name = getItem(idx);
				name = StringUtils.toSortKey(name);
				char first = name.charAt(0);
				if (first != section) {
					section = first;
					positions.add(idx);
					sections.add(section);
				}
			}

			// Only the letters are sorted; positions stay in the order they were found.
			Collections.sort(sections);

			// fill gaps between present sections with the previous start position
			if ((sections.size() > 1) && (sections.size() < alphabet.length())) {
				char preSection = Character.toLowerCase(alphabet.charAt(0));
				for (int i = 1; i < alphabet.length() && i < sections.size(); i++) {
					char currentSection = Character.toLowerCase(sections.get(i));
					if (currentSection - preSection > 1) {
						positions.add(i, positions.get(i - 1));
						sections.add(i, Character.toLowerCase((char) (preSection + 1)));
						--i;
					}
					preSection = currentSection;
				}
			}

			sectionStarts = new int[positions.size()];
			for (int i = 0; i < positions.size(); i++) {
				sectionStarts[i] = positions.get(i);
			}
		}

		return sectionStarts;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (alphabet.length() == 0) {
			return 0;
		}
		// Clamps out-of-range requests. With three starts, index 10 becomes 2 and -1 becomes 0.
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		// Logging happens only in debug builds at log level 13 or higher.
		if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
			AppLog.debug(tag, "sectionIndex: " + sectionIndex);
			AppLog.debug(tag, "mSectionIndices[sectionIndex]: "
					+ mSectionIndices[sectionIndex]);
		}

		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// A new array of one-letter strings is built on each call, one per alphabet character.
		String[] sections = new String[alphabet.length()];
		for (int i = 0; i < alphabet.length(); i++)
			sections[i] = String.valueOf(alphabet.charAt(i));
		if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
			AppLog.debug(tag, "sections.length: " + sections.length);
		}

		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is supplied; recycled rows already carry the cached
		// TextView in their tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.simple_txtview, parent,
					false);
		}

		TextView textView = ViewCache.findCachedView(convertView,
				R.id.simple_txtview);
		String contact = getItem(position);
		textView.setText(contact);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Recomputed after the base call so fast-scroll targets match the changed data.
		mSectionIndices = computeSectionStarts();
		if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
			AppLog.debug(tag, "mSectionIndices.length: "
					+ mSectionIndices.length);
		}

	}
}
