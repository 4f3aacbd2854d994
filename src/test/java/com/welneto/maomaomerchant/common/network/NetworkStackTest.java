/*
 * Drives real requests through the app's queue against the backend stub to check session recovery.
 * When the rebuild works, the caller gets the normal answer; when it fails, the app logs out and
 * sends the user to login. Two small checks cover cookie parsing and ErrorInfo cloning.
 */
package com.welneto.maomaomerchant.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.volley.Request;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.ui.LoginActivity;
import com.welneto.maomaomerchant.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The session chain: cookie sent and kept, HTTP 599 answered by a rebuilt session. */
public class NetworkStackTest extends AppTestBase {
    /**
     * Each finished request adds its parsed result on success, or its ErrorInfo on failure, so
     * results.get(0) tells which path was taken.
     */
    private final List<Object> results = new ArrayList<>();

    /** Sends a request to a route that needs a session, after the server forgot every session. */
    private Activity sendAfterSessionsExpired() {
        // The probe route answers with the caller's user row, so a reply containing that user's
        // nickname shows that the request ran under a valid session.
        stub.sessionRoute("session/probe", request -> stub.store.get("users", request.userId));
        stub.expireSessions();
        // A bare activity is enough to give the processor a context that can show dialogs and be
        // finished.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsonResponseProcessor processor = new JsonResponseProcessor(activity);
        processor.setCompleteListener((succeeded, result, info) -> results.add(succeeded ? result : info));
        MaoMaoApplication.addToRequestQueue(new MultipartRequest(Request.Method.GET,
                "http://www.petapp.example/app/rest/session/probe", processor, processor, null));
        return activity;
    }

    @Test
    public void expiredSessionIsRebuiltAndTheRequestAnswered() throws Exception {
        // loginAs stores a session id and password, and expiring the sessions then forces the
        // rebuild.
        loginAs("1");
        sendAfterSessionsExpired();
        waitFor(() -> !results.isEmpty());

        assertTrue(String.valueOf(results.get(0)), String.valueOf(results.get(0)).contains("\"nickname\":\"Mia\""));
    }

    @Test
    public void emptySessionCookieClearingItGivesNoSession() {
        // A cookie that clears the session yields an empty id, not null.
        assertEquals("", Utils.extractSessionId(Collections.singletonMap("Set-Cookie", "JSESSIONID=; Path=/")));
    }

    @Test
    public void errorInfoClonesToACopy() throws Exception {
        ErrorInfo info = new ErrorInfo();
        info.setResultCode(7);
        assertEquals(7, ((ErrorInfo) info.clone()).getResultCode());
    }

    @Test
    public void failedRebuildAsksToLogInAgain() throws Exception {
        loginAs("1");
        // Deleting the user's row makes the session rebuild fail.
        stub.store.table("users").remove(stub.store.get("users", "1"));
        Activity activity = sendAfterSessionsExpired();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button should finish the activity, start LoginActivity
        // and clear the login flag.
        waitFor(activity::isFinishing);
        assertTrue(results.get(0) instanceof ErrorInfo);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(MaoMaoApplication.getInstance().isLoggedIn());
    }
}
