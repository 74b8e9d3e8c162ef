package com.talletra.videocalleridvideoringtone;

import static com.talletra.videocalleridvideoringtone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Test
    public void tapOnABundledBackgroundStoresItsAssetPath() throws Exception {
        DEV_ST_ThemeActivity theme = Robolectric.buildActivity(DEV_ST_ThemeActivity.class).setup().get();
        RecyclerView grid = theme.findViewById(R.id.themeRV);
        assertEquals(4, grid.getAdapter().getItemCount());
        waitFor(() -> grid.getChildCount() == 4);
        grid.getChildAt(3).findViewById(R.id.relbg).performClick();

        SharedPreferences prefs = theme.getSharedPreferences("MyPrefs", 0);
        assertEquals("theme/bg14.png", prefs.getString("bgThemePath", null));
        assertFalse(prefs.getBoolean("boolTheme", true));
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
        assertTrue(theme.isFinishing());
    }

    @Test
    public void pictureOfTheUsersOwnStoresItsUri() {
        DEV_ST_ThemeActivity theme = Robolectric.buildActivity(DEV_ST_ThemeActivity.class).setup().get();
        theme.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(theme).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        shadowOf(theme).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(theme.isFinishing());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(theme).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        SharedPreferences prefs = theme.getSharedPreferences("MyPrefs", 0);
        assertEquals(picture.toString(), prefs.getString("bgThemePath", null));
        assertTrue(prefs.getBoolean("boolTheme", false));
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
    }
}
