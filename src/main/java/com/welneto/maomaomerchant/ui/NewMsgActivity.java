/*
 * Lets a logged-in user write a new post, a forward of an existing message or a comment, attach up
 * to 9 images from the camera or a picker, insert emoji, and send the result as a multipart POST,
 * keeping unsent messages as drafts in a JSON file. onCreate reads the message type list, picks
 * the mode from the intent extras and loads the drafts. The mode lives in messageType (100 normal,
 * 101 forward, 102 comment) and the message being edited lives in currentMessage; restoreMessage,
 * saveCurrentMessage, the send path and the type spinner all read and write both. The send button,
 * and a draft's send action through onSendClicked, build the request in onClick(View).
 * onRequestComplete then updates the user's post count, drops the sent draft and closes. The exit
 * dialog adds the edited message to the draft list, the draft popup restores one, and onDestroy
 * writes the whole list or deletes the file.
 */
package com.welneto.maomaomerchant.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.EmojiconAdapter;
import com.welneto.maomaomerchant.adapter.ImageGridAdapter;
import com.welneto.maomaomerchant.adapter.MessageDraftAdapter;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.BaseAppCompatActivity;
import com.welneto.maomaomerchant.common.ui.ImageViewerActivity;
import com.welneto.maomaomerchant.common.ui.MultiImgPickerActivity;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.model.MsgCommentVO;
import com.welneto.maomaomerchant.model.TypeVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for dialog buttons, view clicks, grid and list item clicks, spinner
 * selection, emoji taps and draft send taps, so the handlers below tell sources apart by view id
 * or button constant.
 */
public class NewMsgActivity extends BaseAppCompatActivity implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemSelectedListener, EmojiconAdapter.OnEmojiconClickListener, MessageDraftAdapter.OnSendClickListener {

  /**
   * URI strings of the attached images; this same list instance is handed to imageAdapter, so
   * every change here must be followed by notifyDataSetChanged.
   */
  private List<String> imagePaths = new ArrayList<String>();
  /**
   * Message being composed; it may be fresh, a forward or comment wrapper built in onCreate, a
   * restored draft, or a draft being sent, and stays null in normal mode until something needs it.
   */
  private MessageVO currentMessage;
  /**
   * Type list read from the cached file; position i here matches position i of typeDescs, which is
   * what lets a spinner position map back to a TypeVO.
   */
  private List<TypeVO> typeList = new ArrayList<>();
  private List<String> typeDescs = new ArrayList<>();
  /**
   * Draft list shared with draftAdapter; it stays null when onCreate skips loadDrafts, and
   * onDestroy writes it back to draftFile.
   */
  private List<MessageVO> drafts;
  private ImageGridAdapter imageAdapter;
  private MessageDraftAdapter draftAdapter;
  private EditText contentEdit;
  /**
   * 100 for a normal post, 101 for a forward and 102 for a comment, matching the N, F and C id
   * prefixes used by saveCurrentMessage and restoreMessage.
   */
  private int messageType;
  private ImageView emojiToggle;
  private Uri cameraImageUri;
  private ViewAnimator viewAnimator;
  private RelativeLayout emojiKeyboard;
  /**
   * True while a draft is being sent through onSendClicked, so the send path takes content and
   * images from currentMessage instead of the editor.
   */
  private boolean contentFromMessage = false;
  private PopupWindow draftPopup;

  /**
   * Set only by loadDrafts; it stays null when the type list failed to load.
   */
  private File draftFile;

