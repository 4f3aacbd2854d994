/*
 * Exercises the About screen in place: its version text, that recreating it does not duplicate its
 * content, and the feedback form it swaps in. Feedback is checked against the row the stub stores,
 * and an empty form must be refused before anything is sent.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTestBase {

    /**
     * The looper is idled after the click so the feedback view has replaced the about view before
     * the test looks for its fields.
     */
    private AboutActivity openFeedback() {
        AboutActivity about = launch(AboutActivity.class);
        about.findViewById(R.id.about_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    @Test
    public void showsTheAppAndItsVersion() {
        AboutActivity about = launch(AboutActivity.class);
        assertTrue(texts(about.findViewById(R.id.about_container)).contains("Version 1.0"));
    }

    @Test
    public void rotatedScreenShowsTheAboutPageOnce() {
        // After a recreate, such as a rotation, the container must still hold exactly one child.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) about.findViewById(R.id.about_container)).getChildCount());
    }

    @Test
    public void feedbackIsStoredAndLeadsBackToAbout() throws Exception {
        loginAs("1");
        final AboutActivity about = openFeedback();
        ((EditText) about.findViewById(R.id.feedback_text)).setText("Please add a dark mode");
        ((EditText) about.findViewById(R.id.feedback_contact_info)).setText("mia@example.com");
        about.findViewById(R.id.submit_feedback).performClick();

        // The about_version view reappears once the submission is answered and the screen has
        // switched back.
        waitFor(() -> about.findViewById(R.id.about_version) != null);
        JsonObject row = stub.store.table("feedback").get(0);
        assertEquals("Please add a dark mode", row.get("suggestion").getAsString());
        assertEquals("mia@example.com", row.get("contact").getAsString());
        // The app type and the user id come from the app itself, the id from loginAs, rather than
        // from the form.
        assertEquals("merchant", row.get("appType").getAsString());
        assertEquals("1", row.get("userId").getAsString());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        // No login is needed here, because the blank-content check rejects the form before any
        // request is made.
        AboutActivity about = openFeedback();
        about.findViewById(R.id.submit_feedback).performClick();
        assertEquals(about.getString(R.string.toast_feedback_content_blank), ShadowToast.getTextOfLatestToast());
        assertNotNull(about.findViewById(R.id.feedback_text));
        assertTrue(stub.store.table("feedback").isEmpty());
    }
}
