/*
 * Measures a GridView so that, when its layout height is wrap_content, it is offered a very large
 * AT_MOST height and reports the height of all its rows instead of scrolling; any other height
 * spec passes through unchanged.
 */
package com.welneto.maomaomerchant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class BPGridView extends GridView {
    public BPGridView(Context context) {
        super(context);
    }

    public BPGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int expandSpec = heightMeasureSpec;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Integer.MAX_VALUE >> 2 is 536870911, which fits in the size bits a MeasureSpec keeps
        // beside its two mode bits.
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Let the grid grow to show all rows when wrapping its content
            expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
