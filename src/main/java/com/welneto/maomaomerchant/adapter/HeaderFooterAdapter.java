/*
 * Wraps an inner RecyclerView adapter so that its items appear between a list of header views and
 * a list of footer views. Adapter positions run over headers first, then inner items, then
 * footers. A header's view type is -1000 plus its index in headerTypes, a footer's is -2000 plus
 * its index in footers, and inner items keep their own types. Inner view types must therefore stay
 * out of those two ranges, or onCreateViewHolder will take them for headers or footers. Header and
 * footer holders wrap the stored views directly and are never bound. Inner adapter changes must be
 * reported through the notifyInner methods so that positions are shifted by the header count.
 */
package com.welneto.maomaomerchant.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter enhanced with headers and footers.
 */
public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers in display order. Adapter position i for i below its size is header i.
     */
    private final List<View> headers = new ArrayList<>();
    /**
     * Footers in display order. A footer's view type is derived from its index here.
     */
    private final List<View> footers = new ArrayList<>();
    /**
     * Every header view added so far, in order. A header's view type is -1000 plus its index here,
     * so its type stays with the view when headers before it are removed or inserted.
     */
    private final List<View> headerTypes = new ArrayList<>();
    /**
     * Supplies the middle items and their view types, holders and binding.
     */
    private final T innerAdapter;

    public HeaderFooterAdapter(final T innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    private boolean isHeaderViewType(int viewType) {
        // With 2 header views added so far, the accepted types are -1000 and -999.
        return viewType >= -1000 && viewType < headerTypes.size() - 1000;
    }

    /**
     * With 2 footers, the accepted types are -2000 and -1999.
     */
    private boolean isFooterViewType(int viewType) {
        return viewType >= -2000 && viewType < footers.size() - 2000;
    }

    public T getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Returns null for an index past the end.
     */
    public View getHeader(final int headerIndex) {
        return (headerIndex < headers.size()) ? headers.get(headerIndex) : null;
    }

    /**
     * Converts inner positions into adapter positions. With 2 headers, inner position 0 is adapter
     * position 2.
     */
    public final void notifyInnerRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
    }

    /**
     * Accepts a position from 0 up to the header count. headerTypes only grows, so a view that is
     * removed and added again keeps its original type.
     */
    public void addHeader(final int position, final View header) {
        if (header == null)
            throw new IllegalArgumentException("You can't have a null header!");
        if (position < 0 || position > headers.size())
            throw new IllegalArgumentException("Invalid position!");
        headers.add(position, header);
        if (!headerTypes.contains(header))
            headerTypes.add(header);
        // Headers come first, so the header index is also the adapter position.
        notifyItemInserted(position);
    }

    public void addHeader(final View header) {
        if (header == null)
            throw new IllegalArgumentException("You can't have a null header!");
        headers.add(header);
        if (!headerTypes.contains(header))
            headerTypes.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    public void replaceHeader(final View oldHeader, final View newHeader) {
        int position = getHeaderPosition(oldHeader);
        if (position < 0)
            throw new IllegalArgumentException("Parameter oldHeader is not one of the headers!");
        removeHeaderAt(position);
        addHeader(position, newHeader);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * Returns null for an index past the end.
     */
    public View getFooter(final int i) {
        return (i < footers.size()) ? footers.get(i) : null;
    }

    public final void notifyInnerRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
    }

    /**
     * Notifies the new footer's adapter position. With 2 headers and 3 inner items, the first
     * footer goes in at 5.
     */
    public void addFooter(final View footer) {
        if (footer == null)
            throw new IllegalArgumentException("You can't have a null footer!");
        footers.add(footer);
        notifyItemInserted(headers.size() + innerAdapter.getItemCount() + (footers.size() - 1));
    }

    public int getFooterCount() {
        return footers.size();
    }

    /**
     * Matches by identity and removes only the first match. A view that is not a header is
     * ignored. headerTypes keeps the view's entry.
     */
    public void removeHeader(final View header) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug("BPRecyclerAdapter", "removeHeader ");
        }
        if (getHeaderCount() > 0) {
            for (int i = 0; i < getHeaderCount(); i++) {
                if (header == getHeader(i)) {

                    if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                        AppLog.debug("BPRecyclerAdapter", "Header in position " + i + " removed");
                    }

                    headers.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }

        }

    }

    public boolean isValidHeaderIndex(int index) {
        return index >= 0 && index < headers.size();
    }

    /**
     * Matches by identity. The removed adapter position is the header count plus the inner count
     * plus the footer index.
     */
    public void removeFooter(final View footer) {
        if (getFooterCount() > 0) {
            for (int i = 0; i < getFooterCount(); i++) {
                if (footer == getFooter(i)) {
                    footers.remove(i);
                    notifyItemRemoved(i + (innerAdapter.getItemCount() + headers.size()));
                    break;
                }
            }
        }
    }

    /**
     * With 2 headers, 3 inner items and 1 footer, only position 5 is a footer position.
     */
    public boolean isFooterPosition(int position) {
        return headers.size() + innerAdapter.getItemCount() <= position && position < getItemCount();
    }

    /**
     * Uses identity comparison and returns -1 when the view is not a header.
     */
    public int getHeaderPosition(final View header) {
        if (getHeaderCount() > 0) {
            for (int i = 0; i < getHeaderCount(); i++) {
                if (header == getHeader(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An index at or past the header count is ignored.
     */
    public void removeHeaderAt(int index) {
        if (getHeaderCount() > index) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public final void notifyInnerItemChanged(int innerAdapterItemPosition) {
        notifyItemChanged(getHeaderCount() + innerAdapterItemPosition);
    }

    public final void notifyInnerItemInserted(int innerAdapterItemPosition) {
        notifyItemInserted(getHeaderCount() + innerAdapterItemPosition);
    }

    /**
     * The total of headers, inner items and footers.
     */
    @Override
    public int getItemCount() {
        return headers.size() + innerAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 headers, added in order, and 3 inner items, position 1 gives -999,
        // position 3 gives the inner type at 1, and position 6 gives -1999.
        return (position < headers.size()) ? headerTypes.indexOf(headers.get(position)) - 1000
                : (position < headers.size() + innerAdapter.getItemCount()) ? innerAdapter.getItemViewType(position - headers.size())
                : position - 2000 - headers.size() - innerAdapter.getItemCount();
    }

    public final void notifyInnerItemRemoved(int innerAdapterItemPosition) {
        notifyItemRemoved(getHeaderCount() + innerAdapterItemPosition);
    }

    /**
     * Only inner positions are bound, shifted back by the header count. Header and footer content
     * is changed by updating the stored views themselves.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size() && position < headers.size() + innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (isHeaderViewType(viewType)) {
            // Reverses the encoding: a view type of -998 gives the third header view added.
            final int headerPosition = Math.abs(viewType + 1000);
            final View header = headerTypes.get(headerPosition);
            viewHolder = new RecyclerView.ViewHolder(header) {
            };
        } else if (isFooterViewType(viewType)) {
            // Reverses the footer encoding: -1999 gives the second footer.
            final int footerPosition = Math.abs(viewType + 2000);
            final View footer = footers.get(footerPosition);
            viewHolder = new RecyclerView.ViewHolder(footer) {
            };
        } else { // normal view types
            // Every other type belongs to the inner adapter.
            viewHolder = innerAdapter.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }
}
