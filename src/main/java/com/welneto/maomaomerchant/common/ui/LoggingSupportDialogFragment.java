/*
 * Support-library DialogFragment that logs its lifecycle and dialog callbacks when Utils.isDebug()
 * is true and Utils.getLogLevel() is at least 12, then delegates to the superclass. The two
 * onAttach overloads log through AppLog.info, the other callbacks through AppLog.debug. onCreate
 * logs nothing. Both attach overloads store the host in activity, and onDetach clears it.
 * Subclasses build on this to get a trace of dialog show, cancel and dismiss without extra code.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public class LoggingSupportDialogFragment extends DialogFragment {

    /**
     * Taken from the runtime class, so log lines name the concrete subclass.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Non-null only between attach and detach; onDetach() sets it back to null.
     */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.info(tag, "onAttach activity");
        }

        // The field is assigned after super so the superclass has finished attaching first.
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
        this.activity = getActivity();
    }

    /**
     * Only delegates and writes no log line, so the trace goes from attach to later callbacks with
     * no onCreate entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDetach");
        }

        super.onDetach();
        activity = null;
    }

    /**
     * SupportDatePickerFragment overrides this without calling super, so for that subclass no
     * onCreateDialog line is ever logged.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onCreateDialog");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onStart");
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onStop");
        }

        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onActivityCreated");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDestroyView");
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onSaveInstanceState");
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * DialogFragment also receives onDismiss when its dialog is cancelled, so a cancel normally
     * shows both lines.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onCancel");
        }

        super.onCancel(dialog);
    }

    /**
     * Runs for both explicit dismissal and cancellation.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (Utils.isDebug()
                && Utils.getLogLevel() >= 12) {
            AppLog.debug(tag, "onDismiss");
        }

        super.onDismiss(dialog);
    }

}
