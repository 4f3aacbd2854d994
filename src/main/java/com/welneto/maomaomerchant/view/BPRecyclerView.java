/*
 * Extends RecyclerView so that any adapter that is set is wrapped in a HeaderFooterAdapter,
 * letting the view place extra views around the inner list. Empty and error views go in as
 * headers, and loading and load-error views as footers; updateEmptyOrErrorView switches them by
 * the inner item count and a success flag. Reaching the bottom while a load-more listener is set,
 * or clicking the load-error footer, calls loadMore, which sets the loading flag and adds the
 * loading footer; the next updateEmptyOrErrorView call ends that load. setLayoutManager inflates
 * default views for any not yet set, and long presses report positions relative to the inner
 * adapter.
 */
package com.welneto.maomaomerchant.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.HeaderFooterAdapter;
import com.welneto.maomaomerchant.common.listener.RecyclerScrollDetector;
import com.welneto.maomaomerchant.log.AppLog;

public class BPRecyclerView extends RecyclerView implements View.OnClickListener {
    /**
     * Menu info for a long-pressed item: position is in the inner adapter, with header rows
     * already subtracted, and itemId is the inner adapter's id for that position.
     */
    public static class ItemContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public ItemContextMenuInfo(int position, long id) {
            this.position = position;
            this.itemId = id;
        }

