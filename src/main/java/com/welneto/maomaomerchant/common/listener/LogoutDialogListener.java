/*
 * Handles the logout confirmation dialog: on the positive button it marks the application as
 * logged out, opens the login screen and finishes the hosting activity, and any other button does
 * nothing here.
 */
package com.welneto.maomaomerchant.common.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.ui.LoginActivity;

public class LogoutDialogListener implements DialogInterface.OnClickListener{

    private Activity activity;

    public LogoutDialogListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        if(which == DialogInterface.BUTTON_POSITIVE){
            Intent intent = new Intent(activity, LoginActivity.class);
            MaoMaoApplication.getInstance().setLoggedIn(false);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
