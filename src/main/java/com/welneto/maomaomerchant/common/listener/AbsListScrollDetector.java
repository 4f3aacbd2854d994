/*
 * Turns AbsListView scroll callbacks into up, down and bottom-reached events for subclasses that
 * override the empty hooks. onScroll compares the first visible position with the one saved on the
 * previous call. While that position stays the same, it compares the pixel top of the first child
 * instead. It then measures on screen whether the last item's bottom edge meets the list's bottom
 * edge. That result is kept in a field and read by onScrollStateChanged, which fires
 * onBottomReached only once scrolling goes idle.
 */
package com.welneto.maomaomerchant.common.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public abstract class AbsListScrollDetector implements
        AbsListView.OnScrollListener{

    private boolean scrolledToBottom = false;
    /**
     * Captured from the first non-null view passed to onScroll and never replaced afterwards;
     * getFirstChildTop reads it.
     */
    private AbsListView listView;
    private int lastScrollY;
    /**
     * Minimum change in pixels of the first child's top, between two consecutive onScroll calls,
     * that counts as a scroll.
     */
    private int threshold = 10;
    private int lastFirstVisibleItem;

    /**
     * Returns 0 before any list has been captured or when the list has no children.
     */
    private int getFirstChildTop(){
        int top = 0;
        if(listView != null){
            if(listView.getChildAt(0) != null){
                top = listView.getChildAt(0).getTop();
            }
        }
        return top;
    }

    private boolean isSameFirstItem(int firstVisibleItem){
        return firstVisibleItem == lastFirstVisibleItem;
    }

    public void onScrollUp(View view){
    }

    public void onScrollDown(View view){
    }

    public void onBottomReached(View view){
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount){

        if(Utils.isDebug() && Utils.getLogLevel() >= 14){
            AppLog.debug("AbsListViewScrollDetector", "scrolling ");
        }
        if(listView == null && view != null){
            listView = view;
        }

        if(totalItemCount == 0){
            return;
        }

        // Example: with the same first item and lastScrollY 0, a new top of -15 differs by 15 > 10
        // and 0 > -15, so the content moved up and onScrollDown fires. A top of -5 fires nothing,
        // yet lastScrollY still becomes -5, so the threshold applies per call and does not
        // accumulate.
        if(isSameFirstItem(firstVisibleItem)){
            int newScrollY = getFirstChildTop();
            boolean isSignificantDelta = Math.abs(lastScrollY - newScrollY)
                    > threshold;

            if(isSignificantDelta){
                if(lastScrollY > newScrollY){
                    onScrollDown(view);
                }else{
                    onScrollUp(view);
                }
            }

            lastScrollY = newScrollY;
        }else{
            // When the first visible position changes, the pixel threshold is skipped: a higher
            // index means the list advanced, which is reported as scrolling down.
            if(firstVisibleItem > lastFirstVisibleItem){
                onScrollDown(view);
            }else{
                onScrollUp(view);
            }

            // Resets the baseline to the new first child, so the next call compares within that
            // item.
            lastScrollY = getFirstChildTop();
            lastFirstVisibleItem = firstVisibleItem;
        }

        // Sentinels that stay unequal after adding zero margin and padding (-100 vs -200), so the
        // bottom test fails when nothing was measured.
        int lastChildY = -100;
        int listViewY = -200;
        int paddingBottom = 0;
        int itemBottomMargin = 0;

        // A list with items but no laid-out children yet has no last child to measure.
        if(view != null && view.getChildCount() > 0){
            int[] listViewCoords = new int[2];
            int[] lastChildCoords = new int[2];
            View lastChild = view.getChildAt(view.getChildCount() - 1);
            view.getLocationOnScreen(listViewCoords);
            lastChild.getLocationOnScreen(lastChildCoords);
            // Example: a list at screen y 200 with height 800 gives listViewY 1000. A last child
            // at y 900 with height 84, bottom margin 8 and list padding 8 sums to 1000, which
            // counts as the bottom.
            lastChildY = lastChildCoords[1] + lastChild.getHeight();
            listViewY = listViewCoords[1] + view.getHeight();
            ViewGroup.LayoutParams layoutParameters = lastChild.getLayoutParams();
            if(layoutParameters != null){
                if(layoutParameters instanceof ViewGroup.MarginLayoutParams){
                    itemBottomMargin = ((ViewGroup.MarginLayoutParams) layoutParameters).bottomMargin;
                }
            }
            paddingBottom = view.getPaddingBottom();
        }

        // at the bottom when the last item is visible and its bottom edge meets the list's bottom edge
        scrolledToBottom = (view != null &&
                view.getLastVisiblePosition() == (totalItemCount - 1)) &&
                (lastChildY + itemBottomMargin + paddingBottom) == listViewY;
        if(Utils.isDebug() && Utils.getLogLevel() >= 14){
            AppLog.verbose("AbsListViewScrollDetector", "lastChildY: " + lastChildY);
            AppLog.verbose("AbsListViewScrollDetector", "listViewY: " + listViewY);
            AppLog.verbose("AbsListViewScrollDetector", "itemBottomMargin: " + itemBottomMargin);
            AppLog.verbose("AbsListViewScrollDetector", "scrolledToBottom: " + scrolledToBottom);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
        if(Utils.isDebug() && Utils.getLogLevel() >= 14){
            AppLog.debug("AbsListViewScrollDetector", "scrolledToBottom: " + scrolledToBottom);
            AppLog.debug("AbsListViewScrollDetector", "scrollState: " + scrollState);
        }
        // Because it fires only on idle, a fling that reaches the bottom reports once it stops; it
        // fires again on each later idle while the flag stays true.
        if(scrolledToBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            onBottomReached(view);
        }
    }
}
