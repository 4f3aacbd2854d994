/*
 * Builds a LoadingDialog, applies title, message, indeterminate mode, cancelability and an
 * optional cancel listener, then shows it and returns it so the caller can dismiss it later. The
 * five-argument show delegates to the six-argument one.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context){
        super(context);
    }

    public static LoadingDialog show(Context context,
                                     CharSequence title,
                                     CharSequence message,
                                     boolean indeterminate,
                                     boolean cancelable){
        // Passes null, so no cancel callback is registered.
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static LoadingDialog show(Context context,
                                     CharSequence title,
                                     CharSequence message,
                                     boolean indeterminate,
                                     boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener){
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // All settings are applied before show(), so the dialog first appears already configured.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }
}
