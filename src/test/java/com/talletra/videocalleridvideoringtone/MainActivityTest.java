package com.talletra.videocalleridvideoringtone;

import static com.talletra.videocalleridvideoringtone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ImageView;

import com.talletra.videocalleridvideoringtone.util.Constant;
import com.talletra.videocalleridvideoringtone.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import videostatus.VideoStatusServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    VideoStatusServer server;

    @Before
    public void setUp() throws Exception {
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
        assertEquals(height * 168 / 1920, main.findViewById(R.id.top).getLayoutParams().height);
        ImageView callerId = main.findViewById(R.id.callerIdIV);
        assertEquals(R.drawable.on_switch, shadowOf(callerId.getDrawable()).getCreatedFromResId());
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", 0);
        assertEquals("android.resource://" + PACKAGE + "/" + R.raw.dev_default, prefs.getString("videouri", null));
        ShadowActivity shadow = shadowOf(main);
        Map<String, Integer> requests = new HashMap<>();
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            requests.put(started.intent.getAction(), started.requestCode);
        }
        assertEquals(-1, (int) requests.get(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertEquals(159, (int) requests.get(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        ImageView bg = main.findViewById(R.id.bgIV);
        waitFor(() -> bg.getDrawable() != null);
    }

    @Test
    public void backgroundTasksFetchAndCopyVideos() throws Exception {
        grantAll();
        DEV_ST_MainActivity main = launch().get();
        File folder = new File(Helper.getRawDPath(main));
        waitFor(() -> Constant.load == 1 && new File(folder, "Status-3.mp4").length() > 0
                && new File(folder, "Video-" + R.raw.v3 + ".mp4").length() > 0);
        assertEquals(2, DEV_ST_MainActivity.videos.size());
        assertEquals("Status-4", DEV_ST_MainActivity.videos.get(0).getTitle());
    }
}
