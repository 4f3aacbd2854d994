package com.welneto.maomaomerchant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.common.network.NetworkStack;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.BackendStub;

/**
 * Runs each test against a fresh backend stand-in on a free port, with the app's permissions
 * granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = new BackendStub().start(0);
        System.setProperty(NetworkStack.SERVER_PROPERTY, "http://127.0.0.1:" + stub.port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void stopBackend() throws Exception {
        // The app keeps one request queue for its lifetime; each test is a new app start, so the
        // queue goes with it: a request left unfinished would hold back later ones of its URL.
        MaoMaoApplication.getRequestQueue().stop();
        Field queue = MaoMaoApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        stub.stop();
    }

    /**
     * Lets the main looper and the clock run until the condition holds and every request the app
     * sent has had its answer handled, or fails after 30 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call() && requestsDone()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Condition not met in time");
    }

    private static boolean requestsDone() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(MaoMaoApplication.getRequestQueue());
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    /** Logs the user in as the login screen leaves things: user, flag, saved ids and session. */
    protected UserVO loginAs(String userId) {
        JsonObject row = stub.store.get("users", userId);
        UserVO user = BackendStub.GSON.fromJson(row, UserVO.class);
        MaoMaoApplication app = MaoMaoApplication.getInstance();
        app.setUserVO(user);
        app.setLoggedIn(true);
        app.getSharedPreferences("maomao_shared_pref", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId)
                .putString("mobile_num", user.getMobile())
                .putString("passwd", stub.store.find("accounts", "userId", userId).get("password").getAsString())
                .putString("JSESSIONID", stub.openSession(userId))
                .putBoolean("first_start", false)
                .commit();
        return user;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity that this one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Adds a picture to the device's media store (Robolectric's), taken at the given time. */
    protected static Uri addImage(String name, long takenAt) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return uri;
    }

    /** Installs a gallery app that answers a pick of images. */
    protected static void installGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(
                Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
    }

    /**
     * Installs a camera app that answers a photo capture, and a media scanner that hands back the
     * file it is asked about, as the system asks it about a capture's file URI.
     */
    protected static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ContentProvider scanner = new ContentProvider() {
            @Override public Bundle call(String method, String path, Bundle extras) {
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return scanned;
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }

    /** Whether the image view shows a picture of about this colour at its centre (JPEG shifts it a little). */
    public static boolean showsColour(View view, int colour) {
        Drawable drawable = view == null ? null : ((ImageView) view).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Math.abs(Color.red(centre) - Color.red(colour)) + Math.abs(Color.green(centre) - Color.green(colour))
                + Math.abs(Color.blue(centre) - Color.blue(colour)) < 48;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
