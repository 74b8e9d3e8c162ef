/*
 * Runs the app's start once and reports the result. It launches the activity the package manager
 * resolves for the package, waits until the online list and the more-apps grid have settled, then
 * prints the stored settings and what loaded. Finally it saves a drawing of the window as a PNG.
 * main lets this run as a plain program through JUnit, with the exit code telling the outcome.
 */
package com.talletra.videocalleridvideoringtone;

import static com.talletra.videocalleridvideoringtone.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.talletra.videocalleridvideoringtone.appicon.Java_Grid_Utils;
import com.talletra.videocalleridvideoringtone.util.Constant;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import videostatus.VideoStatusServer;

/**
 * The app's start on this machine (README): starts the stand-in web service, points the JVM's
 * http proxy at it, grants what a user grants on first run, launches the manifest's launcher
 * activity under Robolectric, prints what the main screen shows and writes it to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        // Only this class runs, and each failure's stack trace is printed before the exit.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 on success and 1 otherwise, so a calling script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        VideoStatusServer server = startServer();
        grantAll();
        // The overlay permission is reported as given, as a user would have set it before using
        // the main screen.
        ShadowSettings.setCanDrawOverlays(true);
        // The activity class is taken from the launch intent resolved from the manifest rather
        // than named here. asSubclass throws at once if that class is not a DEV_ST_MainActivity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        DEV_ST_MainActivity main = (DEV_ST_MainActivity) Robolectric
                .buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(DEV_ST_MainActivity.class), launch)
                .setup().get();
        GridView apps = main.findViewById(R.id.gridView);
        // Constant.load leaves 0 whether the online list loaded or failed. The grid counts as
        // ready once it has laid out one child per entry its adapter reports.
        waitFor(() -> Constant.load != 0 && apps.getAdapter() != null && apps.getChildCount() == apps.getAdapter().getCount());
        // Lets the icon and background loads finish, then runs the looper once to show them.
        Thread.sleep(1000);
        waitFor(() -> true);

        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", 0);
        System.out.println("Main screen of " + main.getString(R.string.app_name));
        // Each fallback is what the line prints when the key is missing. With no inCall stored,
        // Caller ID shows as on.
        System.out.println("  Caller ID: " + (prefs.getBoolean("inCall", true) ? "on" : "off"));
        System.out.println("  Vibrate: " + (prefs.getBoolean("vibrate", false) ? "on" : "off"));
        System.out.println("  Background: " + prefs.getString("bgThemePath", "theme/bg14.png (default)"));
        System.out.println("  Video: " + prefs.getString("videouri", null));
        // After the wait above, load is never 0 here, so anything but 1 prints the failure text.
        System.out.println("  Online videos: " + (Constant.load == 1 ? DEV_ST_MainActivity.videos.size() : "failed to load"));
        System.out.println("  More apps: " + Java_Grid_Utils.packArr);

        View screen = main.getWindow().getDecorView();
        // The bitmap is the decor view's laid-out size. The native graphics mode on the class
        // makes drawing into it produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The server is stopped only after the screenshot has been written.
        server.stop();
    }
}
