/*
 * A ViewPager that can be locked so it neither intercepts nor handles touches, turning page swipes
 * off while child views still get events. When unlocked, an IllegalArgumentException from
 * super.onInterceptTouchEvent is caught and counted as not intercepting, and it is logged only
 * when Utils.isDebug() is true and the log level is at least 13.
 */
package com.welneto.maomaomerchant.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public class HackyViewPager extends ViewPager {

    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if (!this.locked) {
            try {
                intercept = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                    AppLog.error(this.getClass().getSimpleName(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !this.locked && super.onTouchEvent(event);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
