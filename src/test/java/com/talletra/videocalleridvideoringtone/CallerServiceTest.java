/*
 * Drives the incoming-call overlay under Robolectric. Each test rings a number, checks that the
 * manifest's receiver started DEV_ST_CallerService, creates the service, and inspects the views it
 * added through the shadowed window manager. Setup puts the ringer in vibrate mode and stores a
 * video, so tests can see the ringer go silent while the overlay shows and come back when the call
 * ends, is answered or is declined. Single tests swap in a contacts provider, a window manager
 * that refuses the overlay, or a fake telecom media session that records the keys sent by
 * answering.
 */
package com.talletra.videocalleridvideoringtone;

import static com.talletra.videocalleridvideoringtone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talletra.videocalleridvideoringtone.service.DEV_ST_CallerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric gives every test a fresh application, so the preferences and audio state from setUp
 * start over each time.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerServiceTest {
    /**
     * This is the test application's audio manager, read back after the service has changed the
     * ringer and volumes.
     */
    AudioManager audio;

    @Before
    public void setUp() {
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is the mode the service must restore, and it differs from the silent mode
        // expected while the overlay shows.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // alvideo is set and videouri points at the bundled dev_default video, so the overlay's
        // video view is shown, as the first test checks. commit writes synchronously, so the
        // service sees these values at once.
        app().getSharedPreferences("MyPrefs", 0).edit().putBoolean("alvideo", true)
                .putString("videouri", "android.resource://" + PACKAGE + "/" + R.raw.dev_default).commit();
    }

    /** A ringing call reaches the receiver from the manifest, which starts the overlay service. */
    private ServiceController<DEV_ST_CallerService> incomingCall() {
        ring("+15550100");
        // This is the intent recorded by the receiver's startService. It is null when no service
        // was started, as when caller ID is off.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DEV_ST_CallerService.class.getName(), started.getComponent().getClassName());
        // Only onCreate runs here; onStartCommand is not called, so the overlay checks below
        // depend on what onCreate does.
        return Robolectric.buildService(DEV_ST_CallerService.class, started).create();
    }

    private List<View> overlays() {
        // The shadow keeps each view added to the window manager and not yet removed, so this list
        // is the overlays currently on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void ringingShowsTheOverlayAndIdleRemovesIt() {
        // Ring 2 and music 1 are set so the end of the test can check that both return to these
        // exact values.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        ServiceController<DEV_ST_CallerService> service = incomingCall();
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("Unknown", ((TextView) overlay.findViewById(R.id.nameTV)).getText().toString());
        // The trailing space is part of the text the service sets.
        assertEquals("+15550100 ", ((TextView) overlay.findViewById(R.id.numberTV)).getText().toString());
        // An unknown caller still gets an image rather than an empty photo view.
        assertNotNull(((ImageView) overlay.findViewById(R.id.photoIV)).getDrawable());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.video).getVisibility());
        // While the overlay shows, the ringer is silent, so only the video is heard.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // An idle state makes the receiver stop the service. Robolectric only records that stop,
        // so destroy is called by hand to run onDestroy.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(DEV_ST_CallerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The overlay goes away only in onDestroy, and the ringer and both stream volumes return
        // to their values from before the call.
        assertTrue(overlays().isEmpty());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The phone refuses the overlay window, as it does while the overlay permission is off. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusedOverlay extends ShadowWindowManagerImpl {
        /**
         * Every addView on a window manager in a test using this shadow throws the exception the
         * platform raises for a denied window.
         */
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            throw new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    @Test
    @Config(shadows = RefusedOverlay.class)
    public void refusedOverlayLeavesTheRingerAndStopsCleanly() {
        ServiceController<DEV_ST_CallerService> service = incomingCall();
        // With no overlay added, the ringer stays in vibrate mode. The destroy that follows must
        // finish without throwing.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        service.destroy();
    }

    /** The phone's contacts, with one contact without a photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI});
            // The last path segment is the number looked up; trim drops any surrounding whitespace
            // before the comparison.
            if (uri.getLastPathSegment().trim().equals("+15550100")) {
                cursor.addRow(new Object[]{"Ada Lovelace", null});
            }
            // Other numbers get an empty cursor, as for a caller who is not in the contacts.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The write methods below do nothing
            // because the tests only query.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void knownCallerShowsTheContactsName() {
        // Registering under the contacts authority routes the service's lookups to this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        incomingCall();
        View overlay = overlays().get(0);
        assertEquals("Ada Lovelace", ((TextView) overlay.findViewById(R.id.nameTV)).getText().toString());
        // The contact has no photo uri, yet a placeholder image still fills the photo view.
        assertNotNull(((ImageView) overlay.findViewById(R.id.photoIV)).getDrawable());
    }

    @Test
    public void vibrateMutesTheVideosStream() {
        // vibrate true should mute the music stream when the video is prepared.
        app().getSharedPreferences("MyPrefs", 0).edit().putBoolean("vibrate", true).commit();
        incomingCall();
        // The prepared listener is taken from the video view's shadow and called by hand, because
        // no real playback ever prepares in the test.
        MediaPlayer.OnPreparedListener prepared = shadowOf((VideoView) overlays().get(0).findViewById(R.id.video)).getOnPreparedListener();
        prepared.onPrepared(new MediaPlayer());
        // Calling the same listener again after flipping the preference gives the maximum volume
        // instead. So the listener reads vibrate each time it runs, not once when it is set.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        app().getSharedPreferences("MyPrefs", 0).edit().putBoolean("vibrate", false).commit();
        prepared.onPrepared(new MediaPlayer());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void answerRestoresTheRingerAndPressesTheHeadsetHook() throws Exception {
        List<KeyEvent> keys = new ArrayList<>();
        // The telecom server's session, which records the media buttons sent to it.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    // Only sendMediaButton calls are recorded, keeping their second argument, the
                    // key event.
                    if (method.getName().equals("sendMediaButton")) {
                        keys.add((KeyEvent) args[1]);
                    }
                    // Boolean methods answer true so each dispatch reports success. All other
                    // methods return their type's default, such as null or 0.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE
                            : ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                });
        // The token is built through its hidden constructor with uid 1000 and the recording proxy
        // as its controller.
        MediaSession.Token token = ReflectionHelpers.callConstructor(MediaSession.Token.class,
                ClassParameter.from(int.class, 1000), ClassParameter.from(ISessionController.class, session));
        MediaController controller = new MediaController(app(), token);
        // The package name makes this session look like the telecom server's session.
        shadowOf(controller).setPackageName("com.android.server.telecom");
        // Adding the controller to the shadow session manager makes it an active session the
        // service can find.
        shadowOf((MediaSessionManager) app().getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);

        incomingCall();
        View overlay = overlays().get(0);
        overlay.findViewById(R.id.accept).performClick();
        // The ringer is restored on the click itself, before any delayed work runs.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Advancing the main looper by 300 ms runs the delayed work that hides the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, overlay.getVisibility());
        // Waits for two recorded key events, then checks that the first is the headset hook.
        waitFor(() -> keys.size() == 2);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(0).getKeyCode());
    }

    @Test
    public void declineRestoresTheRingerAndHidesTheOverlay() {
        incomingCall();
        View overlay = overlays().get(0);
        overlay.findViewById(R.id.decline).performClick();
        // Declining restores the ringer at the click and hides the overlay after the same 300 ms.
        // Unlike answering, it sends no media keys.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
