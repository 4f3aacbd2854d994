/*
 * Turns RecyclerView scroll callbacks into up, down and bottom-reached events for subclasses that
 * override the empty hooks. onScrolled reports direction from each callback's vertical delta and
 * identifies the layout manager once. For linear layouts it measures on screen whether the last
 * item ends exactly at the view's bottom edge, counting the item's decoration, its margin and the
 * view's bottom padding. The result is stored and read by onScrollStateChanged, which calls
 * onBottomReached only when scrolling becomes idle.
 */
package com.welneto.maomaomerchant.common.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public abstract class RecyclerScrollDetector extends RecyclerView.OnScrollListener{

    /**
     * Private tags for the cached layout manager kind; their values only need to differ from each
     * other and from -1.
     */
    private static final int LAYOUT_MANAGER_LINEAR = 601;
    private static final int LAYOUT_MANAGER_GRID = 602;
    private static final int LAYOUT_MANAGER_STAGGERED_GRID = 603;

    private boolean scrolledToBottom = false;
    private int threshold = 10;
    /**
     * -1 means not yet identified; it is set on the first onScrolled call with items and kept for
     * the life of the listener, so a layout manager swapped in later is not re-checked.
     */
    private int layoutManagerType = -1;

    public void onBottomReached(View view){
    }

    public void onScrollUp(View view){
    }

    public void onScrollDown(View view){
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState){
        super.onScrollStateChanged(recyclerView, newState);
        // Requiring the idle state delays the callback until a drag or fling that reached the
        // bottom has stopped.
        if(scrolledToBottom && newState == RecyclerView.SCROLL_STATE_IDLE){
            onBottomReached(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy){
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // An empty adapter returns before any direction or bottom check, so scrolledToBottom keeps
        // its previous value.
        if(layoutManager.getItemCount() == 0){
            return;
        }

        // dy is the change for this callback only: with threshold 10, dy 12 reports down, dy -10
        // reports up, and anything from -9 to 9 reports nothing.
        if(dy >= threshold){
            // scrolled down
            onScrollDown(recyclerView);
        }else if(dy <= threshold * -1){
            // scrolled up
            onScrollUp(recyclerView);
        }

        if(layoutManagerType == -1){
            // GridLayoutManager is tested first because it extends LinearLayoutManager and would
            // otherwise be classified as linear.
            if(layoutManager instanceof GridLayoutManager){
                layoutManagerType = LAYOUT_MANAGER_GRID;
            }else if(layoutManager instanceof LinearLayoutManager){
                layoutManagerType = LAYOUT_MANAGER_LINEAR;
            }else if(layoutManager instanceof StaggeredGridLayoutManager){
                layoutManagerType = LAYOUT_MANAGER_STAGGERED_GRID;
            }else{
                // Any other layout manager throws on its first scroll with items.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch(layoutManagerType){
            case LAYOUT_MANAGER_GRID:
            case LAYOUT_MANAGER_STAGGERED_GRID:
                break;
            case LAYOUT_MANAGER_LINEAR:
                // Position of the last item at least partly shown; the bottom test requires it to
                // be the adapter's last index.
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Sentinels start unequal so the bottom test cannot pass on values that were never
                // measured.
                int lastChildY = -100;
                int recyclerViewY = -200;
                int itemBottomMargin = 0;
                int itemDecorBottom = 0;
                int paddingBottom = 0;

                int[] recyclerViewCoords = new int[2];
                int[] lastChildCoords = new int[2];

                // find view for position
                View lastChild = layoutManager.findViewByPosition(lastVisibleItemPosition);

                recyclerView.getLocationOnScreen(recyclerViewCoords);
                if(lastChild != null){
                    lastChild.getLocationOnScreen(lastChildCoords);
                    lastChildY = lastChildCoords[1] + lastChild.getHeight();
                }

                recyclerViewY = recyclerViewCoords[1] + recyclerView.getHeight();

                paddingBottom = recyclerView.getPaddingBottom();

                if(lastChild != null){
                    // Example: a view at screen y 100 with height 900 gives recyclerViewY 1000. A
                    // last child ending at 980 with decoration 4, margin 8 and padding 8 totals
                    // 1000, so it is at the bottom; being one pixel off leaves the flag false.
                    itemDecorBottom = layoutManager.getBottomDecorationHeight(lastChild);
                    ViewGroup.LayoutParams layoutParameters = lastChild.getLayoutParams();
                    if(layoutParameters != null){
                        if(layoutParameters instanceof ViewGroup.MarginLayoutParams){
                            itemBottomMargin = ((ViewGroup.MarginLayoutParams) layoutParameters).bottomMargin;
                        }
                    }
                }

                // at the bottom when the last item is visible and its bottom edge meets the view's bottom edge
                scrolledToBottom =
                        (lastChild != null && lastVisibleItemPosition == layoutManager.getItemCount() - 1) &&
                                ((lastChildY + itemDecorBottom
                                        + itemBottomMargin
                                        + paddingBottom) == recyclerViewY);
                if(Utils.isDebug() && Utils.getLogLevel() >= 14){
                    AppLog.verbose("RecyclerViewScrollDetector", "itemDecorBottom: " + itemDecorBottom);
                    AppLog.verbose("RecyclerViewScrollDetector", "lastChildY: " + lastChildY);
                    AppLog.verbose("RecyclerViewScrollDetector", "recyclerViewY: " + recyclerViewY);
                    AppLog.verbose("RecyclerViewScrollDetector", "itemBottomMargin: " + itemBottomMargin);
                    AppLog.verbose("RecyclerViewScrollDetector", "scrolledToBottom: " + scrolledToBottom);
                }
                break;
            default:
                throw new RuntimeException("Invalid layoutManagerType");
        }
    }
}
