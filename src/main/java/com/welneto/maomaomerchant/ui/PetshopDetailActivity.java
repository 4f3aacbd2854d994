package com.welneto.maomaomerchant.ui;

import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;

public class PetshopDetailActivity extends BaseAppCompatActivity {
}
