/*
 * Speeds up repeated child lookups by keeping a SparseArray keyed by view id in the parent's tag.
 * The parent's tag must hold nothing else, or the cast throws ClassCastException.
 */
package com.welneto.maomaomerchant.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findCachedView(View parentView,
			int viewResId) {
		@SuppressWarnings("rawtypes")
		SparseArray viewCache = (SparseArray) parentView.getTag();
		if (viewCache == null) {
			viewCache = new SparseArray<View>();
			parentView.setTag(viewCache);
		}

		View childView = (View) viewCache.get(viewResId);
		// A missing child stays null in the cache, so its lookup is repeated on later calls.
		if (childView == null) {
			childView = parentView.findViewById(viewResId);
			viewCache.put(viewResId, childView);
		}
		return (T) childView;
	}
}
