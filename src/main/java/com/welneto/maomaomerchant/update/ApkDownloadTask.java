/*
 * Downloads an update APK in the background, verifies it and starts the system installer, while a
 * modal progress dialog shows its progress. The constructor shows the dialog at once, so it must
 * run on a thread with a Looper, normally the UI thread, before execute is called with the URL as
 * the first argument. doInBackground streams the response into a fixed file in the app's external
 * files directory and publishes percentages to the dialog's progress bar. The file is kept only if
 * its package name and signing certificates match the installed app. Completion and cancellation
 * both dismiss the dialog and report to the DownloadListener.
 */
package com.welneto.maomaomerchant.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.NetworkStack;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class ApkDownloadTask extends AsyncTask<String, Integer, Boolean>{

    private static final String tag = ApkDownloadTask.class.getSimpleName();

    private ProgressBar progressBar;
    private AlertDialog dialog;
    private Context context;
    /**
     * Same path for every download, so a new download overwrites any earlier file there.
     */
    private final File apkFile;
    private DownloadListener listener;
    /**
     * A mandatory download gets no Cancel button, and the dialog is non-cancelable, so the user
     * cannot dismiss it until the task ends.
     */
    private boolean mandatory = false;

    public ApkDownloadTask(Context context, boolean mandatory, DownloadListener listener){
        this.context = context;
        apkFile = new File(this.context.getExternalFilesDir("app"),
                "maomaomerchant.apk");
        this.mandatory = mandatory;
        this.listener = listener;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.downloading)
                .setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View pb_view = inflater.inflate(R.layout.horizontal_progress_bar, null);
        dialogBuilder.setView(pb_view);
        progressBar = (ProgressBar) pb_view.findViewById(R.id.progressBar);

        if(!mandatory){
            dialogBuilder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // cancel(true) may interrupt the worker; the download loop also polls
                            // isCancelled after each chunk, and AsyncTask then calls onCancelled
                            // instead of onPostExecute.
                            ApkDownloadTask.this.cancel(true);
                        }
                    });
        }

        dialog = dialogBuilder.show();
    }

    @Override
    protected void onPreExecute(){}

    @Override
    protected Boolean doInBackground(String... url){
        if(Utils.isDebug() && Utils.getLogLevel() >= 13){
            AppLog.debug(tag, "doInBackground url: " + url[0]);
        }
        // Any exception from the download, such as a timeout or I/O error, becomes a false result
        // instead of reaching the UI thread.
        boolean flag = true;
        try{
            flag = downloadApk(url[0]);
        }catch(Exception e){
            flag = false;
            if(Utils.getLogLevel() >= 10){
                AppLog.error(tag, e.getMessage());
            }
        }

        return flag;
    }

    @Override
    protected void onPostExecute(Boolean flag){
        if(Utils.isDebug() && Utils.getLogLevel() >= 13){
            AppLog.debug(tag, "onPostExecute");
        }
        // Reached only when the task was not cancelled.
        dialog.dismiss();
        // The mandatory flag given at construction is passed on as isMandatory.
        listener.onFinished(flag, mandatory);
    }


    // download APK form given url
    private boolean downloadApk(String remoteUrl) throws IOException{
        URL url = new URL(NetworkStack.rewriteUrl(remoteUrl));

        // open connection based on the URL path
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Fails after 15 s without a connection or 10 s without data on a read; either raises an
        // IOException that doInBackground turns into false.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();

        int responseCode = conn.getResponseCode();
        if(Utils.isDebug() && Utils.getLogLevel() >= 13){
            AppLog.debug(tag, "HttpURLConnection.ResponseCode: " + responseCode);
        }

        // A non-200 status returns false without creating or touching the local file.
        if(responseCode == HttpURLConnection.HTTP_OK){
            InputStream is = conn.getInputStream();
            if(Utils.isDebug() && Utils.getLogLevel() >= 13){
                AppLog.debug(tag, "Local file path:" + apkFile.getCanonicalPath());
            }
            FileOutputStream fos = new FileOutputStream(apkFile);

            byte[] buffer = new byte[1000];
            int len;
            int bytesRead = 0;
            int totalBytes = conn.getContentLength();

            // Read bytes to the Buffer until there is nothing more to read(-1).
            while((len = is.read(buffer)) != -1){
                fos.write(buffer, 0, len);
                bytesRead += len;

                // Cancellation is checked after each chunk is written, so a partial file remains
                // at this point; onCancelled deletes it.
                if(isCancelled()){
                    if(Utils.isDebug() && Utils.getLogLevel() >= 13){
                        AppLog.debug(tag, " Cancelled");
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    return false;
                }else{
                    // Floats avoid integer division: 500000 of 2000000 bytes gives 0.25 * 100 =
                    // 25, whereas int division would stay 0 until the end.
                    int progress = (int) (((float) bytesRead / (float) totalBytes) * 100);
                    publishProgress(progress);
                }
            }

            fos.flush();
            fos.close();
            is.close();

            // Verification runs after the streams are closed so the package manager reads the
            // complete file.
            if(!hasAppSignature(apkFile)){
                if(Utils.getLogLevel() >= 10){
                    AppLog.error(tag, "Downloaded apk does not match the installed app");
                }
                apkFile.delete();
                return false;
            }

            // The installer is launched from the background thread before returning true; the
            // listener hears of success later, in onPostExecute.
            installApk(apkFile);
            return true;
        }else{
            return false;
        }
    }

    // Check that the APK belongs to this app and carries the same signing certificates
    private boolean hasAppSignature(File file){
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        // An unparseable archive, one without signatures, or one for a different package is
        // rejected before the installed app is queried.
        if(archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)){
            return false;
        }
        try{
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if(installedInfo.signatures == null){
                return false;
            }
            // Comparing as sets ignores certificate order, so both packages must carry exactly the
            // same set of certificates.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }

    // Install downloaded APK
    private void installApk(File file){
        if(Utils.isDebug() && Utils.getLogLevel() >= 13){
            AppLog.debug(tag, "Trying to install apk");
        }
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
        // the file URI points at the path written above.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    protected void onProgressUpdate(Integer... progress){
        progressBar.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled(Boolean flag){
        if(Utils.isDebug() && Utils.getLogLevel() >= 13){
            AppLog.debug(tag, "onCancelled");
        }
        // Removes whatever was written, partial or complete, before the listener is notified.
        apkFile.delete();
        dialog.dismiss();
        listener.onDownloadCancelled();
    }

    /**
     * Callbacks arrive on the UI thread: onFinished after an uncancelled run, with its success
     * flag and the constructor's mandatory flag, or onDownloadCancelled after cancellation.
     */
    public interface DownloadListener{
        void onDownloadCancelled();
        void onFinished(boolean flag, boolean isMandatory);
    }
}
