/*
 * Shows one service order passed in through the intent and lets the merchant confirm or cancel it.
 * onCreate reads the order and fills the views. The confirm button posts at once, while cancel
 * first collects a reason in a ValidatedTextDialog whose text arrives in onTextSubmitted. Each
 * action stores its code in pendingAction before queueing the POST, and onRequestComplete reads
 * that code to return a confirmed or cancelled flag to the caller and close the screen.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.common.ui.ValidatedTextDialog;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.PetShopSerVO;
import com.welneto.maomaomerchant.model.PetVO;
import com.welneto.maomaomerchant.model.ServiceOrderVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class SvcOrderDetailActivity extends BaseAppCompatActivity
    implements View.OnClickListener, ValidatedTextDialog.ValidatedTextListener {

  private ServiceOrderVO serviceOrder;
  /**
   * 405 after a confirm request, 410 after a cancel request. Only one action is tracked, so the
   * last request sent decides what a success reports.
   */
  private int pendingAction;

  /**
   * Requires serviceOrder and its base order to be non-null; onCreate calls this only after the
   * null check on the order.
   */
  private void populateViews() {
    findViewById(R.id.btn_confirm).setOnClickListener(this);
    findViewById(R.id.btn_cancel).setOnClickListener(this);

    // order status
    String orderStatus = serviceOrder.getBaseorder().getOrderStatus();
    TextView orderStatusText = (TextView) findViewById(R.id.order_status);
    // A status outside these six leaves the status text unchanged.
    if ("draft".equals(orderStatus)) {
      orderStatusText.setText(getString(R.string.order_status_text,
          getString(R.string.order_status_draft)));
    } else if ("submitted".equals(orderStatus)) {
      orderStatusText.setText(getString(R.string.order_status_text,
          getString(R.string.order_status_submitted)));
    } else if ("confirmed".equals(orderStatus)) {
      orderStatusText.setText(getString(R.string.order_status_text,
          getString(R.string.order_status_confirmed)));
    } else if ("completed".equals(orderStatus)) {
      orderStatusText.setText(getString(R.string.order_status_text,
          getString(R.string.order_status_completed)));
    } else if ("cancelled".equals(orderStatus)) {
      orderStatusText.setText(getString(R.string.order_status_text,
          getString(R.string.order_status_cancelled)));
    } else if ("timeout".equals(orderStatus)) {
      orderStatusText.setText(getString(R.string.order_status_text,
          getString(R.string.order_status_timeout)));
    }
    // The reason row is shown only for cancelled orders; for every other status the whole
    // container is hidden.
    if ("cancelled".equals(orderStatus)) {
      TextView orderStatusReason = (TextView) findViewById(R.id.order_status_reason);
      orderStatusReason.setText(serviceOrder.getBaseorder().getStatusReason());
    } else {
      View statusContainer = findViewById(R.id.status_container);
      statusContainer.setVisibility(View.GONE);
    }
    // Cancelled, completed, timed-out and draft orders get no action bar. Confirmed orders keep
    // Cancel but cannot be confirmed again, and submitted orders keep both buttons.
    if ("cancelled".equals(orderStatus) || "completed".equals(orderStatus)
        || "timeout".equals(orderStatus) || "draft".equals(orderStatus)) {
      findViewById(R.id.order_action_bar).setVisibility(View.GONE);
    } else if ("confirmed".equals(orderStatus)) {
      findViewById(R.id.btn_confirm).setEnabled(false);
    }

    TextView orderNum = (TextView) findViewById(R.id.order_num);
    orderNum.setText(serviceOrder.getBaseorder().getOrderNumber());

    PetVO petVO = serviceOrder.getPet();
    if (petVO != null) {
      // pet info
      TextView petInfo = (TextView) findViewById(R.id.pet_info);
      // Requires the pet's breed to be set whenever a pet is present.
      petInfo.setText(getString(R.string.pet_info, petVO.getNickname(), petVO.getBreed().getDesc()));

      // avatar
      ImageView avatar = (ImageView) findViewById(R.id.imgview_pet_img);
      ImageInfoVO imgInfoVO = petVO.getAvatar();
      // Pets without an avatar show the bundled default drawable; otherwise the avatar uri goes
      // through Utils.toFullUrl before the image loader fetches it.
      String url = imgInfoVO == null
          ? Utils.drawableUri(R.drawable.img_avatar_male_default)
          : Utils.toFullUrl(imgInfoVO.getUri());
      ImageLoader.getInstance().displayImage(url, avatar);
    }

    PetShopSerVO serService = serviceOrder.getPsService();
    if (serService != null) {
      // service category
      TextView serviceCategory = (TextView) findViewById(R.id.service_category);
      serviceCategory.setText(serService.getServiceDesc());
    }

    // customer tel
    TextView customerTel = (TextView) findViewById(R.id.customer_tel);
    customerTel.setText(serviceOrder.getBaseorder().getMobile());

    // start date
    TextView startDate = (TextView) findViewById(R.id.arrival_time);
    // The stored start date must match yyyyMMdd HH:mm:ss.SSS. It is shown without year or seconds,
    // with the month lacking a leading zero while day, hour and minute keep two digits.
    startDate.setText(DateUtil.formatDate(
        DateUtil.parseDate(serviceOrder.getBaseorder().getStartDate(), "yyyyMMdd HH:mm:ss.SSS"),
        "M-dd HH:mm"));

    // price
    TextView priceText = (TextView) findViewById(R.id.total_price);
    // Without a service the price keeps the text from the layout.
    if (serService != null) {
      priceText.setText(serService.getServicePrice());
    }

    // remarks
    TextView remarks = (TextView) findViewById(R.id.customer_remarks);
    remarks.setText(serviceOrder.getBaseorder().getRemarks());
  }

  @Override
  public void onTextSubmitted(String text) {
    // Sends the base order id with the reason the dialog accepted, which onClick limits with a
    // min_len of 5 and a max_len of 100.
    final Map<String, String> params = new HashMap<>();
    params.put("baseOrderId", serviceOrder.getBaseorder().getId());
    params.put("reason", text);

    JsonResponseProcessor listener =
        new JsonResponseProcessor(this, -1, R.string.toast_order_cancel_failed);
    listener.setCompleteListener(this);
    MultipartRequest request =
        new MultipartRequest(Request.Method.POST, "https://www.shop-backend.example/app/rest/order/cancelOrder",
            listener, listener, params);
    // Set before queueing so the completion callback knows which action the response belongs to.
    pendingAction = 410;
    MaoMaoApplication.addToRequestQueue(request);
  }

  @Override
  public void onRequestComplete(boolean success, Object result, ErrorInfo errorInfo) {
    super.onRequestComplete(success, result, errorInfo);
    // Only a success is handled here: it returns RESULT_OK with the matching extra set to the
    // string "true" and closes the screen.
    if (success) {
      Intent intent = new Intent();
      switch (pendingAction) {
        case 405:
          intent.putExtra("com.welneto.maomaomerchant.extra_order_action_confirmed", "true");
          setResult(Activity.RESULT_OK, intent);
          finish();
          break;

        case 410:
          intent.putExtra("com.welneto.maomaomerchant.extra_order_action_cancelled", "true");
          setResult(Activity.RESULT_OK, intent);
          finish();
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_confirm: {
        final Map<String, String> params = new HashMap<>();
        params.put("baseOrderId", serviceOrder.getBaseorder().getId());

        JsonResponseProcessor listener =
            new JsonResponseProcessor(this, -1, R.string.toast_order_confirm_failed);
        listener.setCompleteListener(this);
        MultipartRequest request =
            new MultipartRequest(Request.Method.POST, "https://www.shop-backend.example/app/rest/order/confirmOrder",
                listener, listener, params);
        // Marks the pending request as a confirmation so that onRequestComplete returns the
        // confirmed extra.
        pendingAction = 405;
        MaoMaoApplication.addToRequestQueue(request);
        break;

      }

      case R.id.btn_cancel: {
        ValidatedTextDialog dialog = new ValidatedTextDialog();
        Bundle args = new Bundle();
        String title = getString(R.string.title_cancel_reason);
        args.putString("title", title);
        args.putInt("max_len", 100);
        args.putInt("min_len", 5);
        dialog.setArguments(args);
        dialog.setListener(this);
        // The dialog is added by a fragment transaction with the title as its tag, and reports
        // back through setListener to onTextSubmitted.
        getSupportFragmentManager().beginTransaction().add(dialog, title).commit();
        break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_svc_order_detail);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // A missing extra shows a data error and closes the screen before any view is filled.
    serviceOrder = (ServiceOrderVO) getIntent().getSerializableExtra(
        "com.welneto.maomaomerchant.extra_petshop_svc_ordervo");
    if (serviceOrder == null) {
      Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
      finish();
    } else {
      populateViews();
    }
  }
}
