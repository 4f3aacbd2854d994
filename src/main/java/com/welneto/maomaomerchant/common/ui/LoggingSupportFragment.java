/*
 * Support-library Fragment that logs each lifecycle callback it overrides through AppLog.info when
 * Utils.isDebug() is true and Utils.getLogLevel() is at least 12. After logging, each callback
 * defers to the superclass. It keeps the hosting Activity in activity from attach to detach. As a
 * request-completion listener it dismisses the shared loading dialog once a request finishes. Its
 * behaviour mirrors LoggingFragment, but it uses android.support.v4.app.Fragment, so transitions
 * come through onCreateAnimation returning an Animation rather than an Animator.
 */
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

public class LoggingSupportFragment extends Fragment
        implements JsonResponseProcessor.OnRequestCompleteListener {

    /**
     * Computed once per instance from the runtime class, so a subclass's logs carry its own simple
     * name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Null before attach and after detach; onDetach() resets it.
     */
    protected Activity activity;

    /**
     * The support Fragment base returns no view here, so subclasses with a layout override this
     * and inflate it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreateView");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns the superclass result unchanged, so no transition animation is supplied unless a
     * subclass overrides this.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreateAnimation");
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onAttach(Activity activity) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach activity");
        }

        // The field is set after super.onAttach so the fragment is already attached when it is
        // stored.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach context");
        }

        super.onAttach(context);
        // Reads the host through getActivity() after super so the attach has completed.
        this.activity = getActivity();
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
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onCreate");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onViewCreated");
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Closes the loading dialog whatever the outcome; succeeded, result and errorInfo are not
     * inspected, so subclasses needing them should override and still call super.
     */
    @Override
    public void onRequestComplete(boolean succeeded, Object result, ErrorInfo errorInfo) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onRequestComplete");
        }

        Utils.dismissLoadingDialog();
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
    public void onDetach() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDetach");
        }

        super.onDetach();
        // Cleared only after super.onDetach returns, so subclass code running after detach must
        // treat activity as possibly null.
        activity = null;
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onActivityCreated");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDestroyView");
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onSaveInstanceState");
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * A plain setter, logged alongside lifecycle callbacks; when called from a factory before the
     * fragment is added, its line appears ahead of onAttach.
     */
    @Override
    public void setArguments(Bundle args) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "setArguments");
        }

        super.setArguments(args);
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
     * Only the callback name is logged; the new configuration is not.
     */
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
    public void onResume() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onResume");
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onPause");
        }

        super.onPause();
    }

    /**
     * Last override in the trace; after this only onDetach, which also clears activity.
     */
    @Override
    public void onDestroy() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDestroy");
        }

        super.onDestroy();
    }
}
