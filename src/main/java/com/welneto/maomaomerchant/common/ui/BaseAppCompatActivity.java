package com.welneto.maomaomerchant.common.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.util.Utils;

/**
 * Base of the app's screens: a log tag, the toolbar as action bar, Up that finishes, and the
 * shared loading dialog dismissed when a request completes.
 */
public class BaseAppCompatActivity extends AppCompatActivity
        implements JsonResponseProcessor.OnRequestCompleteListener {

    protected final String logTag = getClass().getSimpleName();

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * The screens that must not be left by a swipe from the edge turn it off; the app has no such
     * gesture, so there is nothing to turn.
     */
    protected void setSwipeBackEnabled(boolean enabled) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestComplete(boolean succeeded, Object result, ErrorInfo errorInfo) {
        Utils.dismissLoadingDialog();
    }
}
