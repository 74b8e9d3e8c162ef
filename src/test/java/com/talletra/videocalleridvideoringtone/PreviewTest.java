package com.talletra.videocalleridvideoringtone;

import static org.junit.Assert.*;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private DEV_ST_Preview open() {
        return Robolectric.buildActivity(DEV_ST_Preview.class).setup().get();
    }

    @Test
    public void showsTheStoredVideoThemeAndBlurAndLeaves() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
                .putBoolean("alvideo", true).putString("videouri", "/videos/Status-1.mp4")
                .putString("bgThemePath", "theme/bg12.png").commit();
        for (int button : new int[]{R.id.accept, R.id.decline}) {
            DEV_ST_Preview preview = open();
            assertEquals(View.VISIBLE, preview.findViewById(R.id.video).getVisibility());
            assertEquals("Caller Name", ((TextView) preview.findViewById(R.id.nameTV)).getText().toString());
            assertEquals(View.GONE, preview.findViewById(R.id.colorVideo).getVisibility());
            assertEquals(View.VISIBLE, preview.findViewById(R.id.blurLayout).getVisibility());
            assertEquals(Uri.parse("file:///android_asset/theme/bg12.png"),
                    ReflectionHelpers.getField(preview.findViewById(R.id.themeBG).getTag(), "model"));
            preview.findViewById(button).performClick();
            assertTrue(preview.isFinishing());
        }
        DEV_ST_Preview preview = open();
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void colourClipWinsAndBlurCanBeOff() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
                .putBoolean("alvideo", true).putString("videouri", "/videos/Status-1.mp4")
                .putBoolean("isColor", true).putString("coloruri", "/videos/Color-1.mp4").putBoolean("blur", false).commit();
        DEV_ST_Preview preview = open();
        assertEquals(View.GONE, preview.findViewById(R.id.video).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.colorVideo).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.blurLayout).getVisibility());
    }
}
