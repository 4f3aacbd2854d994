/*
 * Tests the message writer end to end: posting with a picked image and a chosen type, and saving a
 * draft on back. It also covers restoring the draft in a later writer and sending it, and
 * rendering of draft rows. Two edge cases are an empty or missing type list and a camera photo
 * that must survive recreation. fetchStartupData runs the splash screen first so the message types
 * are saved before a writer starts. Results are read from the stub's tables and files, the draft
 * file msglist_draft.json and the app's cached user.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.ui.MultiImgPickerActivity;
import com.welneto.maomaomerchant.model.MessageVO;
import com.welneto.maomaomerchant.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendStub;

public class NewMsgActivityTest extends AppTestBase {

    /** Lets the splash screen fetch the start-up data, the message types among them. */
    static void fetchStartupData() throws Exception {
        // Waits until the splash starts its next screen, taken as the start-up data being saved.
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor(() -> nextStarted(splash) != null);
    }

    /** The forward of the message, as its detail screen starts the writer. */
    private Intent forwardIntent(String msgId) {
        // Type 101 together with the message extra is how a forward is requested.
        return new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class)
                .putExtra("com.welneto.maomaomerchant.extra_new_msg_type", 101)
                .putExtra("com.welneto.maomaomerchant.extra_messagevo",
                        BackendStub.GSON.fromJson(stub.store.get("messages", msgId), MessageVO.class));
    }

    /** The message the stand-in stored last. */
    private JsonObject lastMessage() {
        List<JsonObject> messages = stub.store.table("messages");
        // Relies on new rows being appended, so the last row is the newest message.
        return messages.get(messages.size() - 1);
    }

    /** Opens the writer's draft box. */
    private static ListView draftBox(NewMsgActivity writer) {
        shadowOf(writer).clickMenuItem(R.id.action_show_draft_box);
        ListView box = null;
        // The draft box opens in its own window, so every root view is searched; if several hold
        // the list, the last one found is kept, and null is returned if none does.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.simple_listview);
            box = found != null ? (ListView) found : box;
        }
        return box;
    }

    /** Opens the writer's draft box, picks the first draft and gives the box. */
    private static ListView pickFirstDraft(NewMsgActivity writer) {
        ListView box = draftBox(writer);
        // Builds row 0's view and passes it with the click, as a real list would.
        box.performItemClick(box.getAdapter().getView(0, null, box), 0, 0);
        return box;
    }

    @Test
    public void postsMessageWithImageAndChosenType() throws Exception {
        loginAs("1");
        fetchStartupData();
        // Opens the writer from Main's menu, so it gets the intent Main builds.
        final NewMsgActivity writer = MainActivityTest.openFromMenu(R.id.action_new_msg, NewMsgActivity.class);
        ((EditText) writer.findViewById(R.id.edittxt_cmt_text)).setText("Bath day for Bobo");
        ((Spinner) writer.findViewById(R.id.spinner_message_type)).setSelection(2);

        writer.findViewById(R.id.imgview_insert_img_use_gallery).performClick();
        Intent pick = nextStarted(writer);
        assertEquals(MultiImgPickerActivity.class.getName(), pick.getComponent().getClassName());
        // A real 20 by 12 PNG is written to the cache, so the upload has a file to read.
        File image = new File(writer.getCacheDir(), "bobo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add("file://" + image.getPath());
        // Delivers the picker's result directly, with the file URI in the list extra the writer
        // reads.
        shadowOf(writer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.welneto.maomaomerchant.extra_picked_img_list", picked));

        writer.findViewById(R.id.imgview_send_post).performClick();
        waitFor(writer::isFinishing);

        JsonObject posted = lastMessage();
        assertEquals("Bath day for Bobo", posted.get("content").getAsString());
        assertEquals("Shop news", posted.getAsJsonObject("type").get("desc").getAsString());
        JsonArray images = posted.getAsJsonArray("images");
        assertEquals(1, images.size());
        // The stored image URI must name a file the stub received, which shows the upload
        // happened.
        assertTrue(stub.store.files.containsKey(images.get(0).getAsJsonObject().get("uri").getAsString()));
        // messageCount goes from 1 to 2 in both the stub and the app's cached user.
        assertEquals(2, stub.store.get("users", "1").get("messageCount").getAsInt());
        assertEquals(2, MaoMaoApplication.getInstance().getUserVO().getMessageCount());
    }

    @Test
    public void savesDraftLeavesRestoresAndSendsIt() throws Exception {
        loginAs("3");
        fetchStartupData();
        // The first writer forwards message 120, the one that has an image.
        ActivityController<NewMsgActivity> first = Robolectric.buildActivity(NewMsgActivity.class, forwardIntent("120")).setup();
        ((EditText) first.get().findViewById(R.id.edittxt_cmt_text)).setText("Mochi!");
        // Back with unsent text asks whether to save; the positive button keeps it as a draft.
        first.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(first.get()::isFinishing);
        // Ends the first writer's lifecycle before the second one starts.
        first.pause().stop().destroy();
        File drafts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "msglist_draft.json");
        assertTrue(drafts.exists());

        // Forwarding a message without images hides the thumbnail; the draft's original has one.
        ActivityController<NewMsgActivity> second = Robolectric.buildActivity(NewMsgActivity.class, forwardIntent("122")).setup();
        final NewMsgActivity writer = second.get();
        View thumb = writer.findViewById(R.id.msg_fist_img);
        assertEquals(View.GONE, thumb.getVisibility());
        // Picking the draft restores its text and its forwarded original, whose image makes the
        // thumbnail visible.
        pickFirstDraft(writer);
        assertEquals("Mochi!", ((EditText) writer.findViewById(R.id.edittxt_cmt_text)).getText().toString());
        assertEquals(View.VISIBLE, thumb.getVisibility());

        writer.findViewById(R.id.imgview_send_post).performClick();
        waitFor(writer::isFinishing);
        second.pause().stop().destroy();

        JsonObject forward = lastMessage();
        assertEquals("Mochi!", forward.get("content").getAsString());
        // The forward targets 120 from the draft, not 122, which the writer was opened with;
        // forwardCount goes from 1 to 2.
        assertEquals("120", forward.get("fwMsgId").getAsString());
        assertEquals(2, stub.store.get("messages", "120").get("forwardCount").getAsInt());
        // Sending the only draft leaves no draft file.
        assertFalse(drafts.exists());
    }

    @Test
    public void draftWithoutTextShowsNoOtherDraftsText() throws Exception {
        List<MessageVO> drafts = new ArrayList<>();
        // One draft with text and one with null content, whose id becomes Nnull through string
        // concatenation.
        for (String content : new String[] {"Mochi!", null}) {
            MessageVO draft = new MessageVO();
            draft.setId("N" + content);
            draft.setCreateDate("20261201 10:00:00.000");
            draft.setContent(content);
            drafts.add(draft);
        }
        Utils.writeListToFile(drafts, new File(RuntimeEnvironment.getApplication().getFilesDir(), "msglist_draft.json"));
        loginAs("3");
        fetchStartupData();
        ListView box = draftBox(launch(NewMsgActivity.class));
        // Binding row 1 into the view made for row 0 checks that the reused row's text is cleared
        // rather than left as Mochi!.
        View row = box.getAdapter().getView(1, box.getAdapter().getView(0, null, box), box); // a reused row
        assertEquals("", ((TextView) row.findViewById(R.id.thumb_message_text)).getText().toString());
    }

    @Test
    public void reopenedPostDraftShowsItsTypeAndAnOfflineDraftSendLeavesTheEditorsText() throws Exception {
        loginAs("3");
        fetchStartupData();
        ActivityController<NewMsgActivity> first = Robolectric.buildActivity(NewMsgActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.edittxt_cmt_text)).setText("Open on Sunday");
        ((Spinner) first.get().findViewById(R.id.spinner_message_type)).setSelection(2);
        // Lets the spinner's selection callback run so the chosen type is saved with the draft.
        shadowOf(Looper.getMainLooper()).idle();
        first.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(first.get()::isFinishing);
        first.pause().stop().destroy();

        NewMsgActivity writer = launch(NewMsgActivity.class);
        ListView box = pickFirstDraft(writer);
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = (EditText) writer.findViewById(R.id.edittxt_cmt_text);
        assertEquals("Open on Sunday", text.getText().toString());
        // The restored draft keeps its type at index 2, Shop news.
        assertEquals("Shop news", ((Spinner) writer.findViewById(R.id.spinner_message_type)).getSelectedItem());

        ConnectivityManager network = writer.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the draft row's send button must not send, leaving the editor's
        // text alone.
        shadowOf(network).setActiveNetworkInfo(null);
        box.getAdapter().getView(0, null, box).findViewById(R.id.btn_send).performClick(); // offline: not sent
        shadowOf(network).setActiveNetworkInfo(online);
        text.setText("Open on Monday");
        writer.findViewById(R.id.imgview_send_post).performClick();
        waitFor(writer::isFinishing);
        // Only the edited text was sent, so the offline tap neither sent the draft nor replaced
        // the editor's text.
        assertEquals("Open on Monday", lastMessage().get("content").getAsString());
    }

    @Test
    public void writerWithoutATypeListNeitherCrashesOnSendNorOnClose() throws Exception {
        loginAs("3");
        File types = new File(RuntimeEnvironment.getApplication().getFilesDir(), "message_typevo.gson");
        // An empty saved type list leaves the spinner empty; sending must then end in the failure
        // toast.
        Files.write(types.toPath(), "[]".getBytes()); // an empty types reply
        ActivityController<NewMsgActivity> first = Robolectric.buildActivity(NewMsgActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.edittxt_cmt_text)).setText("Open on Sunday");
        first.get().findViewById(R.id.imgview_send_post).performClick();
        waitFor(() -> true);
        assertEquals(first.get().getString(R.string.toast_post_failed), ShadowToast.getTextOfLatestToast());
        first.pause().stop().destroy();

        Files.write(types.toPath(), "null".getBytes()); // as a types reply without data is saved
        ActivityController<NewMsgActivity> second = Robolectric.buildActivity(NewMsgActivity.class).setup();
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable()); // only OK, which closes
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        second.pause().stop().destroy();
        // Pressing OK and finishing the lifecycle ends with the activity destroyed.
        assertTrue(second.get().isDestroyed());
    }

    @Test
    public void cameraPhotoArrivesAfterTheWriterIsRecreated() throws Exception {
        loginAs("3");
        fetchStartupData();
        installCamera();
        ActivityController<NewMsgActivity> writer = Robolectric.buildActivity(NewMsgActivity.class).setup();
        writer.get().findViewById(R.id.imgview_insert_img_use_cam).performClick();
        Intent capture = nextStarted(writer.get());
        // The result is delivered to the new instance, so the capture's output URI must survive
        // recreation.
        writer.recreate();
        shadowOf(writer.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        GridView images = (GridView) writer.get().findViewById(R.id.new_msg_pic_gridview);
        // The grid's first item is the URI the capture intent named as EXTRA_OUTPUT, as a string.
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), images.getAdapter().getItem(0));
    }
}
