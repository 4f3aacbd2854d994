package com.welneto.maomaomerchant.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

/**
 * Support-library counterpart of LoggingFragment: logs each lifecycle callback when debugging with
 * log level at least 12, keeps the host activity between attach and detach, and dismisses the
 * loading dialog when a request completes.
 */
public class LoggingSupportFragment extends Fragment
        implements JsonResponseProcessor.OnRequestCompleteListener {

    protected final String tag = getClass().getSimpleName();

    /**
     * Null before attach and after detach; b() resets it.
     */
    protected Activity activity;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreateView");
        }

        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public Animation a(int transit, boolean enter, int nextAnim) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreateAnimation");
        }

        return super.a(transit, enter, nextAnim);
    }

    @Override
    public void a(Activity activity) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach activity");
        }

        super.a(activity);
        this.activity = activity;
    }

    @Override
    public void a(Context context) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach context");
        }

        super.a(context);
        // Where both attach variants are called, this assigns the same host activity again.
        this.activity = h();
    }

    @Override
    public void a(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onInflate");
        }

        super.a(context, attrs, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreate");
        }

        super.a(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onViewCreated");
        }

        super.a(view, savedInstanceState);
    }

    @Override
    public void onRequestComplete(boolean succeeded, Object result, ErrorInfo errorInfo) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onRequestComplete");
        }

        // Dismissal does not depend on succeeded, so a failed request also clears the dialog.
        Utils.dismissLoadingDialog();
    }

    @Override
    public boolean a(MenuItem item) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onOptionsItemSelected");
        }

        return super.a(item);
    }


    @Override
    public void b() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDetach");
        }

        super.b();
        // Cleared after super so a detached fragment keeps no reference to the activity.
        activity = null;
    }

    @Override
    public void c() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onStart");
        }

        super.c();

    }

    @Override
    public void d() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onStop");
        }

        super.d();

    }

    @Override
    public void d(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onActivityCreated");
        }

        super.d(savedInstanceState);
    }

    @Override
    public void e() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDestroyView");
        }

        super.e();
    }

    @Override
    public void e(Bundle outState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onSaveInstanceState");
        }

        super.e(outState);
    }

    @Override
    public void g(Bundle args) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "setArguments");
        }

        super.g(args);
    }

    @Override
    public void h(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onViewStateRestored");
        }

        super.h(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onConfigurationChanged");
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onLowMemory");
        }

        super.onLowMemory();
    }

    @Override
    public void q() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onResume");
        }

        super.q();
    }

    @Override
    public void r() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onPause");
        }

        super.r();
    }

    @Override
    public void s() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDestroy");
        }

        super.s();
    }
}