        public final int position;
        public final long itemId;
    }

    /**
     * Called by loadMore when another page is wanted; loading stays true, blocking further
     * loadMore calls, until updateEmptyOrErrorView runs.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Null until setAdapter runs; most header and footer methods throw IllegalStateException while
     * it is null.
     */
    private HeaderFooterAdapter<RecyclerView.Adapter> wrapperAdapter;
    private ItemContextMenuInfo menuInfo;
    /**
     * indexOfChild finds these views only while they are laid out as children, and the code uses
     * that as its test for whether one is currently shown.
     */
    private View emptyView, loadingView, loadingErrorView, errorView;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from loadMore until the next updateEmptyOrErrorView call; while set, loadMore does
     * nothing and updateEmptyOrErrorView only handles footers.
     */
    private boolean loading = false;

    /**
     * Added only while a load-more listener is set; each bottom-reached report triggers loadMore.
     */
    private RecyclerScrollDetector scrollListener = new RecyclerScrollDetector() {
        @Override
        public void onBottomReached(View contentView) {
            super.onBottomReached(contentView);
            loadMore();
        }
    };

    public BPRecyclerView(Context context) {
        super(context);
    }

    public BPRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The loading guard turns repeated bottom-reached events into one request. A shown load-error
     * footer is swapped for the loading footer before the listener is told.
     */
    private void loadMore() {
        if (!loading) {
            loading = true;
            if (indexOfChild(loadingErrorView) != -1) {
                this.wrapperAdapter.removeFooter(loadingErrorView);
            }
            if (loadingView != null && indexOfChild(loadingView) == -1) {
                this.wrapperAdapter.addFooter(loadingView);
                // Scrolls to the wrapper adapter's last position so the loading footer can be
                // seen.
                scrollToPosition(wrapperAdapter.getItemCount() - 1);
            }
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Converts a holder's wrapper position to an inner position by subtracting the header count;
     * e.g. with 2 headers, adapter position 5 gives 3, and a header row gives a negative value.
     */
    public int getPosition(ViewHolder viewHolder) {
        if (wrapperAdapter == null) {
            throw new IllegalStateException("Adapter is null!");
        }
        return viewHolder.getAdapterPosition() - wrapperAdapter.getHeaderCount();
    }

    public View getHeaderView(int position) {
        if (wrapperAdapter == null) {
            throw new IllegalStateException("Adapter is null!");
        }
        return wrapperAdapter.getHeader(position);
    }

    public void addHeaderView(View view) {
        if (wrapperAdapter == null) {
            throw new IllegalStateException("Adapter is null!");
        }
        // While the empty or error view is laid out, the new header is inserted at index
        // headerCount - 1, e.g. 2 when there are 3 headers, so it goes before the last header
        // instead of after it.
        if (indexOfChild(emptyView) != -1 || indexOfChild(errorView) != -1) {
            this.wrapperAdapter.addHeader(this.wrapperAdapter.getHeaderCount() - 1, view);
        } else {
            this.wrapperAdapter.addHeader(view);
        }
    }

    /**
     * Call when a load finishes, with whether it succeeded. Outside a load-more, an empty inner
     * adapter shows the empty view on success or the error view on failure, each removing the
     * other, and a non-empty one drops both. During a load-more only the footers change and
     * loading is cleared.
     */
    public void updateEmptyOrErrorView(boolean success) {
        if (!this.loading) {
            // setAdapter must have run before this, since getWrappedAdapter has no null check.
            if (getWrappedAdapter().getItemCount() == 0) {
                if (success) {
                    if (indexOfChild(errorView) != -1) {
                        this.wrapperAdapter.removeHeader(errorView);
                    }
                    if (this.emptyView != null && indexOfChild(this.emptyView) == -1) {
                        if (indexOfChild(this.emptyView) != -1) {
                            // Sanity check
                            AppLog.error("BPRecyclerView", "Inconsistent state detected: indexOfChild(mEmptyView): " + indexOfChild(this.emptyView));
                            getLayoutManager().removeView(this.emptyView);
                        }
                        this.wrapperAdapter.addHeader(this.emptyView);
                    }
                } else {
                    if (indexOfChild(emptyView) != -1) {
                        this.wrapperAdapter.removeHeader(emptyView);
                    }
                    if (this.errorView != null && indexOfChild(errorView) == -1) {
                        if (indexOfChild(this.errorView) != -1) {
                            // Sanity check
                            AppLog.error("BPRecyclerView", "Inconsistent state detected: indexOfChild(mErrorView): " + indexOfChild(this.errorView));
                            getLayoutManager().removeView(this.errorView);
                        }
                        this.wrapperAdapter.addHeader(this.errorView);
                    }
                }
            } else {
                // Items exist, so any empty or error header currently laid out is removed.
                if (indexOfChild(this.emptyView) != -1) {
                    this.wrapperAdapter.removeHeader(this.emptyView);
                }
                if (indexOfChild(errorView) != -1) {
                    this.wrapperAdapter.removeHeader(this.errorView);
                }
            }
        } else {
            // Ending a load-more never touches the empty or error headers, even if the list is
            // still empty. The loading footer is dropped even when scrolled off screen.
            if (this.loadingView != null) {
                this.wrapperAdapter.removeFooter(this.loadingView);
            }
            // A failed page appends the load-error footer, which loadMore removes again when it is
            // clicked or the bottom is reached.
            if (!success && loadingErrorView != null && indexOfChild(loadingErrorView) == -1) {
                this.wrapperAdapter.addFooter(this.loadingErrorView);
            }
            // Cleared last, so a later loadMore starts a fresh request.
            this.loading = false;
        }
    }

    /**
     * Returns the wrapper, not the inner adapter; use getWrappedAdapter for inner counts and ids.
     */
    @Override
    public Adapter getAdapter() {
        return wrapperAdapter;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getErrorView() {
        return errorView;
    }

    public int getFooterCount() {
        if (wrapperAdapter == null) {
            throw new IllegalStateException("Adapter is null!");
        }
        return wrapperAdapter.getFooterCount();
    }

    public int getHeaderCount() {
        if (wrapperAdapter == null) {
            throw new IllegalStateException("Adapter is null!");
        }
        return wrapperAdapter.getHeaderCount();
    }

    public View getLoadingErrorView() {
        return loadingErrorView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * Needs setAdapter to have run first, since wrapperAdapter is dereferenced without a check.
     */
    public Adapter getWrappedAdapter() {
        return wrapperAdapter.getInnerAdapter();
    }

    public HeaderFooterAdapter getWrapperAdapter() {
        return wrapperAdapter;
    }

    /**
     * In the shown code this listener is only registered on the load-error footer, by
     * setLoadingErrorView.
     */
    @Override
    public void onClick(View view) {
        // user manually click to call loadMore()
        loadMore();
    }

    /**
     * Any adapter that is not already a HeaderFooterAdapter gets wrapped. If a wrapper already
     * existed, swapAdapter installs the new wrapper, which is stored before super.setAdapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // A HeaderFooterAdapter is kept as given, so any headers and footers it already holds stay
        // in place.
        if (adapter instanceof HeaderFooterAdapter) {
            if (wrapperAdapter != null) {
                swapAdapter(adapter, true);
                this.wrapperAdapter = (HeaderFooterAdapter) adapter;
            } else {
                this.wrapperAdapter = (HeaderFooterAdapter) adapter;
            }
        } else {
            if (wrapperAdapter != null) {
                swapAdapter(wrapperAdapter = new HeaderFooterAdapter<>(adapter), true);
            } else {
                wrapperAdapter = new HeaderFooterAdapter<>(adapter);
            }
        }
        super.setAdapter(this.wrapperAdapter);
    }

    /**
     * Inflating against this view gives the new view layout params from it without attaching it;
     * it is added later as a header.
     */
    public void setEmptyView(int layoutRes) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    /**
     * Only stores the view; unlike setErrorView it does not swap an empty header that is already
     * shown.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setErrorView(int layoutRes) {
        setErrorView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    public void setErrorView(View errorView) {
        // If the old error view is laid out as a header, the new one takes its place in the
        // wrapper.
        if (indexOfChild(this.errorView) != -1) {
            this.wrapperAdapter.replaceHeader(this.errorView, errorView);
        }
        this.errorView = errorView;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Each of the four views gets a default layout only if it is still null, so custom views
        // set before this call are kept.
        super.setLayoutManager(layout);

        if (emptyView == null) {
            setEmptyView(R.layout.empty_view);
        }
        if (errorView == null) {
            setErrorView(R.layout.empty_error);
        }
        if (loadingView == null) {
            setLoadingView(R.layout.footer_loading);
        }
        if (loadingErrorView == null) {
            setLoadingErrorView(R.layout.footer_load_error);
        }
    }

    public void setLoadingErrorView(int layoutRes) {
        setLoadingErrorView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    /**
     * A click on the load-error footer retries through onClick and loadMore.
     */
    public void setLoadingErrorView(View view) {
        this.loadingErrorView = view;
        if (this.loadingErrorView != null) {
            this.loadingErrorView.setOnClickListener(this);
        }
    }

    public void setLoadingView(int layoutRes) {
        this.loadingView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }


    /**
     * Setting the same listener again does nothing; a non-null listener adds the bottom-reached
     * detector and null removes it.
     */
    public void setOnLoadingMoreListener(OnLoadMoreListener listener) {
        if (this.loadMoreListener != listener) {
            this.loadMoreListener = listener;
            if (this.loadMoreListener != null) {
                addOnScrollListener(scrollListener);
            } else {
                removeOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * A long press from a nested view climbs parents until it finds the item view, the one whose
     * layout params are RecyclerView.LayoutParams, then stores its inner position and id in
     * menuInfo. Header rows give a negative position and return false, as does a view with no item
     * ancestor.
     */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        // Walk up to the item view to resolve its position in the wrapped adapter
        if (!(originalView.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            View child = null;
            try {
                // The cast fails when the parent is not a View, such as the window root; the
                // exception is logged, child stays null and the method returns false.
                child = (View) originalView.getParent();
            } catch (Exception e) {
                AppLog.warning("BPRecyclerView", e.getMessage());
            }
            while (child != null) {
                if (child.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                    // E.g. with 1 header, the item at wrapper position 4 becomes inner position 3.
                    int position = getChildAdapterPosition(child) - getHeaderCount();
                    if (position >= 0) {
                        // The header-adjusted position is an inner adapter position, so the id
                        // comes from the wrapped adapter.
                        long itemId = getWrappedAdapter().getItemId(position);
                        menuInfo = new ItemContextMenuInfo(position, itemId);
                        return super.showContextMenuForChild(originalView);
                    } else {
                        return false;
                    }
                }
                try {
                    child = (View) child.getParent();
                } catch (Exception e) {
                    AppLog.warning("BPRecyclerView", e.getMessage());
                }
            }
            return false;
        }
        int position = getChildAdapterPosition(originalView) - getHeaderCount();
        if (position >= 0) {
            long itemId = getWrappedAdapter().getItemId(position);
            menuInfo = new ItemContextMenuInfo(position, itemId);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }
}
