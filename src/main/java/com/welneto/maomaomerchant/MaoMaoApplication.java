/*
 * Runs once per process as the Android Application: onCreate stores this instance and the
 * application context in static fields, builds the Volley request queue on a NetworkStack, starts
 * Baidu location updates, configures the Universal Image Loader, and restores the login flag and
 * saved user. The request queue and location client are static singletons, created lazily under
 * the class lock from appContext, so onCreate must set appContext before anything asks for them.
 * Location results arrive through onReceiveLocation, which this class registers for itself. The
 * results are kept in fields that read -200.0 and a null city until a usable fix comes in.
 */
package com.welneto.maomaomerchant;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welneto.maomaomerchant.common.network.NetworkStack;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Application instance
 */
public class MaoMaoApplication extends Application implements BDLocationListener {
    /**
     * Set in onCreate, so it is null before the Application is created.
     */
    private static MaoMaoApplication instance;
    private static RequestQueue requestQueue;
    private static Context appContext;
    private static LocationClient locationClient;
    private final String TAG = this.getClass().getSimpleName();
    private UserVO userVO;
    private boolean loggedIn = false;
    /**
     * -200.0 lies outside every real longitude and latitude, so callers can tell that no usable
     * fix has arrived yet or that the last fix failed.
     */
    private double longitude = -200.0;
    private double latitude = -200.0;
    private String city;

    /**
     * Images are cached only on disk, never in memory, and are decoded as RGB_565, which takes 2
     * bytes per pixel instead of 4. LIFO order loads the most recently requested image first, and
     * at most three downloads run at once.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = context.getCacheDir();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.img_empty_uri)
                .showImageOnFail(R.drawable.img_loading_error)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new LimitedAgeDiskCache(cacheDir, 604800))     // Cache for 7 days.
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Every network image URI is passed through NetworkStack.rewriteUrl before
                        // it is fetched, so image downloads go through the same URL rewriting as
                        // the code behind the request queue.
                        return super.getStreamFromNetwork(NetworkStack.rewriteUrl(imageUri), extra);
                    }
                });

        ImageLoader.getInstance().init(configBuilder.build());
    }

    /**
     * Creates the queue on first use if onCreate has not already done so.
     */
    public static <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * The lock on the class makes two threads that call this at once share one queue. appContext
     * must already be set by onCreate, because the queue is built from it.
     */
    public synchronized static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            HttpStack httpStack = new NetworkStack();
            requestQueue = Volley.newRequestQueue(appContext, httpStack);
        }
        return requestQueue;
    }

    public static MaoMaoApplication getInstance() {
        return instance;
    }

    /**
     * Same lazy, locked creation as the request queue, and it also depends on appContext being set
     * first.
     */
    public synchronized static LocationClient getLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(appContext);
        }

        return locationClient;
    }

    /**
     * The user file is read only when the login check passes and the file exists and is non-empty.
     * In every other case userVO stays null. The file name must match the one used by saveUser.
     */
    private void loadUser() {
        loggedIn = Utils.isLoggedIn(MaoMaoApplication.appContext, null);
        if (loggedIn) {
            File file = new File(getFilesDir(), "uservo.gson");
            if (file.exists() && file.length() > 0) {
                userVO = Utils.readJsonObject(file, UserVO.class);
                if (userVO == null) {
                    AppLog.warning(TAG, "UserVO is null after successfully reading from file");
                } else {
                    AppLog.info(TAG, "UserVO successfully read from file");
                }
            }
        }
    }

    /**
     * Writes the in-memory flag under "logged_in" in the shared preferences file. apply() updates
     * the in-memory preferences at once and writes them to disk in the background.
     */
    private void saveLoginState() {
        getSharedPreferences("maomao_shared_pref", MODE_PRIVATE).edit()
                .putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * Starts location updates on first start, because "first_start" defaults to true and nothing
     * here sets it. After that it starts them only when fine location permission has been granted,
     * and otherwise shows a toast. Updates then repeat every 300000 ms (5 minutes) in
     * battery-saving mode. Address data is requested so that getCity can be filled.
     */
    public void startLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences("maomao_shared_pref", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("first_start", true) ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient = getLocationClient();

            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
            option.setScanSpan(1000 * 60 * 5); // 设置发起定位请求的间隔
            option.setIsNeedAddress(true);// 设置需要地址信息
            locationClient.setLocOption(option);

            // 注册监听函数
            locationClient.start();
            // Registers this object so that each result reaches onReceiveLocation.
            locationClient.registerLocationListener(this);
        } else {
            Toast.makeText(this, R.string.perm_loc_not_granted, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each change is written to the user file at once. The lock on this instance keeps the field
     * and the file write together.
     */
    public synchronized void setUserVO(UserVO userVO) {
        this.userVO = userVO;
        saveUser();
    }

    /**
     * Persists the flag to shared preferences right away, under the same lock as setUserVO.
     */
    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        saveLoginState();
    }

    /**
     * Request the location to refresh it.
     */
    public void requestLocation() {
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(TAG, "Manually requesting location ");
        }
        // locationClient is still null when startLocation skipped setup and getLocationClient was
        // never called. In that case the request is silently skipped.
        if (locationClient != null) {
            locationClient.requestLocation();
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public UserVO getUserVO() {
        return userVO;
    }

    /**
     * Returns the result of Utils.writeObjectToFile for the current userVO. This is the same file
     * that loadUser reads at startup.
     */
    public boolean saveUser() {
        File file = new File(getFilesDir(), "uservo.gson");
        return Utils.writeObjectToFile(userVO, file);
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() { return city; }

    /**
     * The order here matters: instance and appContext come first, because getRequestQueue and
     * startLocation build their singletons from appContext. The user is loaded last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        appContext = getApplicationContext();
        // Instantiates the queue immediately when the application starts.
        requestQueue = getRequestQueue();

        startLocation();

        // Initialize image component
        initImageLoader(appContext);

        // Load from file
        loadUser();
    }

    /**
     * Only GPS, offline, network and cached fixes update the fields. Any other location type, or a
     * null result, resets them to -200.0 and a null city, so a failed fix overwrites an earlier
     * good one.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {

            // We have a valid location only when it's GPS_LOCATION, OFFLINE_LOCATION, NETWORK_LOCATION, or CACHE_LOCATION.
            int locType = bdLocation.getLocType();
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeOffLineLocation
                    || locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeCacheLocation) {
                longitude = bdLocation.getLongitude();
                latitude = bdLocation.getLatitude();
                city = bdLocation.getCity();
            } else {
                longitude = -200.0;
                latitude = -200.0;
                city = null;
            }

            if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
                AppLog.debug(TAG, "bdLocation.getLocType(): " + bdLocation.getLocType());
                AppLog.debug(TAG, "onReceiveLocation Longitude: " + longitude);
                AppLog.debug(TAG, "onReceiveLocation Latitude: " + latitude);
            }
        } else {
            longitude = -200.0;
            latitude = -200.0;
            city = null;
        }
    }
}
