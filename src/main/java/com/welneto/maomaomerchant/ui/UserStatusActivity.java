/*
 * Fetches the user's real-name verification state and shows it as a status text plus an auth
 * button that is hidden once the state is verified or pending. loadStatus posts the request, and
 * its processor reports back through onRequestComplete, which picks the string and the button
 * visibility. Tapping the button opens UserAuthActivity under request code 1, and an OK result for
 * that code loads the status again. onCreate must bind both views before the first loadStatus,
 * because the callback writes to them.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.model.UserRealInfoVO;
import com.welneto.maomaomerchant.util.Utils;

/**
 * Shows the user's real-name verification status and, when not verified, opens UserAuthActivity;
 * the status is loaded again when that screen returns a result.
 */
public class UserStatusActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView statusView;
    private View authButton;

    /**
     * Posts to the real-info route. The processor parses the reply as a UserRealInfoVO and,
     * because this activity is its complete listener, hands it to onRequestComplete.
     */
    private void loadStatus() {
        JsonResponseProcessor processor = new JsonResponseProcessor(this, UserRealInfoVO.class);
        processor.setCompleteListener(this);
        MaoMaoApplication.addToRequestQueue(new MultipartRequest(MultipartRequest.Method.POST,
                "https://shop.example/app/rest/user/getRealInfo", processor, processor));
    }

    @Override
    public void onRequestComplete(boolean success, Object object, ErrorInfo errorInfo) {
        // The base class handles the result first. Only a successful reply goes on to update the
        // views.
        super.onRequestComplete(success, object, errorInfo);
        if (!success) {
            return;
        }
        // A reply that is not a UserRealInfoVO counts as null, which is the same as no submission.
        String verified = object instanceof UserRealInfoVO ? ((UserRealInfoVO) object).getVerified() : null;
        // Maps the state to text: null means not submitted, "true" means verified, "verifying"
        // means in review, and any other string, for example "false", means not verified.
        statusView.setText(verified == null ? R.string.user_status_not_submit
                : "true".equals(verified) ? R.string.user_status_verified_true
                : "verifying".equals(verified) ? R.string.user_status_verified_verifying
                : R.string.user_status_verified_false);
        // The button stays visible only for the not-submitted and not-verified cases.
        authButton.setVisibility("true".equals(verified) || "verifying".equals(verified) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(new Intent(this, UserAuthActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code or result is passed to the base class.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadStatus();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        statusView = (TextView) findViewById(R.id.txtview_user_status);
        authButton = findViewById(R.id.btn_user_auth);
        authButton.setOnClickListener(this);

        // The status is fetched only when the login flag is set and a user object exists.
        // Otherwise the login-required prompt is shown.
        if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
            loadStatus();
        } else {
            Utils.showLoginRequired(this);
        }
    }
}