  /**
   * Builds a SpannableString that colours each @-mention blue, where a mention runs from an '@' to
   * the nearer of the next '@' or the next space-like character. Empty input gives an empty
   * string, and a single character is returned without spans.
   */
  private SpannableString highlightMentions(String content) {
    SpannableString ss;
    if (Utils.isEmpty(content)) {
      ss = new SpannableString("");
    } else if (content.length() == 1) {
      ss = new SpannableString(content);
    } else {
      // The full-width at sign is swapped one character for one, so positions in ss still match
      // positions in content and ssHelper.
      ss = new SpannableString(replaceFullWidthAt(content));
      // Each character in these ranges is a surrogate pair of two chars and is replaced by two
      // spaces, keeping every index in ssHelper equal to the index in ss.
      String ssHelper = content.replaceAll("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]", "  ");
      // Each listed punctuation character becomes one space, so it ends a mention just like a real
      // space while lengths stay unchanged.
      ssHelper = ssHelper.replaceAll("[\\$\\^\\*\\(\\)\\:\\;\\,\\.\\<\\>\\?\\{\\}\\\\\\|\\[\\]/!#%&~]|[\uff1a\uff1b\uff02\uff07\uff0c\uff0e\uff1f\uff0f\uff3c\uff5c\uff01\uff03\uff04\uff05\uff3e\uff06\uff0a\uff08\uff09\uff0b\uff1d\uff5b\uff5d\uff3b\uff3d\uff5e\u3002\u3001\u2026\u201c\u201d\u2018\u2019\u3010\u300a\u3016\u300c\u300d\u300b\u3017\u300b\u3011\u3014\u3015\u3000]", " ");
      // Because there are multiple ways to mention a person, during a loop
      // only the closest "end" to the "start" position will be chosen.
      int start = TextUtils.indexOf(ssHelper, '@');
      // If there is no '@', start is -1 and both searches below run from index 0; their results
      // are never used because the loop does not run.
      int end = TextUtils.indexOf(ssHelper, '@', start + 1);
      int end_secondPossibility = TextUtils.indexOf(ssHelper, ' ', start + 1);
      // The XOR is positive only when both indexes are non-negative and different, so the nearer
      // one wins. Example for "hi @bob ok": start 3, next '@' -1, next space 7; the XOR is
      // negative, so the else branch keeps 7 and the span covers "@bob".
      if ((end ^ end_secondPossibility) > 0) { // both number is greater than 0
        end = end <= end_secondPossibility ? end : end_secondPossibility;
      } else {
        // With both at -1 the XOR is 0, this keeps -1, and the span then runs to the end of the
        // text.
        end = end > end_secondPossibility ? end : end_secondPossibility; // Either one might be less than 0
      }

      // len is taken from ss, which has the same length as ssHelper, so any end value is a valid
      // span bound.
      final int len = ss.length();
      while (start > -1) {
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.at_highlight_blue)), start,
            end > -1 ? end : len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // highlight @ mentions
        if (end <= -1) {
          // the mention reaches the end of the text, nothing is left to search
          end = len;
        }
        // move start to new offset, starting from current end (inclusive)
        start = TextUtils.indexOf(ssHelper, '@', end);
        // update end from the new start
        end = TextUtils.indexOf(ssHelper, '@', start + 1);
        // Unlike the first search, this keeps the smaller value, so a -1 from either search makes
        // the next span run to the end of the text.
        end_secondPossibility = TextUtils.indexOf(ssHelper, ' ', start + 1);
        if (end > end_secondPossibility) {
          end = end_secondPossibility;
        }
      }
    }
    return ss;
  }

  /**
   * Loads a message into the editor: the id prefix sets the mode, the attached images are cleared,
   * and the forward or comment preview or the normal image grid, text and type are filled. A null
   * argument is only logged and leaves the editor unchanged.
   */
  private void restoreMessage(MessageVO messageVO) {
    if (messageVO != null) {
      currentMessage = messageVO;
    } else {
      AppLog.error(logTag, "MessageVO to be recovered is null!");
      return;
    }

    String idStr = currentMessage.getId();
    if (!Utils.isEmpty(idStr)) {
      // Example: an id "C3f..." gives 102 and "Nab..." gives 100. An empty id leaves messageType
      // as it was.
      String idPrefix = idStr.substring(0, 1);
      messageType = "F".equals(idPrefix) ? 101 : "C".equals(idPrefix) ? 102 : 100;
    }

    // Images are cleared first so that restoring a draft never mixes its images with what was
    // attached before.
    imagePaths.clear();
    imageAdapter.notifyDataSetChanged();

    switch (messageType) {
      case 101:
      case 102:
        if (messageType == 101) {
          showForwardMode();
        } else {
          showCommentMode();
        }

        // Forward and comment modes read the preview from getFwMsgVO, which onCreate sets for both
        // modes; the first image, if any, becomes the thumbnail.
        List<ImageInfoVO> thumbImgUris = currentMessage.getFwMsgVO().getImages();
        ImageView thumbImgHolder = (ImageView) findViewById(R.id.msg_fist_img);
        if (!Utils.isListEmpty(thumbImgUris)) {
          String thumb = thumbImgUris.get(0).getUri();
          if (!Utils.isEmpty(thumb)) {
            thumbImgHolder.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utils.toFullUrl(thumb), thumbImgHolder);
          } else {
            thumbImgHolder.setVisibility(View.GONE);
          }
        } else {
          thumbImgHolder.setVisibility(View.GONE);
        }

        TextView thumbText = (TextView) findViewById(R.id.thumb_message_text);
        String txt = currentMessage.getFwMsgVO().getContent();
        if (!Utils.isEmpty(txt)) {
          thumbText.setText(txt);
        }

        // In these modes the message's own content is set even when it is null, so the editor is
        // cleared in that case, unlike the normal branch below.
        contentEdit.setText(highlightMentions(currentMessage.getContent()));
        TextView userNickname = (TextView) findViewById(R.id.txtview_orig_poster);
        userNickname.setText(getString(R.string.at_user, currentMessage.getFwMsgVO().getPoster().getNickname()));
        break;

      default:
        showNormalMode();
        List<ImageInfoVO> imgList = currentMessage.getImages();
        if (!Utils.isListEmpty(imgList)) {
          for (ImageInfoVO imageInfoVO : imgList) {
            imagePaths.add(imageInfoVO.getUri());
          }
          imageAdapter.notifyDataSetChanged();
        }
        if (currentMessage.getContent() != null) {
          contentEdit.setText(highlightMentions(currentMessage.getContent()));
        }
        // The spinner is matched by description text because its items are typeDescs; a type whose
        // description is not in the cached list leaves the spinner where it is.
        int typeIndex = currentMessage.getType() == null ? -1 : typeDescs.indexOf(currentMessage.getType().getDesc());
        if (typeIndex >= 0) {
          ((Spinner) findViewById(R.id.spinner_message_type)).setSelection(typeIndex);
        }
        break;
    }

    // A comment reply starts with the reply prefix built in onCreate, so the cursor goes after it;
    // other modes start at the beginning.
    if (messageType == 102) {
      contentEdit.setSelection(contentEdit.getText().length());
    } else {
      contentEdit.setSelection(0);
    }
  }

  /**
   * Returns null or empty input unchanged; otherwise every full-width at sign becomes '@'.
   */
  private static String replaceFullWidthAt(String input) {
    return !TextUtils.isEmpty(input) ? TextUtils.replace(input, new String[] { "＠" }, new String[] { "@" })
        .toString() : input;
  }

  /**
   * Reads the cached type list from message_typevo.gson into typeList. When the file is missing or
   * empty, typeList keeps its earlier, empty list; when reading yields null, the file is deleted
   * and typeList stays null, which makes onCreate skip spinner and draft setup. Both failures show
   * the dialog that closes the screen.
   */
  private void loadTypeList() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    // Not cancelable: without the type list the screen is not set up, so only OK (closing it) remains.
    alertDialogBuilder.setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.alert_read_file_failed)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });

    File listFile = new File(getFilesDir(), "message_typevo.gson");
    Type typeToken = new TypeToken<List<TypeVO>>() {}.getType();
    if (listFile.exists() && listFile.length() > 0) {
      // This overwrites the initial empty list, so onCreate's null check only catches a file that
      // exists but cannot be read.
      typeList = Utils.readJsonList(listFile, typeToken);
      if (typeList == null) {
        AppLog.error(logTag, "Message Type list is null after successfully read from file!");
        listFile.delete();
        alertDialogBuilder.show();
      }
    } else {
      AppLog.error(logTag, "Message Type list VO file does not exist or is empty!");
      alertDialogBuilder.show();
    }
  }

  /**
   * Must run before any draft feature is used: it sets draftFile, drafts and draftAdapter, which
   * resetContent, saveCurrentMessage, onDestroy and the draft popup rely on.
   */
  private void loadDrafts() {
    draftFile = new File(getFilesDir(), "msglist_draft.json");

    Type gsonType = new TypeToken<List<MessageVO>>() {}.getType();
    // A missing or unreadable file comes back as null and is treated as having no drafts.
    drafts = Utils.readJsonList(draftFile, gsonType);
    if (drafts == null) {
      drafts = new ArrayList<>();
    }

    // The adapter holds the same list object, so later add, remove and clear calls on drafts show
    // up after notifyDataSetChanged.
    draftAdapter = new MessageDraftAdapter(this, R.layout.draft_msg_item, drafts);
    draftAdapter.setListener(this);
  }

  /**
   * Empties the editor and the image list, and removes every draft whose id equals the current
   * message's id, so a sent or discarded draft is not written back in onDestroy.
   */
  private void resetContent() {
    contentEdit.setText("");
    imagePaths.clear();
    imageAdapter.notifyDataSetChanged();
    // in case a draft is loaded, remember to remove it from list
    if (currentMessage != null) {
      // The iterator removes all matching entries without a ConcurrentModificationException; after
      // this pass the for-each loop below finds no match.
      Iterator<MessageVO> it = drafts.iterator();
      while (it.hasNext()) {
        if (it.next().getId().equals(currentMessage.getId())) {
          it.remove();
          draftAdapter.notifyDataSetChanged();
        }
      }
      for (MessageVO draft : drafts) {
        if (draft.getId().equals(currentMessage.getId())) {
          drafts.remove(draft);
          draftAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Index 0 of the animator is the image grid; normal mode is the only one that shows the type
   * spinner and both image buttons.
   */
  private void showNormalMode() {
    viewAnimator.setDisplayedChild(0);
    messageType = 100;
    findViewById(R.id.spinner_message_type).setVisibility(View.VISIBLE);
    findViewById(R.id.imgview_insert_img_use_cam).setVisibility(View.VISIBLE);
    findViewById(R.id.imgview_insert_img_use_gallery).setVisibility(View.VISIBLE);
  }

  /**
   * Index 1 of the animator holds the preview of the original message; images and type cannot be
   * changed for a forward.
   */
  private void showForwardMode() {
    viewAnimator.setDisplayedChild(1);
    messageType = 101;
    findViewById(R.id.spinner_message_type).setVisibility(View.GONE);
    findViewById(R.id.imgview_insert_img_use_gallery).setVisibility(View.GONE);
    findViewById(R.id.imgview_insert_img_use_cam).setVisibility(View.GONE);
  }

  /**
   * Same layout as forward mode and differs only in the stored mode value 102.
   */
  private void showCommentMode() {
    viewAnimator.setDisplayedChild(1);
    messageType = 102;
    findViewById(R.id.spinner_message_type).setVisibility(View.GONE);
    findViewById(R.id.imgview_insert_img_use_gallery).setVisibility(View.GONE);
    findViewById(R.id.imgview_insert_img_use_cam).setVisibility(View.GONE);
  }

  /**
   * All three buttons go to onClick(DialogInterface, int): neutral only closes the dialog,
   * negative clears and exits, positive saves a draft and exits.
   */
  private void showExitConfirmDialog() {
    new AlertDialog.Builder(this).setTitle(R.string.alert_diag_title).setMessage(R.string.alert_diag_message)
        .setNeutralButton(R.string.alert_btn_cancel, this).setNegativeButton(R.string.alert_btn_clear, this)
        .setPositiveButton(R.string.alert_btn_save, this).show();
  }

  /**
   * Puts the editor state on currentMessage and adds it to the draft list if no draft has its id
   * yet; the list is written to disk only in onDestroy.
   */
  private void saveCurrentMessage() {
    // The messageVO passed to this activity will become the current messageVO
    if (currentMessage == null) {
      if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
        AppLog.debug(logTag, "Creating new messageVO");
      }
      currentMessage = new MessageVO();
    }

    if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
      AppLog.debug(logTag, "messageVO.getId()==null: " + (currentMessage.getId() == null));
    }
    // The id prefix records the mode so restoreMessage can rebuild it, e.g. a forward gets "F"
    // followed by the MD5 of the formatted current time.
    if (Utils.isEmpty(currentMessage.getId())) {
      currentMessage.setId((messageType == 101 ? "F" : messageType == 102 ? "C" : "N")
          + Utils.md5(DateUtil.formatNow()));
    }
    if (Utils.isEmpty(currentMessage.getCreateDate())) {
      currentMessage.setCreateDate(DateUtil.formatDate(new Date(), "yyyyMMdd HH:mm:ss.SSS"));
    }

    String content = contentEdit.getText().toString();
    // Empty text and an empty image list leave any earlier content or images on the message rather
    // than clearing them.
    if (!Utils.isEmpty(content)) {
      currentMessage.setContent(content);
    }
    if (!Utils.isListEmpty(imagePaths)) {
      List<ImageInfoVO> images = new ArrayList<>();
      ImageInfoVO image;
      for (String uri : imagePaths) {
        image = new ImageInfoVO();
        image.setUri(uri);
        images.add(image);
      }
      currentMessage.setImages(images);
    }

    // The loop checks every entry and never resets the flag, so one match anywhere is enough to
    // skip adding; a draft already in the list is updated in place because it is the same object.
    boolean listContainMsgVO = false;
    for (int i = 0; i < drafts.size(); i++) {
      listContainMsgVO = drafts.get(i).getId().equals(currentMessage.getId()) ? true : listContainMsgVO;
    }
    if (!listContainMsgVO) {
      if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
        AppLog.debug(logTag, "Adding messageVO to list: ");
      }
      drafts.add(currentMessage);
      draftAdapter.notifyDataSetChanged();
    }
    if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
      AppLog.debug(logTag, "listContainMsgVO: " + listContainMsgVO);
    }

    double latitude = MaoMaoApplication.getInstance().getLatitude();
    double longitude = MaoMaoApplication.getInstance().getLongitude();
    // The location is stored only when both values lie between -180 and 180 inclusive.
    if (-180 <= latitude && latitude <= 180 && -180 <= longitude && longitude <= 180) {
      currentMessage.setUserLatitude(latitude);
      currentMessage.setUserLongitude(longitude);
    }
  }

  /**
   * Called by the draft adapter's send action: the draft temporarily becomes currentMessage with
   * its mode taken from its id prefix, and the normal send path runs. If the send is queued, the
   * draft stays current so onRequestComplete can count it and resetContent can drop it by id.
   */
  @Override
  public void onSendClicked(MessageVO msg, View location) {
    MessageVO editorMessage = currentMessage;
    int editorType = this.messageType;
    currentMessage = msg;
    contentFromMessage = true;

    // This local shadows the field; an empty id falls back to 100, so a draft without an id is
    // sent as a normal post.
    int messageType = 100;
    String idStr = currentMessage.getId();
    if (!Utils.isEmpty(idStr)) {
      String idPrefix = idStr.substring(0, 1);
      messageType = "F".equals(idPrefix) ? 101 : "C".equals(idPrefix) ? 102 : 100;
      this.messageType = messageType;
    } else {
      this.messageType = messageType;
    }
    // Goes through the same path as the send button, which clears the flag once the draft is
    // queued. When nothing was sent (offline, logged out), the editor's message and mode return.
    onClick(findViewById(R.id.imgview_send_post));
    if (contentFromMessage) {
      contentFromMessage = false;
      currentMessage = editorMessage;
      this.messageType = editorType;
    }
  }

  /**
   * Inserts the emoji text at the cursor or over the selection; nothing happens when the editor or
   * the emoji is missing.
   */
  @Override
  public void onEmojiconClicked(Emojicon selected) {
    if (contentEdit == null || selected == null) {
      return;
    }

    // Start may exceed end when text is selected backwards, which is why min and max are used
    // below.
    int start = contentEdit.getSelectionStart();
    int end = contentEdit.getSelectionEnd();

    // A negative start means the editor has no cursor, so the emoji goes to the end.
    if (start < 0) {
      contentEdit.append(selected.getEmoji());
    } else {
      // Inserts the emoji to the cursor
      contentEdit.getText().replace(Math.min(start, end), Math.max(start, end), selected.getEmoji(), 0,
          selected.getEmoji().length());
    }
  }

  /**
   * Completion callback of the request queued in onClick(View), whose processor has this activity
   * as listener; only success changes state here.
   */
  @Override
  public void onRequestComplete(boolean isSuccess, Object responseData, ErrorInfo error) {
    super.onRequestComplete(isSuccess, responseData, error);

    if (isSuccess) {
      // The local post count is increased (not for a comment, which is no post) and saved only
      // after the server reports success; the editor is then cleared and the draft with this id is
      // dropped.
      int cnt = MaoMaoApplication.getInstance().getUserVO().getMessageCount();
      MaoMaoApplication.getInstance().getUserVO().setMessageCount(messageType == 102 ? cnt : cnt + 1);
      MaoMaoApplication.getInstance().saveUser();
      // resetContent must run before finish so the sent draft is out of the list before onDestroy
      // writes the drafts file.
      resetContent();
      finish();
    }
  }

  /**
   * Dismisses the draft popup first so its window is not left showing on a finishing activity.
   */
  @Override
  public void finish() {
    if (draftPopup != null && draftPopup.isShowing()) {
      draftPopup.dismiss();
    }
    super.finish();
  }

  /**
   * Handles the picker (11) and camera (12) results; cancelled results and other codes go to the
   * base class.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // The picker returns its chosen URIs in a string list extra, which is appended to the
        // current images.
        case 11:
          List<String> selectedList = data.getStringArrayListExtra("com.welneto.maomaomerchant.extra_picked_img_list");
          if (selectedList != null && !selectedList.isEmpty()) {
            imagePaths.addAll(selectedList);
          }
          imageAdapter.notifyDataSetChanged();
          break;

        // The camera wrote the photo to the URI passed as EXTRA_OUTPUT, so the result intent is
        // not read; cameraImageUri is restored in onCreate if the activity was recreated
        // meanwhile.
        case 12:
          imagePaths.add(cameraImageUri.toString());
          imageAdapter.notifyDataSetChanged();
          // The media scan broadcast makes the new photo visible to other apps that read the media
          // store.
          Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          mediaScanIntent.setData(cameraImageUri);
          sendBroadcast(mediaScanIntent);
          break;

        default:
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Back first closes an open emoji panel; otherwise it leaves at once only when nothing would be
   * lost, and asks otherwise.
   */
  @Override
  public void onBackPressed() {
    if (emojiKeyboard != null && emojiKeyboard.getVisibility() == View.VISIBLE) {
      emojiKeyboard.setVisibility(View.GONE);
      emojiToggle.setActivated(false);
    } else {
      // Images count only in normal mode, e.g. empty text with two images in mode 100 shows the
      // dialog, while empty text in mode 101 leaves directly.
      if (Utils.isEmpty(contentEdit.getText().toString())
          && (messageType != 100 || Utils.isListEmpty(imagePaths))) {
        super.onBackPressed();
      } else {
        showExitConfirmDialog();
      }
    }
  }

  /**
   * Button handler for the exit confirmation dialog.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_NEGATIVE:
        resetContent();
        finish();
        break;
      // The draft is only added to the list here; finish leads to onDestroy, which writes the list
      // to disk.
      case DialogInterface.BUTTON_POSITIVE:
        saveCurrentMessage();
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Single click handler for the editor, the image, emoji and send buttons, told apart by view id.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgview_del_emoji:
        // A synthetic DEL key press flagged as coming from the soft keyboard lets the editor
        // delete the character before the cursor or the selection.
        KeyEvent e = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        contentEdit.dispatchKeyEvent(e);
        break;

      // Tapping the text field hides the emoji panel so the system keyboard takes its place.
      case R.id.edittxt_cmt_text:
        emojiKeyboard.setVisibility(View.GONE);
        emojiToggle.setActivated(false);
        break;

      case R.id.imgview_insert_img_use_cam:
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(NewMsgActivity.this, R.string.perm_camera_not_granted, Toast.LENGTH_LONG).show();
        } else {
          // The limit is 9 images in total; the camera adds one at a time, so the check happens
          // before each shot.
          if (imagePaths.size() >= 9) {
            Toast.makeText(NewMsgActivity.this, getString(R.string.max_img_pick_limit, 9), Toast.LENGTH_SHORT).show();
          } else {
            Utils.hideKeyboard(NewMsgActivity.this);
            Intent takePictureInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A new target URI is made for each shot and kept in the field, since the result only
            // reports success.
            cameraImageUri = Utils.createImageUri();

            // Ensure that there's a camera activity to handle the intent
            takePictureInt.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            if (takePictureInt.resolveActivity(getPackageManager()) != null) {
              startActivityForResult(takePictureInt, 12);
            } else {
              Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT).show();
            }
          }
        }
        break;

      case R.id.imgview_insert_img_use_gallery:
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(NewMsgActivity.this, R.string.perm_external_storage_not_granted, Toast.LENGTH_LONG).show();
        } else {
          if (imagePaths.size() >= 9) {
            Toast.makeText(NewMsgActivity.this, getString(R.string.max_img_pick_limit, 9), Toast.LENGTH_SHORT).show();
          } else {
            Utils.hideKeyboard(NewMsgActivity.this);
            Intent pickerIntent = new Intent(this, MultiImgPickerActivity.class);
            if (pickerIntent.resolveActivity(getPackageManager()) != null) {
              // The picker gets the current count and the total limit of 9 so the two can be
              // compared there.
              pickerIntent.putExtra("com.welneto.maomaomerchant.extra_existing_img_count", imagePaths.size());
              pickerIntent.putExtra("com.welneto.maomaomerchant.extra_total_img_limit", 9);
              startActivityForResult(pickerIntent, 11);
            } else {
              Toast.makeText(this, getString(R.string.no_app_to_perform_this_action), Toast.LENGTH_SHORT).show();
            }
          }
        }
        break;

      // Sending needs a logged-in user and a network; otherwise a toast or the login prompt is
      // shown and nothing is queued.
      case R.id.imgview_send_post:
        if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
          if (Utils.isNetworkAvailable(this)) {
            Utils.hideKeyboard(this);
            String url = null;
            int successResId = 0;
            int failureResId = 0;

            // Because && binds tighter than ||, this sends when a draft is being sent, any image
            // is attached, the editor has text, or the mode is forward, which may be empty since
            // it falls back to a default text.
            if (contentFromMessage || imagePaths.size() != 0 || contentEdit != null
                && !Utils.isEmpty(contentEdit.getText().toString()) || messageType == 101) {

              Map<String, String> params = new HashMap<>();
              Map<String, File> fileParam = new HashMap<String, File>();
              Gson g = new Gson();
              switch (messageType) {
                case 101:
                  url = "https://www.petshop.example/app/rest/message/forward";
                  failureResId = R.string.toast_forward_failed;
                  successResId = R.string.toast_forward_successful;
                  // A forward takes its type and forwarded id from the original message and is
                  // posted as the current user.
                  currentMessage.setType(currentMessage.getFwMsgVO().getType());
                  currentMessage.setFwMsgId(currentMessage.getFwMsgVO().getId());
                  currentMessage.setPoster(MaoMaoApplication.getInstance().getUserVO());
                  // When a draft is sent, its stored content and location are used unchanged.
                  if (!contentFromMessage) {
                    String msgContent = contentEdit.getText().toString();
                    currentMessage.setContent(Utils.isEmpty(msgContent) ? getString(R.string.forward_default_text)
                        : msgContent);
                    double lati = MaoMaoApplication.getInstance().getLatitude();
                    double longti = MaoMaoApplication.getInstance().getLongitude();
                    if (-180 <= lati && lati <= 180 && -180 <= longti && longti <= 180) {
                      currentMessage.setUserLatitude(lati);
                      currentMessage.setUserLongitude(longti);
                    }
                  }
                  String jsonString = g.toJson(currentMessage);
                  if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                    AppLog.debug(logTag, "jsonString in create postActivity: " + jsonString);
                  }
                  params.put("messageVO", jsonString);
                  break;

                case 102:
                  url = "https://www.petshop.example/app/rest/msgComment/addComment";
                  successResId = R.string.toast_comment_successful;
                  failureResId = R.string.toast_comment_failed;
                  // A comment is sent as plain form fields rather than a serialized message.
                  if (!contentFromMessage) {
                    params.put("content", contentEdit.getText().toString());
                  } else {
                    params.put("content", currentMessage.getContent());
                  }
                  // The id of the commented message was put in fwMsgId by onCreate; the tag holds
                  // the replied-to commenter's id when there is one.
                  params.put("msgId", currentMessage.getFwMsgId());
                  if (currentMessage.getTag() != null) {
                    params.put("commentOn", currentMessage.getTag());
                  }
                  break;

                default:
                  url = "https://www.petshop.example/app/rest/message/add";
                  failureResId = R.string.toast_post_failed;
                  successResId = R.string.toast_post_successful;

                  if (currentMessage == null) {
                    currentMessage = new MessageVO();
                  }

                  // Falls back to the first cached type, or none when the list is missing or empty.
                  if (currentMessage.getType() == null) {
                    currentMessage.setType(!Utils.isListEmpty(typeList) ? typeList.get(0) : null);
                  }
                  currentMessage.setPoster(MaoMaoApplication.getInstance().getUserVO());

                  if (!contentFromMessage) {
                    currentMessage.setContent(contentEdit.getText().toString());
                    // Each image is sent as a file part named by its index, e.g. three images give
                    // parts "0", "1" and "2"; each URI string is parsed and its path used as a
                    // local file.
                    if (imagePaths.size() > 0) {
                      for (int i = 0; i < imagePaths.size(); i++) {
                        fileParam.put(i + "", new File(Uri.parse(imagePaths.get(i)).getPath()));
                      }
                    }

                    double lt = MaoMaoApplication.getInstance().getLatitude();
                    double lg = MaoMaoApplication.getInstance().getLongitude();
                    if (-180 <= lt && lt <= 180 && -180 <= lg && lg <= 180) {
                      currentMessage.setUserLatitude(lt);
                      currentMessage.setUserLongitude(lg);
                    }
                  } else {
                    // A draft's images come from its stored ImageInfoVO list rather than from
                    // imagePaths.
                    List<ImageInfoVO> imageInfos = currentMessage.getImages();
                    if (!Utils.isListEmpty(imageInfos)) {
                      for (int i = 0; i < imageInfos.size(); i++) {
                        fileParam.put(i + "", new File(Uri.parse(imageInfos.get(i).getUri()).getPath()));
                      }
                    }
                  }

                  String json_string = g.toJson(currentMessage);
                  if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                    AppLog.debug(logTag, "jsonString in create postActivity: " + json_string);
                  }
                  params.put("messageVO", json_string);
                  break;
              }

              JsonResponseProcessor p = new JsonResponseProcessor(this, successResId, failureResId);
              p.setCompleteListener(this);
              MultipartRequest mr = new MultipartRequest(Request.Method.POST, url, p, p, params, fileParam);
              // 20 second timeout with 0 retries, so a slow upload is reported as failed and not
              // posted again automatically.
              mr.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
              Utils.showProgressDialog(this, R.string.loading_text_uploading, true);
              MaoMaoApplication.addToRequestQueue(mr);
              // Clearing the flag tells onSendClicked that the draft was queued, so it keeps the
              // draft as currentMessage until the response arrives.
              contentFromMessage = false;

            } else {
              // Only comment mode has its own blank message; forward never gets here because mode
              // 101 always passes the check above.
              int toastId;
              switch (messageType) {
                case 102:
                  toastId = R.string.toast_comment_blank;
                  break;
                default:
                  toastId = R.string.toast_post_blank;
                  break;
              }
              Toast.makeText(this, getString(toastId), Toast.LENGTH_SHORT).show();
            }

          } else {
            Toast.makeText(NewMsgActivity.this, getString(R.string.toast_no_network_connection), Toast.LENGTH_SHORT)
                .show();
          }
        } else {
          Utils.showLoginRequired(this);
        }
        break;

      // The emoji button toggles between the emoji panel and the system keyboard and marks its
      // state with setActivated.
      case R.id.imgview_insert_emoj:
        if (emojiKeyboard != null && emojiKeyboard.getVisibility() == View.VISIBLE) {
          emojiKeyboard.setVisibility(View.GONE);
          Utils.showKeyboard(contentEdit, this);
          emojiToggle.setActivated(false);
        } else {
          Utils.hideKeyboard(this);
          // Waits 300 ms after asking the keyboard to hide before showing the panel, so both are
          // not on screen together.
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
              emojiKeyboard.setVisibility(View.VISIBLE);
              emojiToggle.setActivated(true);
            }
          }, 300);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Order matters: views and adapters are set up first, loadTypeList runs before the spinner is
   * filled, the mode is then chosen from the intent, and loadDrafts runs last and only for a
   * logged-in user.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_msg);
    if (savedInstanceState != null) {
      // The camera app may outlive this instance; its result is written to the saved URI.
      cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    viewAnimator = (ViewAnimator) findViewById(R.id.view_animator_new_msg);
    Intent it = getIntent();
    GridView imageGrid = (GridView) findViewById(R.id.new_msg_pic_gridview);
    Spinner typespinner = (Spinner) findViewById(R.id.spinner_message_type);

    ImageView addImgCam = (ImageView) findViewById(R.id.imgview_insert_img_use_cam);
    addImgCam.setOnClickListener(this);
    ImageView addImgLib = (ImageView) findViewById(R.id.imgview_insert_img_use_gallery);
    addImgLib.setOnClickListener(this);
    ImageView sendPost = (ImageView) findViewById(R.id.imgview_send_post);
    sendPost.setOnClickListener(this);

    // setup buttons for emoji keyboard
    emojiKeyboard = (RelativeLayout) findViewById(R.id.emoji_keyboard);
    GridView emojiGridView = (GridView) findViewById(R.id.emoji_grid);
    Utils.setupEmojiGrid(this, emojiGridView, this);
    emojiToggle = (ImageView) findViewById(R.id.imgview_insert_emoj);
    emojiToggle.setOnClickListener(this);
    ImageView emojiDel = (ImageView) findViewById(R.id.imgview_del_emoji);
    emojiDel.setOnClickListener(this);

    contentEdit = (EditText) findViewById(R.id.edittxt_cmt_text);
    contentEdit.setOnClickListener(this);

    imageAdapter = new ImageGridAdapter(this, R.layout.simple_imgview_with_delete, imagePaths);
    imageGrid.setAdapter(imageAdapter);
    imageGrid.setOnItemClickListener(this);

    // typeList is null only when the cached file existed but could not be read; then the closing
    // dialog is up and mode and draft setup are skipped, leaving drafts and draftFile null.
    loadTypeList();
    if (typeList != null) {
      for (TypeVO vo : typeList) {
        typeDescs.add(vo.getDesc());
      }

      ArrayAdapter<String> adaptor = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, typeDescs);
      typespinner.setAdapter(adaptor);
      typespinner.setOnItemSelectedListener(this);

      // setup complete and inflate drafts
      if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
        // Without the type extra the screen starts in normal mode; forward and comment modes also
        // need the original message extra and otherwise fall back to normal.
        messageType = it.getIntExtra("com.welneto.maomaomerchant.extra_new_msg_type", 100);
        MessageVO origMessageVO = (MessageVO) it.getSerializableExtra("com.welneto.maomaomerchant.extra_messagevo");
        switch (messageType) {
          case 101:
            if (origMessageVO != null) {
              showForwardMode();
              currentMessage = new MessageVO();

              String fwId = origMessageVO.getFwMsgId();
              MessageVO origFwMsgVO = origMessageVO.getFwMsgVO();
              // When the original is itself a forward, the new forward points at the message it
              // forwarded and its content starts with the original poster's nickname followed by
              // the original text; otherwise the original is forwarded directly.
              if (fwId != null) {
                currentMessage.setFwMsgId(fwId);
                if (origFwMsgVO != null) {
                  currentMessage.setFwMsgVO(origFwMsgVO);
                  currentMessage.setContent(getString(R.string.forward_tailer, origMessageVO.getPoster().getNickname())
                      + origMessageVO.getContent());
                }
              } else {
                currentMessage.setFwMsgVO(origMessageVO);
                currentMessage.setFwMsgId(origMessageVO.getId());
              }

              restoreMessage(currentMessage);
            } else {
              AppLog.error(logTag, "origMsgVO in intent is null, converting new message to normal");
              showNormalMode();
            }
            break;

          case 102:
            if (origMessageVO != null) {
              showCommentMode();
              currentMessage = new MessageVO();

              // An optional comment extra makes this a reply: the content starts with the
              // commenter's nickname and the tag holds the commenter id, which the send path posts
              // as commentOn.
              MsgCommentVO c = (MsgCommentVO) it.getSerializableExtra("com.welneto.maomaomerchant.extra_msg_commentvo");
              if (c != null) {
                currentMessage.setContent(getString(R.string.comment_reply_tailer, c.getCommenter().getNickname()));
                currentMessage.setTag(c.getCommenter().getId());
              }

              currentMessage.setFwMsgVO(origMessageVO);
              currentMessage.setFwMsgId(origMessageVO.getId());

              restoreMessage(currentMessage);
            } else {
              AppLog.error(logTag, "origMsgVO in intent is null, converting new message to normal");
              showNormalMode();
            }
            break;

          default:
            showNormalMode();
            break;
        }

        // Drafts load only here, so a logged-out user gets no draft list and onDestroy skips
        // saving.
        loadDrafts();
      } else {
        Utils.showLoginRequired(this);
      }
    }
  }

  /**
   * Keeps the pending camera URI so a result that arrives after recreation can still be added.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("cameraImageUri", cameraImageUri);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_new_msg, menu);
    return true;
  }

  /**
   * Writes the draft list to draftFile, or deletes the file when the list is empty, but only while
   * a user is logged in.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (!MaoMaoApplication.getInstance().isLoggedIn() || MaoMaoApplication.getInstance().getUserVO() == null) {
      // When user is logged out, no draft will be saved.
      return;
    }

    // An empty or null list removes the file so no emptied draft set is read back next time.
    if (Utils.isListEmpty(drafts)) {
      // draftFile stays null when the drafts were never loaded (no type list); the file is kept.
      if (draftFile != null && draftFile.exists()) {
        draftFile.delete();
      }
    } else {
      if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
        AppLog.debug(logTag, "Saving drafts");
        AppLog.debug(logTag, "Draft count: " + drafts.size());
      }
      Utils.writeListToFile(drafts, draftFile);
    }
  }

  /**
   * Handles taps on the image grid, which open the viewer, and on the draft popup list, which
   * restore a draft or clear all.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    int parentId = parent.getId();
    int viewId = view.getId();

    switch (parentId) {
      case R.id.new_msg_pic_gridview:
        Intent intent = new Intent(this, ImageViewerActivity.class);
               // The cast holds because imagePaths is created as an ArrayList.
               ArrayList<String> uris = (ArrayList<String>) imagePaths;
        intent.putStringArrayListExtra("com.welneto.maomaomerchant.extra_img_uri_list", uris);
        intent.putExtra("com.welneto.maomaomerchant.extra_img_uri_list_cur_pos", pos);
        startActivity(intent);
        break;

      case R.id.simple_listview:
        if (draftPopup.isShowing()) {
          draftPopup.dismiss();
        }

        // The footer "clear drafts" view is told apart by its view id; its position equals
        // drafts.size(), so it must be handled before drafts.get(pos).
        if (viewId == R.id.simple_txtview) {
          // not using `drafts=null` approach to invalidate
          // data because drafts may be referenced within inner class
          drafts.clear();
          draftAdapter.notifyDataSetChanged();
          draftFile.delete();
        } else {
          // Restoring a draft loads it as currentMessage, so a later save updates that same draft
          // instead of adding a new one.
          MessageVO m = drafts.get(pos);
          restoreMessage(m);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Spinner position maps directly into typeList because typeDescs was built from it in the same
   * order.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
      AppLog.debug(logTag, "position: " + position);
      AppLog.debug(logTag, "typeVOList.get(position): " + typeList.get(position).getDesc());
    }
    // currentMessage may still be null in normal mode here; the chosen type needs one to live on.
    if (currentMessage == null) {
      currentMessage = new MessageVO();
    }
    // The type is stored on currentMessage, and the default send branch keeps it instead of
    // falling back to the first type.
    currentMessage.setType(typeList == null ? null : typeList.get(position));
  }

  /**
   * Falls back to the first type in the list.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    currentMessage.setType(typeList == null ? null : typeList.get(0));
  }

  /**
   * Handles up (with the same leave-or-ask rule as back), the draft box popup and reset.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Images count only in normal mode, as in onBackPressed.
        if (Utils.isEmpty(contentEdit.getText().toString())
            && (messageType != 100 || Utils.isListEmpty(imagePaths))) {
          finish();
          result = true;
        } else {
          showExitConfirmDialog();
          result = true;
        }
        break;

      case R.id.action_show_draft_box:
        if (MaoMaoApplication.getInstance().isLoggedIn() && MaoMaoApplication.getInstance().getUserVO() != null) {
          if (!Utils.isListEmpty(drafts)) {
            // The popup list is built anew on each open, with horizontal padding from the activity
            // margin.
            ListView draftInfoList = (ListView) getLayoutInflater().inflate(R.layout.simple_listview, null, false);
            int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            draftInfoList.setPadding(padding, 0, padding, 0);
            // The footer is added before the adapter is set and is recognised in onItemClick by
            // its view id.
            TextView clearDraft = (TextView) getLayoutInflater().inflate(R.layout.simple_txtview, draftInfoList, false);
            clearDraft.setText(getString(R.string.clear_drafts));
            draftInfoList.addFooterView(clearDraft);
            draftInfoList.setAdapter(draftAdapter);
            draftInfoList.setOnItemClickListener(this);
            // The true flag makes the popup focusable, so it receives touches and key events; the
            // white background gives it a solid surface.
            draftPopup = new PopupWindow(draftInfoList, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
            draftPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            Utils.hideKeyboard(this);
            draftPopup.showAtLocation((View) findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
            result = true;
          } else {
            Toast.makeText(NewMsgActivity.this, R.string.toast_no_draft, Toast.LENGTH_SHORT).show();
            result = true;
          }
        } else {
          Utils.showLoginRequired(this);
          result = true;
        }
        break;

      // Clears the editor and images and also removes the current message's draft, if any, from
      // the list.
      case R.id.action_reset_post_content:
        resetContent();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }
}
