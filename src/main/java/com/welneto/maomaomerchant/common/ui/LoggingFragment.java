/*
 * Wraps each platform Fragment lifecycle callback it overrides with an AppLog.info line and then
 * delegates to the superclass, so behaviour matches plain Fragment apart from logging. A line is
 * written only when Utils.isDebug() is true and Utils.getLogLevel() is at least 12. The class also
 * keeps the hosting Activity in a field from attach to detach. As a request-completion listener it
 * closes the shared loading dialog. Subclasses that override these methods need to call super to
 * keep both the log trail and the activity bookkeeping.
 */
package com.welneto.maomaomerchant.common.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public class LoggingFragment extends Fragment
        implements JsonResponseProcessor.OnRequestCompleteListener {

    /**
     * getClass() resolves to the concrete subclass at construction, so log lines carry the
     * subclass name, not LoggingFragment.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Assigned by whichever onAttach overload runs and reset in onDetach, so it is null before
     * attach and after detach.
     */
    protected Activity activity;

    /**
     * Dismisses the loading dialog on every completion, whether succeeded is true or false; result
     * and errorInfo go unused here, so a subclass reading them should override and call super to
     * keep the dismissal.
     */
    @Override
    public void onRequestComplete(boolean succeeded, Object result, ErrorInfo errorInfo) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onRequestComplete");
        }

        Utils.dismissLoadingDialog();
    }


    /**
     * Like every override here, the log check runs before delegating, so the entry line is written
     * even if the superclass call then throws.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onActivityCreated");
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Deprecated Activity overload; together with the Context overload it ensures the field is
     * filled whichever form the framework delivers.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach activity");
        }

        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * getActivity() is read only after super.onAttach has attached the fragment to its host.
     */
    @Override
    public void onAttach(Context context) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach context");
        }

        super.onAttach(context);
        this.activity = getActivity();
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
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreate");
        }

        super.onCreate(savedInstanceState);

    }

    /**
     * Returns the superclass value unchanged, so any custom transition must come from a subclass
     * override.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreateAnimator");
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Returns whatever the base Fragment gives, which is no view, so subclasses with a layout must
     * override and inflate it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreateView");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDestroy");
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDestroyView");
        }

        super.onDestroyView();
    }

    /**
     * The field is cleared only after super.onDetach finishes, and stays null until the next
     * attach.
     */
    @Override
    public void onDetach() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDetach");
        }

        super.onDetach();
        activity = null;
    }


    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onInflate");
        }

        super.onInflate(context, attrs, savedInstanceState);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onOptionsItemSelected");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onPause");
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onResume");
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onSaveInstanceState");
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onStart");
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onStop");
        }

        super.onStop();
    }

    /**
     * Only the callback name is logged; the trim level itself is passed through unrecorded.
     */
    @Override
    public void onTrimMemory(int level) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onTrimMemory");
        }

        super.onTrimMemory(level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onViewCreated");
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onViewStateRestored");
        }

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Logged like the lifecycle callbacks even though it is a setter that client code calls
     * directly, usually before attach.
     */
    @Override
    public void setArguments(Bundle args) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "setArguments");
        }

        super.setArguments(args);
    }
}
