package com.talletra.videocalleridvideoringtone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.talletra.videocalleridvideoringtone.appicon.Java_Grid_Utils;
import com.talletra.videocalleridvideoringtone.util.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import videostatus.VideoStatusServer;

/** Shared steps of the tests: the app's static state, the stand-in server, launching, waiting. */
public class TestSupport {
    public static final String PACKAGE = "com.talletra.videocalleridvideoringtone";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resets what the app keeps in static fields and starts the stand-in web service. */
    public static VideoStatusServer startServer() throws Exception {
        Constant.load = 0;
        DEV_ST_MainActivity.videos.clear();
        DEV_ST_MainActivity.id = "YOUR_APP_ID";
        Java_Grid_Utils.packArr.clear();
        // Glide's engine would wait on loads that a former test's looper dropped.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        // NotificationManagerCompat keeps the last listener list it read while the setting is unset.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
        return VideoStatusServer.start().useAsProxy();
    }

    /**
     * A web service whose connection drops mid-answer: it promises 100000 bytes, sends 1000 and
     * closes. It takes the stand-in server's place as the http proxy until it is stopped.
     */
    public static HttpServer droppingServer() throws IOException {
        HttpServer dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dropping.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        dropping.start();
        System.setProperty("http.proxyPort", String.valueOf(dropping.getAddress().getPort()));
        return dropping;
    }

    /** What a user grants on first run: the runtime permissions and notification access. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                PACKAGE + "/" + PACKAGE + ".service.NLService");
    }

    /**
     * Starts the main screen the way the launcher does, from the manifest's launcher intent, and
     * waits for the more-apps fetch it starts, which would otherwise run on into the next test.
     */
    public static ActivityController<DEV_ST_MainActivity> launch() throws InterruptedException {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        ActivityController<DEV_ST_MainActivity> controller = Robolectric.buildActivity(DEV_ST_MainActivity.class, launch).setup();
        GridView apps = controller.get().findViewById(R.id.gridView);
        waitFor(() -> apps.getAdapter() != null);
        return controller;
    }

    /** The phone's PHONE_STATE broadcast of a ringing call, delivered to the manifest's receivers. */
    public static void ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    public static void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper 50 ms at a time, letting background work go on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
