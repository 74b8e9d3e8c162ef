package com.talletra.videocalleridvideoringtone;

import static com.talletra.videocalleridvideoringtone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.talletra.videocalleridvideoringtone.util.Constant;
import com.talletra.videocalleridvideoringtone.util.Helper;
import com.talletra.videocalleridvideoringtone.util.Videos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import videostatus.VideoStatusServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    static final String ONLINE = "http://videostatus.example/phpstack/videos/YOUR_APP_ID/Status-4.mp4";
    VideoStatusServer server;
    NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ColorThemeActivity openList() throws Exception {
        ColorThemeActivity list = Robolectric.buildActivity(ColorThemeActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.videoRV);
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        return list;
    }

    private View cell(ColorThemeActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.videoRV)).getChildAt(position).findViewById(R.id.relvid);
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private void addOnlineVideo() {
        DEV_ST_MainActivity.videos.add(new Videos("Status-4", ONLINE, "1886"));
        Constant.load = 1;
    }

    @Test
    public void listShowsLocalVideosWithThumbsThenOnlineOnes() throws Exception {
        grantAll();
        DEV_ST_MainActivity main = launch().get();
        File folder = new File(Helper.getRawDPath(main));
        waitFor(() -> Constant.load == 1 && folder.list().length == 6);
        main.findViewById(R.id.openVideo).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, open.requestCode);
        assertEquals(ColorThemeActivity.class.getName(), open.intent.getComponent().getClassName());

        ColorThemeActivity list = Robolectric.buildActivity(ColorThemeActivity.class, open.intent).setup().get();
        assertEquals(8, list.videoList.size());
        for (int i = 0; i < 6; i++) {
            String name = new File(list.videoList.get(i).getPath()).getName().replace(".mp4", ".png");
            list.getAssets().open("thumb/" + name).close();
        }
        assertTrue(list.videoList.get(6).getPath().contains("phpstack"));
    }

    @Test
    public void onlineVideosJoinOnlyOnceLoaded() throws Exception {
        ColorThemeActivity list = Robolectric.buildActivity(ColorThemeActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());
        addOnlineVideo();
        waitFor(() -> list.videoList.size() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());

        Constant.load = 2;
        ColorThemeActivity failed = Robolectric.buildActivity(ColorThemeActivity.class).setup().get();
        assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
        assertTrue(failed.videoList.isEmpty());
    }

    @Test
    public void localVideoIsPreviewedAndSet() throws Exception {
        File local = new File(Helper.getRawDPath(app()), "Video-1.mp4");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        Constant.load = 2;
        ColorThemeActivity list = openList();
        cell(list, 0).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(DEV_ST_PreviewSet.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, DEV_ST_PreviewSet.from);
        assertTrue(DEV_ST_PreviewSet.isDef);
        assertEquals(Uri.fromFile(local), ColorThemeActivity.videoUri);

        DEV_ST_PreviewSet set = Robolectric.buildActivity(DEV_ST_PreviewSet.class, preview).setup().get();
        set.findViewById(R.id.save).performClick();
        SharedPreferences prefs = set.getSharedPreferences("MyPrefs", 0);
        assertEquals(Uri.fromFile(local).toString(), prefs.getString("videouri", null));
        assertTrue(prefs.getBoolean("alvideo", false));
        assertFalse(prefs.getBoolean("isColor", true));
        assertEquals("Video is set Sucessfully", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(set).getNextStartedActivity();
        assertEquals(DEV_ST_MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void onlineVideoNeedsNetworkThenDownloadsOnSave() throws Exception {
        addOnlineVideo();
        ColorThemeActivity list = openList();
        setOnline(false);
        cell(list, 0).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        setOnline(true);
        cell(list, 0).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(1, DEV_ST_PreviewSet.from);
        assertEquals("Status-4", preview.getStringExtra("title"));
        assertEquals(ONLINE, preview.getStringExtra("path"));
        assertEquals("http://videostatus.example/phpstack/videos/YOUR_APP_ID/thumbs/Status-4.webp", preview.getStringExtra("thumb"));
        DEV_ST_PreviewSet set = Robolectric.buildActivity(DEV_ST_PreviewSet.class, preview).setup().get();
        assertEquals(ONLINE, shadowOf((VideoView) set.findViewById(R.id.video)).getVideoPath());

        setOnline(false);
        set.findViewById(R.id.save).performClick();
        waitFor(() -> findText(set.getWindow().getDecorView(), "Retry") != null);
        assertNotNull(findText(set.getWindow().getDecorView(), "No Internet Connection"));
        setOnline(true);
        findText(set.getWindow().getDecorView(), "Retry").performClick();
        File saved = new File(Helper.getDownPath(set), "Status-4.mp4");
        SharedPreferences prefs = set.getSharedPreferences("MyPrefs", 0);
        waitFor(() -> saved.getAbsolutePath().equals(prefs.getString("videouri", null)));
        assertEquals(new File("stubs/server/files/phpstack/videos/YOUR_APP_ID/Status-4.mp4").length(), saved.length());
        assertTrue(prefs.getBoolean("alvideo", false));
    }

    @Test
    public void previewWithNoVideoChosenCloses() {
        DEV_ST_PreviewSet.from = 0;
        DEV_ST_PreviewSet.isDef = false;
        assertTrue(Robolectric.buildActivity(DEV_ST_PreviewSet.class).setup().get().isFinishing());
    }

    @Test
    public void droppedDownloadSavesNothingAndOffersSaveAgain() throws Exception {
        DEV_ST_PreviewSet.from = 1;
        Intent preview = new Intent(app(), DEV_ST_PreviewSet.class).putExtra("title", "Status-4").putExtra("path", ONLINE);
        DEV_ST_PreviewSet set = Robolectric.buildActivity(DEV_ST_PreviewSet.class, preview).setup().get();
        HttpServer dropping = droppingServer();
        try {
            set.findViewById(R.id.save).performClick();
            waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            dropping.stop(0);
        }
        assertFalse(new File(Helper.getDownPath(set), "Status-4.mp4").exists());
        assertEquals(View.VISIBLE, set.findViewById(R.id.save).getVisibility());
        assertNull(set.getSharedPreferences("MyPrefs", 0).getString("videouri", null));
    }

    @Test
    public void onlineVideoAlreadyOnDiskIsPlayedAndSavedFromDisk() throws Exception {
        File saved = new File(Helper.getDownPath(app()), "Status-4.mp4");
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        DEV_ST_PreviewSet.from = 1;
        Intent preview = new Intent(app(), DEV_ST_PreviewSet.class).putExtra("title", "Status-4").putExtra("path", ONLINE);
        DEV_ST_PreviewSet set = Robolectric.buildActivity(DEV_ST_PreviewSet.class, preview).setup().get();
        assertEquals(saved.getAbsolutePath(), shadowOf((VideoView) set.findViewById(R.id.video)).getVideoPath());
        set.findViewById(R.id.save).performClick();
        assertEquals(saved.getAbsolutePath(), set.getSharedPreferences("MyPrefs", 0).getString("videouri", null));
        assertEquals(3, saved.length());
    }

    /** The view showing the given text, searched through the whole tree. */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
