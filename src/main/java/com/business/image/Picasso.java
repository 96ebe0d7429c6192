/*
 * Wraps one com.squareup.picasso.Picasso built on the application context and adds two paths over
 * it. getNotificationBitmap sizes a request and hands the bitmap over through a Target that
 * pendingTargets keeps reachable until it reports. cacheFile and intoWithFileCache share the file
 * that cachedFile names from the URL. cacheFile writes it on one background thread through a .tmp
 * file and a rename. intoWithFileCache reads the file when it exists and otherwise loads the URL,
 * so a show that comes before the download finishes simply goes to the network.
 */
package com.business.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.business.scene.utils.DebugLog;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The project's image loader: a thin wrapper over com.squareup.picasso.Picasso, plus bitmaps sized
 * for notifications and a small file cache for images that are fetched before they are shown.
 * All callbacks run on the main thread.
 */
public class Picasso {

    /**
     * Receives the bitmap, or the failure, from getNotificationBitmap and intoWithFileCache.
     */
    public interface ResultCallback {
        void onSuccess(Bitmap bitmap);

        void onError();
    }

    /**
     * Built once by with() and kept for the life of the process.
     */
    private static Picasso singleton;

    // Picasso holds a Target weakly: pending targets are kept here until they report.
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * One thread, so queued downloads run one after another and never write the same cache file at
     * once.
     */
    private static final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final com.squareup.picasso.Picasso picasso;

    private Picasso(Context context) {
        this.context = context;
        this.picasso = com.squareup.picasso.Picasso.with(context);
    }

    /**
     * Synchronized so that concurrent first calls still build one instance; the context of the
     * first call is the one kept, reduced to its application context so no activity is held.
     */
    public static synchronized Picasso with(Context context) {
        if (singleton == null) {
            singleton = new Picasso(context.getApplicationContext());
        }
        return singleton;
    }

    public RequestCreator load(String url) {
        return picasso.load(url);
    }

    /**
     * Loads a bitmap for a notification: an icon is cut to the system's large icon size, a big
     * image is scaled down to the screen width.
     */
    public void getNotificationBitmap(String url, boolean isIcon, final ResultCallback callback) {
        // An empty or null URL fails at once, on the caller's thread and before any request is
        // made.
        if (TextUtils.isEmpty(url)) {
            callback.onError();
            return;
        }
        RequestCreator request = picasso.load(url);
        if (isIcon) {
            request.resizeDimen(android.R.dimen.notification_large_icon_width,
                    android.R.dimen.notification_large_icon_height).centerCrop();
        } else {
            // A target height of 0 keeps the aspect ratio, and onlyScaleDown leaves images
            // narrower than the screen at their own size.
            request.resize(context.getResources().getDisplayMetrics().widthPixels, 0).onlyScaleDown();
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                // Dropping the target here ends the strong reference that pendingTargets held for
                // the load.
                pendingTargets.remove(this);
                callback.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                callback.onError();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before into() so the target is already held if the request finishes before into()
        // returns.
        pendingTargets.add(target);
        request.into(target);
    }

    /**
     * Downloads the image into the file cache in the background, so that intoWithFileCache shows
     * it without waiting for the network.
     */
    public void cacheFile(final String url) {
        // An existing file means an earlier download finished, because the file only appears
        // through the rename below.
        final File file = cachedFile(url);
        if (file.exists()) {
            return;
        }
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Writes go to this side file, so a partly downloaded image is never seen under
                // the cache name.
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    // Creates the image_cache folder on the first download.
                    file.getParentFile().mkdirs();
                    // An HTTP error status makes getInputStream throw, which takes the catch
                    // branch below like any other failure.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Runs only after the whole body has been copied and both streams have been
                    // closed.
                    tmp.renameTo(file);
                } catch (Exception e) {
                    // Removes any partial .tmp file, so a later cacheFile call starts again from
                    // nothing.
                    tmp.delete();
                    DebugLog.logInfoTagged("Picasso", "cache file failed: " + url);
                }
            }
        });
    }

    /**
     * Shows the image in the view, from the file cache if cacheFile has stored it, else from the
     * network, and hands the shown bitmap to the callback.
     */
    public void intoWithFileCache(final ImageView imageView, String url, final ResultCallback callback) {
        File file = cachedFile(url);
        // Chooses the source when the call is made; a download that finishes afterwards is only
        // used by the next call.
        RequestCreator request = file.exists() ? picasso.load(file) : picasso.load(url);
        request.into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Reads the bitmap back from the view, because the Picasso callback does not pass
                // it.
                Drawable drawable = imageView.getDrawable();
                // Gives null when the view's drawable is not a BitmapDrawable.
                callback.onSuccess(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    private File cachedFile(String url) {
        // Names the file after the URL's hashCode in hex, unsigned: a hash of 255 gives "ff" and a
        // negative hash gives eight digits; a null URL maps to the name of "null".
        return new File(new File(context.getCacheDir(), "image_cache"), Integer.toHexString(String.valueOf(url).hashCode()));
    }
}
