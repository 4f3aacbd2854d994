/*
 * Builds toasts that use a custom layout. Toast.makeText creates the toast, then its view is
 * replaced by an inflated layout whose message view shows the same text. The resource overload
 * resolves the string first and throws if the id is unknown.
 */
package com.welneto.maomaomerchant.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.view.BPTextView;

public class ToastHelper {

    public static Toast makeToast(Context context, int resId, int duration)
                            throws Resources.NotFoundException{
        return makeToast(context, context.getResources().getText(resId), duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration){
        Toast toast = Toast.makeText(context, text, duration);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.bp_toast_layout, null);
        BPTextView message = (BPTextView) layout.findViewById(R.id.toast_message);
        message.setText(text);
        // The caller still has to call show() on the returned toast.
        toast.setView(layout);

        return toast;
    }
}
