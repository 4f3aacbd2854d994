/*
 * Wraps DialogFragment lifecycle callbacks so that each one, except onCreate, writes a log line
 * when the app is in debug mode at log level 12 or higher, then delegates to the framework
 * unchanged. Both attach overloads also record the host activity in a protected field that
 * subclasses can use. Subclasses inherit the logging by extending this class and calling super in
 * their own overrides.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public class LoggingDialogFragment extends DialogFragment{

    /**
     * Holds the runtime class's simple name, so a subclass's log lines carry the subclass name
     * rather than this class's.
     */
    protected final String tag = getClass().getSimpleName();
    protected Activity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both conditions are checked before the message is built, so non-debug builds skip
        // logging entirely. This class uses level 12, while subclasses log their extra detail at
        // 13.
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach activity");
        }
        super.onAttach(activity);
        // Stored after super, so the field is set once the framework has attached the fragment.
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach context");
        }
        super.onAttach(context);
        // getActivity() is read after super.onAttach so that it returns the newly attached host.
        this.activity = getActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onCancel");
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Delegates without logging, unlike the other callbacks.
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onCreateDialog");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDestroyView");
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onDetach");
        }
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDismiss");
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onStart");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onStop");
        }
        super.onStop();
    }
}
