/*
 * Checks the main screen under Robolectric against a VideoStatusServer that is started before each
 * test and stopped after it. The tests cover the stored switches and the access the screen asks
 * for at launch, and the background picker round trip. They also cover the more-apps grid filtered
 * by installed packages, the exit prompt, the auto-start prompt by maker, and the background tasks
 * that fetch the online list and copy videos into the local folder. launch, ring, grantAll,
 * waitFor and the servers come from TestSupport.
 */
package com.talletra.videocalleridvideoringtone;

import static com.talletra.videocalleridvideoringtone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.talletra.videocalleridvideoringtone.appicon.Java_Grid_Utils;
import com.talletra.videocalleridvideoringtone.util.Constant;
import com.talletra.videocalleridvideoringtone.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import videostatus.VideoStatusServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    VideoStatusServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so a test that stops it early, as
        // moreAppsEmptyWhenTheServiceIsDown does, leaves the next one unaffected.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openingShowsStoredStateAndAsksForAccess() throws Exception {
        DEV_ST_MainActivity main = launch().get();
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // The top bar height scales from a 1920 design height. On a 1280 px high screen it is
        // 1280*168/1920 = 112.
        assertEquals(height * 168 / 1920, main.findViewById(R.id.top).getLayoutParams().height);
        ImageView callerId = main.findViewById(R.id.callerIdIV);
        // With nothing stored for inCall, a first launch shows the caller ID switch as on.
        assertEquals(R.drawable.on_switch, shadowOf(callerId.getDrawable()).getCreatedFromResId());
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", 0);
        // The bundled dev_default video is stored as the chosen video when none is set.
        assertEquals("android.resource://" + PACKAGE + "/" + R.raw.dev_default, prefs.getString("videouri", null));
        ShadowActivity shadow = shadowOf(main);
        Map<String, Integer> requests = new HashMap<>();
        // Drains every activity started for a result into a map keyed by action, so their start
        // order does not matter.
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            requests.put(started.intent.getAction(), started.requestCode);
        }
        // -1 is the code Robolectric records for a plain startActivity. So the overlay settings
        // expect no result, while the notification listener settings come back with 159.
        assertEquals(-1, (int) requests.get(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertEquals(159, (int) requests.get(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        // The runtime permission request uses code 100.
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        ImageView bg = main.findViewById(R.id.bgIV);
        // The background image is set asynchronously, so the test waits for a drawable rather than
        // asserting at once.
        waitFor(() -> bg.getDrawable() != null);
    }

    @Test
    public void callerIdSwitchFlipsAndGatesTheOverlay() throws Exception {
        DEV_ST_MainActivity main = launch().get();
        ImageView callerId = main.findViewById(R.id.callerIdIV);
        callerId.performClick();
        // One tap stores inCall false and shows the off switch, and a ring afterwards starts no
        // service.
        assertFalse(main.getSharedPreferences("MyPrefs", 0).getBoolean("inCall", true));
        assertEquals(R.drawable.off_switch, shadowOf(callerId.getDrawable()).getCreatedFromResId());
        ring("+15550100");
        assertNull(shadowOf(app()).getNextStartedService());

        // Turning caller ID back on re-runs the maker check. On a Xiaomi device this shows the
        // auto-start prompt.
        ShadowBuild.setManufacturer("Xiaomi");
        callerId.performClick();
        assertTrue(main.getSharedPreferences("MyPrefs", 0).getBoolean("inCall", false));
        assertEquals(R.drawable.on_switch, shadowOf(callerId.getDrawable()).getCreatedFromResId());
        assertTrue("deviceCheck() shows the auto-start prompt", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vibrateSwitchFlips() throws Exception {
        DEV_ST_MainActivity main = launch().get();
        ImageView vibrate = main.findViewById(R.id.vibrateIV);
        vibrate.performClick();
        assertTrue(main.getSharedPreferences("MyPrefs", 0).getBoolean("vibrate", false));
        assertEquals(R.drawable.on_switch, shadowOf(vibrate.getDrawable()).getCreatedFromResId());
        vibrate.performClick();
        assertFalse(main.getSharedPreferences("MyPrefs", 0).getBoolean("vibrate", true));
    }

    @Test
    public void backgroundPickerReturnsAndRedrawsTheCircle() throws Exception {
        DEV_ST_MainActivity main = launch().get();
        main.findViewById(R.id.bgIV).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The background picker is opened with request code 11, and that code routes its result
        // back to the main screen.
        assertEquals(11, picker.requestCode);
        assertEquals(DEV_ST_ThemeActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The picker's choice is faked by writing bgThemePath and then delivering RESULT_OK, so
        // the main screen reloads the background from the preference.
        main.getSharedPreferences("MyPrefs", 0).edit().putString("bgThemePath", "theme/bg12.png").commit();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, null);
        ImageView bg = main.findViewById(R.id.bgIV);
        // Glide keeps its request in the view's tag, and the request's model is the asset uri it
        // loads. This shows the new choice was requested.
        assertEquals(Uri.parse("file:///android_asset/theme/bg12.png"), ReflectionHelpers.getField(bg.getTag(), "model"));
    }

    @Test
    public void moreAppsListsOnlyAppsNotInstalled() throws Exception {
        ActivityController<DEV_ST_MainActivity> controller = launch();
        GridView grid = controller.get().findViewById(R.id.gridView);
        // The server's list gives three apps here, none of them installed yet.
        assertEquals(3, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh cell, and tapping entry 0 opens its store
        // page.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.musicplayer"), shadowOf(app()).getNextStartedActivity().getData());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.musicplayer";
        shadowOf(app().getPackageManager()).installPackage(installed);
        // Once the first app is installed, a pause and resume rebuilds the list without it, so the
        // count drops from 3 to 2.
        controller.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(Java_Grid_Utils.packArr.get(0).startsWith("com.example.musicplayer_"));
    }

    @Test
    public void moreAppsEmptyWhenTheServiceIsDown() throws Exception {
        server.stop();
        // The flag is preset to true. With the server down, launching clears it to false and
        // leaves the grid empty.
        Java_Grid_Utils.packageisLoad = true;
        GridView grid = launch().get().findViewById(R.id.gridView);
        assertFalse(Java_Grid_Utils.packageisLoad);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void exitPromptClosesOrReturns() throws Exception {
        DEV_ST_MainActivity main = launch().get();
        // Back opens the exit prompt instead of closing the main screen.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        ExitActivity cancelled = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        // Both prompt buttons share one layout params object, so their widths match.
        assertEquals(cancelled.findViewById(R.id.ivok).getWidth(), cancelled.findViewById(R.id.ivcancel).getWidth());
        cancelled.findViewById(R.id.ivcancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes only the prompt, and the main screen stays open.
        assertFalse(main.isFinishing());

        ExitActivity confirmed = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        confirmed.findViewById(R.id.ivok).performClick();
        assertTrue(confirmed.isFinishing());
    }

    @Test
    public void autoStartPromptOnXiaomiUntilSkipped() throws Exception {
        // Robolectric resets the ShadowBuild values between tests, so the maker set here applies
        // to this test only.
        ShadowBuild.setManufacturer("Xiaomi");
        DEV_ST_MainActivity main = launch().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((CheckBox) prompt.findViewById(R.id.skip)).setChecked(true);
        prompt.findViewById(R.id.tvallow).performClick();
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadowOf(main).getNextStartedActivity().getComponent());
        assertEquals("checked", main.getSharedPreferences("auto", 0).getString("skipMessage", null));

        // reset clears the recorded dialog, so a null after the second launch proves no prompt was
        // shown.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoStartPromptByBrandButNotElsewhere() throws Exception {
        // The prompt is chosen by brand as well as by maker: vivo gets it, while oneplus does not.
        ShadowBuild.setBrand("vivo");
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.reset();
        ShadowBuild.setBrand("oneplus");
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backgroundTasksFetchAndCopyVideos() throws Exception {
        // grantAll runs before launch, so the start finds the access already given.
        grantAll();
        DEV_ST_MainActivity main = launch().get();
        File folder = new File(Helper.getRawDPath(main));
        // Waits for three results: the online list loaded (load 1), the third server video saved
        // as Status-3.mp4, and the raw v3 video copied, each file with non-zero length.
        waitFor(() -> Constant.load == 1 && new File(folder, "Status-3.mp4").length() > 0
                && new File(folder, "Video-" + R.raw.v3 + ".mp4").length() > 0);
        assertEquals(2, DEV_ST_MainActivity.videos.size());
        // The list holds two entries starting at Status-4, because the first three server videos
        // go to the local folder instead.
        assertEquals("Status-4", DEV_ST_MainActivity.videos.get(0).getTitle());
    }

    @Test
    public void droppedDownloadLeavesNoPartialVideo() throws Exception {
        DEV_ST_MainActivity main = launch().get();
        File video = new File(Helper.getRawDPath(main), "Status-1.mp4");
        HttpServer dropping = droppingServer();
        try {
            // The inner VideoDownloader is run directly on one file, so only its handling of the
            // transfer from the dropping server is exercised.
            AsyncTask<String, Long, Boolean> download = main.new VideoDownloader()
                    .execute("http://videostatus.example/phpstack/videos/YOUR_APP_ID/Status-1.mp4", video.getPath());
            waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            // The dropping server is stopped in finally, so it is shut down even when the wait
            // fails.
            dropping.stop(0);
        }
        // A download that fails must leave no file behind under the target name.
        assertFalse(video.exists());
    }

    @Test
    public void unknownPackageMarksTheListFailed() throws Exception {
        // A package id the server does not know makes the list load fail, giving load 2 with no
        // videos. The raw videos are still copied into the local folder.
        DEV_ST_MainActivity.id = "NO_SUCH_APP";
        grantAll();
        DEV_ST_MainActivity main = launch().get();
        waitFor(() -> Constant.load == 2);
        assertTrue(DEV_ST_MainActivity.videos.isEmpty());
        waitFor(() -> new File(Helper.getRawDPath(main), "Video-" + R.raw.v1 + ".mp4").length() > 0);
    }
}
