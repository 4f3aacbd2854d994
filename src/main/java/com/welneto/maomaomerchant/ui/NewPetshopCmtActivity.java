/*
 * Lets the user write a reply to an existing pet shop comment, with a star rating and an emoji
 * panel, and post it to the server. onCreate reads the pet shop id and the parent comment id from
 * the launching intent and builds the views only when both are present. Tapping send checks login,
 * text and network, then queues a POST whose processor reports to onRequestComplete, which closes
 * the screen on success. onClick, onFocusChange and onBackPressed keep the emoji panel and the
 * soft keyboard from being open at the same time.
 */
package com.welneto.maomaomerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.EmojiconAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.util.Utils;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.HashMap;
import java.util.Map;

public class NewPetshopCmtActivity extends BaseAppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener, EmojiconAdapter.OnEmojiconClickListener {

    private View rootView;
    private EditText commentText;
    private RelativeLayout emojiKeyboard;
    private ImageView emojiButton;
    private RatingBar ratingBar;

    /**
     * Both ids come from the launching intent and are sent with the reply as psId and commentOn.
     */
    private String petshopId;
    private String psCommentId;

    /**
     * Runs only after setContentView, and only when both ids are present; otherwise every view
     * field stays null.
     */
    private void initViews() {
        rootView = findViewById(R.id.petshop_cmt_root);
        commentText = (EditText) findViewById(R.id.comment_text);
        commentText.setOnFocusChangeListener(this);
        commentText.setOnClickListener(this);
        emojiKeyboard = (RelativeLayout) findViewById(R.id.emoji_keyboard);
        emojiButton = (ImageView) findViewById(R.id.imgview_insert_emoj);
        emojiButton.setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.petshop_my_rating);

        findViewById(R.id.imgview_send).setOnClickListener(this);
        findViewById(R.id.imgview_del_emoji).setOnClickListener(this);

        // This activity is passed as the grid's listener, so emoji taps arrive at
        // onEmojiconClicked.
        Utils.setupEmojiGrid(this, (GridView) findViewById(R.id.emoji_grid), this);
    }


    /**
     * Inserts the tapped emoji at the cursor, replacing any selected text.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (commentText == null || emojicon == null) {
            return;
        }

        int start = commentText.getSelectionStart();
        int end = commentText.getSelectionEnd();
        // A negative selection start means the field has no cursor, so the emoji goes at the end.
        if (start < 0) {
            commentText.append(emojicon.getEmoji());
        } else {
            // A selection made backwards has start greater than end; for example, start 5 and end
            // 2 replace characters 2 to 5 with the emoji.
            commentText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /**
     * Runs when the send request finishes; on failure the screen stays open with the text kept, so
     * the user can retry.
     */
    @Override
    public void onRequestComplete(boolean isSuccess, Object result, ErrorInfo errorInfo) {
        super.onRequestComplete(isSuccess, result, errorInfo);

        if (isSuccess) {
            finish();
        }
    }

    /**
     * Back first closes the emoji panel, then takes focus off the text box, and only a third press
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (emojiKeyboard != null && emojiKeyboard.getVisibility() == View.VISIBLE) {
            emojiKeyboard.setVisibility(View.GONE);
            emojiButton.setActivated(false);
            return;
        } else if (commentText.hasFocus()) {
            // Moving focus to the root triggers onFocusChange for the text box, which also hides
            // the panel if it is showing.
            rootView.requestFocus();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_send:
                // A user who is not logged in gets the login prompt, and nothing is sent.
                if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
                    if (commentText == null || Utils.isEmpty(commentText.getText().toString())) {
                        Toast.makeText(this, getString(R.string.toast_comment_blank), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Utils.showLoginRequired(this);
                    break;
                }

                if (!Utils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT).show();
                    return;
                }

                String content = commentText.getText().toString();

                if (Utils.isEmpty(content)) {
                    Toast.makeText(this, R.string.toast_comment_blank, Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("content", content);
                paramMap.put("psId", petshopId);
                paramMap.put("commentOn", psCommentId);
                // A rating of 0 counts as not rated and is sent as "3.0"; a rating of 4.5 stars is
                // sent as "4.5".
                paramMap.put("rating", String.valueOf((ratingBar != null && ratingBar.getRating() != 0.0f) ? ratingBar.getRating() : 3.0f));

                // The processor is passed as both the success and the error listener, and it shows
                // the success or failure toast.
                JsonResponseProcessor processor = new JsonResponseProcessor(this, R.string.toast_comment_successful, R.string.toast_comment_failed);
                processor.setCompleteListener(this);
                MultipartRequest request = new MultipartRequest(Request.Method.POST, "https://www.petshop-app.example/app/rest/petshopCom/add", processor, processor, paramMap);
                // The loading indicator is shown before the request is queued.
                Utils.showLoading(this);
                MaoMaoApplication.addToRequestQueue(request);
                break;
            // Tapping the text box hides the emoji panel so the keyboard can take its place.
            case R.id.comment_text:
                emojiKeyboard.setVisibility(View.GONE);
                emojiButton.setActivated(false);
                break;
            case R.id.imgview_insert_emoj:
                if (emojiKeyboard != null && emojiKeyboard.getVisibility() == View.VISIBLE) {
                    emojiKeyboard.setVisibility(View.GONE);
                    // Closing the panel brings back the keyboard on the text box.
                    Utils.showKeyboard(commentText, this);
                    emojiButton.setActivated(false);
                } else {
                    // The keyboard is hidden first and the panel is shown 300 ms later, not at the
                    // same moment.
                    Utils.hideKeyboard(this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiKeyboard.setVisibility(View.VISIBLE);
                            emojiButton.setActivated(true);
                        }
                    }, 300);
                }
                break;
            case R.id.imgview_del_emoji:
                // Builds a single key-down of DEL marked as coming from the soft keyboard, so the
                // text box deletes as a backspace would.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL, 0, 0,
                        0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                commentText.dispatchKeyEvent(event);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_petshop_cmt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        petshopId = intent.getStringExtra("com.welneto.maomaomerchant.extra_petshop_id");
        psCommentId = intent.getStringExtra("com.welneto.maomaomerchant.extra_ps_comment_id");

        // If either id is empty, the screen shows a data error and closes without building its
        // views.
        if (Utils.isEmpty(petshopId) || Utils.isEmpty(psCommentId)) {
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initViews();
        }

    }

    /**
     * Any focus change on the text box, gained or lost, hides the emoji panel if it is showing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.comment_text:
                if (emojiKeyboard.getVisibility() == View.VISIBLE) {
                    emojiKeyboard.setVisibility(View.GONE);
                    emojiButton.setActivated(false);
                }
                break;
        }
    }
}
