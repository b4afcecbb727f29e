/*
 * Client for the update server. getUpdateVerison asks Retrofit for the newest version and delivers
 * the result on the main thread. doDownload streams the file to disk through a separately built
 * OkHttpClient, on OkHttp's background threads. Every UpdateListener callback is posted to the
 * main thread through mainHandler.
 */
package apache.rio.kluas_update.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.retrofit.UpdateObserver;
import apache.rio.kluas_update.retrofit.UpdateRetrofit;
import apache.rio.kluas_update.utils.Lg;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Requests of the update server: the newest version, and the download of its file.
 */
public class AppHttpReq {
    private static final String TAG = AppHttpReq.class.getSimpleName();
    /**
     * Bound to the main looper, so callbacks posted from OkHttp threads run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily by getDownloadClient and shared by all downloads.
     */
    private static OkHttpClient downloadClient;

    interface UpdateApi {
        /**
         * params: appname (package name) and channel.
         */
        @GET("/api/update")
        Observable<DataModel<AppBean>> getUpdateVerison(@QueryMap Map<String, String> params);
    }

    /**
     * The request runs on the io scheduler, and the observer receives its result on the main
     * thread.
     */
    public static void getUpdateVerison(HashMap<String, String> params, UpdateObserver<DataModel<AppBean>> observer) {
        UpdateRetrofit.get().create(UpdateApi.class).getUpdateVerison(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Saves url to saveDir + the url's last segment ("/name.apk"), the path DownloadActivity
     * derives too. Progress and the result are called back on the main thread.
     */
    public static void doDownload(String url, String saveDir, UpdateListener listener) {
        if (TextUtils.isEmpty(url)) {
            // An empty url starts no request and only reports onGoMain.
            mainHandler.post(listener::onGoMain);
            return;
        }
        // The file name is the url's part from its last slash on: a url ending in "/files/app.apk"
        // saves to saveDir + "/app.apk". saveDir should therefore have no trailing slash.
        String path = saveDir + url.substring(url.lastIndexOf("/"));
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the callbacks run on an OkHttp worker thread.
        getDownloadClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Lg.de(TAG, "download failed :" + e.getMessage());
                mainHandler.post(() -> listener.onFailed(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return.
                try (ResponseBody body = response.body()) {
                    // A non-2xx reply reports "HTTP" and its status code; no file has been created
                    // at this point.
                    if (!response.isSuccessful() || body == null) {
                        String err = "HTTP " + response.code();
                        mainHandler.post(() -> listener.onFailed(err));
                        return;
                    }
                    File file = new File(path);
                    // contentLength is -1 when the server sends no length; the download then still
                    // completes but reports no progress.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // Example: 5000000 bytes of 20000000 gives 25. done is a long, so
                                // done * 100 does not overflow for large files.
                                int percent = (int) (done * 100 / total);
                                // Posting only when the percent changes keeps progress messages to
                                // about one per percent, not one per 8 KB read.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    mainHandler.post(() -> listener.inProgress(percent));
                                }
                            }
                        }
                    }
                    // Posted after both streams are closed, so the file is complete when onSuccess
                    // reads it.
                    mainHandler.post(() -> listener.onSuccess(path));
                } catch (IOException e) {
                    // Removes the partly written file so a later run does not find a truncated
                    // download at the same path.
                    new File(path).delete();
                    mainHandler.post(() -> listener.onFailed(String.valueOf(e.getMessage())));
                }
            }
        });
    }

    /**
     * synchronized so that concurrent first calls create a single client. The read timeout limits
     * each wait for data, not the whole download.
     */
    private static synchronized OkHttpClient getDownloadClient() {
        if (downloadClient == null) {
            downloadClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return downloadClient;
    }
}
