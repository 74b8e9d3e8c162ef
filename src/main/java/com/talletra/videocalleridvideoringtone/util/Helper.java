package com.talletra.videocalleridvideoringtone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Small shared helpers: network state, toasts, logging and the app's video folders.
 */
public class Helper {
    public static final String TAG = "VideoCallerID";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String message) {
        showLog(TAG, message);
    }

    public static void showLog(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Folder of the local videos: the copies of the bundled raw videos and the first three server
     * videos.
     */
    public static String getRawDPath(Context context) {
        return getFolder(context, "Videos");
    }

    /**
     * Folder of the online videos the user chose and downloaded.
     */
    public static String getDownPath(Context context) {
        return getFolder(context, "Downloads");
    }

    private static String getFolder(Context context, String name) {
        File folder = new File(context.getExternalFilesDir(null), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
