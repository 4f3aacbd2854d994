/*
 * Hosts the user-information screen. On creation it checks the application's login state and then
 * either adds a UserInfoFragment, tagged with its class simple name, or shows the login prompt.
 * The three listener callbacks are raised by the edit, info and mobile fragments. Each one looks
 * up the info fragment by that same tag and forwards the change to it, doing nothing when the
 * fragment isn't attached.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.UserRealInfoVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;

public class UserInfoActivity extends BaseAppCompatActivity implements
        UserInfoEditFragment.OnInfoUpdListener, UserInfoFragment.OnUserInfoUpdListener, ModMobileFragment.OnMobileUpdListener {
    /**
     * Passes the new real-name info to the shown info fragment. The lookup tag must match the one
     * used in onCreate's add, or the update is silently dropped.
     */
    @Override
    public void onRealInfoUpdated(UserRealInfoVO userRealInfoVO) {
        UserInfoFragment userInfoFragment = (UserInfoFragment) getFragmentManager().
                findFragmentByTag(UserInfoFragment.class.getSimpleName());
        if (userInfoFragment != null) {
            userInfoFragment.setRealInfo(userRealInfoVO);
        }
    }

    /**
     * Only logs the click; this method does nothing else for the views that call it.
     */
    public void clickHandler(View view) {
        AppLog.debug(logTag, "Clicked in clickhandler");
    }

    /**
     * After a save in the edit fragment, the info fragment reloads its data. A missing fragment,
     * as in the logged-out case, is skipped.
     */
    @Override
    public void onUserInfoSaved() {
        UserInfoFragment userInfoFragment = (UserInfoFragment) getFragmentManager().
                findFragmentByTag(UserInfoFragment.class.getSimpleName());
        if (userInfoFragment != null) {
            userInfoFragment.onUserInfoUpdated();
        }

    }

    /**
     * Follows the same refresh path as onUserInfoSaved, reached from the mobile-number fragment
     * instead.
     */
    @Override
    public void onMobileUpdated() {
        UserInfoFragment userInfoFragment = (UserInfoFragment) getFragmentManager().
                findFragmentByTag(UserInfoFragment.class.getSimpleName());
        if (userInfoFragment != null) {
            userInfoFragment.onUserInfoUpdated();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        // The layout's toolbar becomes the action bar so the up arrow can be shown on it.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // The info fragment is added only for a logged-in user with a known UserVO; otherwise the
        // login prompt is shown and the container stays empty. A re-created screen keeps the
        // fragments restored with it.
        boolean isLoggedIn = MaoMaoApplication.getInstance().isLoggedIn();
        UserVO userVO = MaoMaoApplication.getInstance().getUserVO();
        if (isLoggedIn && userVO != null) {
            if (savedInstanceState == null) {
                UserInfoFragment fragment = UserInfoFragment.newInstance();
                getFragmentManager().beginTransaction().add(R.id.user_info_container,
                        fragment, UserInfoFragment.class.getSimpleName()).commit();
            }
        } else {
            Utils.showLoginRequired(this);
        }
    }
}
