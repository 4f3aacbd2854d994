package com.welneto.maomaomerchant.view;

import android.support.v7.widget.GridLayoutManager;

import com.welneto.maomaomerchant.adapter.HeaderFooterAdapter;

/**
 * Gives header and footer rows of a HeaderFooterAdapter the whole width of a grid.
 */
public class WrapperSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderFooterAdapter adapter;
    private final int spanCount;

    public WrapperSpanSizeLookup(HeaderFooterAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isValidHeaderIndex(position) || adapter.isFooterPosition(position)
                ? spanCount : 1;
    }
}
