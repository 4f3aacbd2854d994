/*
 * Runs the splash screen against BackendStub under three network setups. With the default setup it
 * writes the startup data files. On Wi-Fi with a newer row in the versions table it raises an
 * update dialog. With no network it raises the connection alert. setNetwork sets the
 * ConnectivityManager's active network through Robolectric's shadow, and read loads a file from
 * the app's files directory as UTF-8 text.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SplashActivityTest extends AppTestBase {

    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void writesStartupFilesFromTheBackend() throws Exception {
        final SplashActivity splash = launch(SplashActivity.class);
        // The files are read only after the splash screen has started its next activity.
        waitFor(() -> nextStarted(splash) != null);

        // Each file is checked for one known value rather than parsed in full.
        assertTrue(read("petsvc_typevo.gson").contains("\"desc\":\"Grooming\""));
        assertTrue(read("all_city.gson").contains("\"浦东新区\""));
        assertTrue(read("message_typevo.gson").contains("\"desc\":\"Shop news\""));
    }

    @Test
    public void newerVersionOnWifiOffersTheUpdate() throws Exception {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The added row copies the first version with a higher code and name and new update
        // details, so the app sees a newer release.
        JsonObject version = stub.store.table("versions").get(0).deepCopy();
        version.addProperty("versionCode", "2");
        version.addProperty("versionName", "2.0");
        version.addProperty("updateDetails", "Faster orders");
        stub.store.table("versions").add(version);

        launch(SplashActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog text is also the failure message, so a missing version name or detail shows
        // what was displayed.
        assertTrue(message, message.contains("2.0") && message.contains("Faster orders"));
    }

    @Test
    public void offlineFirstStartShowsTheAlert() throws Exception {
        // No active network on a first start must stop startup with the alert.
        setNetwork(null);
        launch(SplashActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_need_network_connection_to_startup),
                shadowOf(dialog).getMessage().toString());
    }
}
