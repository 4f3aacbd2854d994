package com.welneto.maomaomerchant.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

/**
 * Support-library dialog fragment that logs lifecycle callbacks at debug level when debugging with
 * log level at least 12, and tracks the host activity between attach and detach.
 */
public class LoggingDialogFragment2 extends DialogFragment {

    protected final String tag = getClass().getSimpleName();

    /**
     * Non-null only between attach and detach; b() sets it back to null.
     */
    protected Activity activity;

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
        this.activity = h();
    }

    /**
     * Does not log, unlike the other overrides, and only forwards to super.
     */
    @Override
    public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);
    }

    @Override
    public void b() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDetach");
        }

        super.b();
        // Cleared after super so nothing keeps the old activity once the fragment is detached.
        activity = null;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onCreateDialog");
        }

        return super.c(savedInstanceState);
    }

    @Override
    public void c() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onStart");
        }

        super.c();
    }

    @Override
    public void d() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onStop");
        }

        super.d();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onActivityCreated");
        }

        super.d(savedInstanceState);
    }

    @Override
    public void e() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDestroyView");
        }

        super.e();
    }

    @Override
    public void e(Bundle outState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onSaveInstanceState");
        }

        super.e(outState);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onCancel");
        }

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDismiss");
        }

        super.onDismiss(dialog);
    }

}
