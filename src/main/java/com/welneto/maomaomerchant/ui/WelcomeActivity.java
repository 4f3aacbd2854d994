package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;

/**
 * First-start page: its start button goes on where the splash screen would have gone, Login when
 * logged out, else Main.
 */
public class WelcomeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setSwipeBackEnabled(false);
        findViewById(R.id.btn_welcome_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, MaoMaoApplication.getInstance().isLoggedIn()
                ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
