/*
 * Shows a full-screen caller screen over other windows for an incoming call, using the number that
 * MyReceiver stored just before starting the service. onCreate saves the ringer mode and the ring
 * and music volumes, silences the ringer, and builds the overlay, scaling it against a
 * 1920-pixel-tall reference. It fills the overlay with the contact's name and photo, a background
 * image and an optional looping video, then adds it to the window manager. The accept and decline
 * buttons restore the ringer mode, wait 300 ms, then try to answer or end the call and hide the
 * overlay content. Settings come from the "MyPrefs" shared preferences.
 */
package com.talletra.videocalleridvideoringtone.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.bumptech.glide.Glide;
import com.talletra.videocalleridvideoringtone.R;
import com.wonderkiln.blurkit.BlurLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class DEV_ST_CallerService extends Service {
    ImageView accept, decline, themeBG;
    RelativeLayout incomingLay, relimage, videoLay;
    TextView nameTV, numberTV;
    /**
     * Replaced in onCreate by the number from MyReceiver, which may be null; init appends a space
     * before use, so a null number becomes the text "null ".
     */
    String incomingNumber = " ";
    CircleImageView photoIV;
    ITelephony telephonyService;
    WindowManager windowManager;
    WindowManager.LayoutParams paramsIn;
    Context context;
    LinearLayout ldata, lbtn;
    View viewIn;
    int height, width;
    VideoView video, colorVideo;
    SharedPreferences sharedpreferences;
    AudioManager audioManager;
    /**
     * Ringer mode read in incomingDisplay before the ringer is silenced; the buttons, a failed
     * addView and onDestroy all restore it.
     */
    int mode;
    /** Ring and music volumes captured with the ringer mode, for onDestroy to restore. */
    int ringVolume, musicVolume;
    BlurLayout bl;
    /**
     * Loaded from preferences in init; blur decides whether the blur layout is visible.
     */
    boolean audio, blur;
    int anim;
    /**
     * Set to false when a button's delayed action runs.
     */
    boolean show = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before incomingDisplay, which uses context for every system service and
        // preference lookup.
        context = this;

        sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // onStartCommand ignores its intent, so this static field is the service's only source for
        // the number; it is read once per service instance.
        incomingNumber = MyReceiver.incomingNumber;

        // onCreate runs once per instance, so a second startService while the service is alive
        // does not rebuild or refresh the overlay.
        incomingDisplay();
    }


    /**
     * Runs when MyReceiver stops the service. Removes the overlay, then puts back the ringer mode
     * and the ring and music volumes that the phone had before the call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view whose window was never added has no parent, and removing it would throw.
        if (viewIn != null && viewIn.getParent() != null) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeView(viewIn);

            }
        }
        // Any failure is swallowed, and one failing call skips the restores after it. If
        // incomingDisplay never captured the audio state, all three fields are still 0; a mode of
        // 0 is RINGER_MODE_SILENT.
        try {
            AudioManager manager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
            if (manager != null) {
                manager.setRingerMode(mode);
                manager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
            }
        } catch (Exception e) {
        }
    }


    public void incomingDisplay() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Apps need TYPE_APPLICATION_OVERLAY from API 26 on; older releases use the system error
        // type, which also draws above other windows.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Full screen and translucent. The flags turn the screen on, show the window over the lock
        // screen, keep the screen on while it is attached, and let it extend past the screen
        // decorations.
        paramsIn = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        // The state is read before the ringer is silenced. If it were read afterwards, the saved
        // mode would be silent, and every restore would leave the phone silent.
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                mode = audioManager.getRingerMode();
                ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Silences the system ringtone, so only the overlay's video plays sound.
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } catch (Exception e) {
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's XML layout params are dropped; paramsIn sets the
        // window size when the view is added.
        viewIn = layoutInflater.inflate(R.layout.incoming_layout, null);

        incomingLay = viewIn.findViewById(R.id.incomingLay);
        nameTV = viewIn.findViewById(R.id.nameTV);
        numberTV = viewIn.findViewById(R.id.numberTV);
        themeBG = viewIn.findViewById(R.id.themeBG);
        video = viewIn.findViewById(R.id.video);
        colorVideo = viewIn.findViewById(R.id.colorVideo);
        videoLay = viewIn.findViewById(R.id.videoLay);
        photoIV = viewIn.findViewById(R.id.photoIV);
        accept = viewIn.findViewById(R.id.accept);
        decline = viewIn.findViewById(R.id.decline);
        ldata = viewIn.findViewById(R.id.lineardata);
        relimage = viewIn.findViewById(R.id.relimage);
        lbtn = viewIn.findViewById(R.id.linearbtn);
        bl = viewIn.findViewById(R.id.blurLayout);

        // Screen size in pixels; forUI uses height as its scale factor.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        // Runs after the findViewById calls above, because forUI uses those views' layout params.
        forUI();
        init();


        // If adding the window fails, as without the overlay permission, the ringer mode is put
        // back so that the call still rings, and the service keeps running with no visible overlay.
        if (windowManager != null && viewIn != null) {
            try {
                windowManager.addView(viewIn, paramsIn);
            } catch (Exception e) {
                if (audioManager != null) {
                    audioManager.setRingerMode(mode);
                }
            }
        }
    }

    /**
     * Each size is the value for a 1920-pixel-tall screen times height/1920, with the
     * multiplication first. For a height of 1280, the photo frame is 314*1280/1920 = 209 after
     * truncation; at 1920 the numbers are used unchanged. The casts require ldata's parent to be a
     * RelativeLayout and the text views' parents to be LinearLayouts in incoming_layout.
     */
    public void forUI() {
        RelativeLayout.LayoutParams lMargin = (RelativeLayout.LayoutParams) ldata.getLayoutParams();
        lMargin.setMargins(0, 100 * height / 1920, 0, 0);
        lMargin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ldata.setLayoutParams(lMargin);
        relimage.getLayoutParams().width = 314 * height / 1920;
        relimage.getLayoutParams().height = 314 * height / 1920;


        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameTV.getLayoutParams();
        nameParams.setMargins(0, 30 * height / 1920, 0, 0);
        nameTV.setLayoutParams(nameParams);

        LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) numberTV.getLayoutParams();
        numberParams.setMargins(0, 10 * height / 1920, 0, 0);
        numberTV.setLayoutParams(numberParams);


        lbtn.getLayoutParams().height = 431 * height / 1920;

        // One params object is shared by both buttons, so both always get the same size. For a
        // height of 1080 this is 194*1080/1920 = 109 by 195*1080/1920 = 109.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(194 * height / 1920, 195 * height / 1920);
        accept.setLayoutParams(buttonParams);
        decline.setLayoutParams(buttonParams);
    }

    /**
     * Reads the display preferences, loads the background, fills in the caller's details, sets up
     * the buttons, and starts whichever video is chosen.
     */
    private void init() {
        audio = sharedpreferences.getBoolean("audio", true);
        blur = sharedpreferences.getBoolean("blur", true);
        anim = sharedpreferences.getInt("anim", 0);

        if (blur) {
            bl.setVisibility(View.VISIBLE);
        } else {
            bl.setVisibility(View.GONE);
        }

        boolean boolTheme = sharedpreferences.getBoolean("boolTheme", false);
        String path = sharedpreferences.getString("bgThemePath", null);
        if (path != null) {
            if (boolTheme) {
                Glide.with(this).load(path).crossFade().into(themeBG);

            } else {

                Uri myUri = Uri.parse("file:///android_asset/" + path);
                Glide.with(this).load(myUri).crossFade().into(themeBG);

            }
        }

        String contactName = getContactName(incomingNumber + " ", context);

        // getContactName returns an empty string when there is no match or the lookup fails.
        if (contactName.equals("")) {
            contactName = "Unknown";
        }
        nameTV.setText(contactName);
        numberTV.setText(incomingNumber + " ");

        // Never null here: getContactsPhoto falls back to the bundled default picture.
        Bitmap bitmapPhoto = getContactsPhoto(incomingNumber + " ");
        photoIV.setImageBitmap(bitmapPhoto);

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringer mode is restored at once, not after the delay, so the phone is not
                // left silent even if ending the call fails.
                if (audioManager != null) {
                    audioManager.setRingerMode(mode);
                }
                // The Handler is created in a click callback, so the delayed task runs on the main
                // thread, where touching incomingLay is allowed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            declineCall(context);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // The overlay is hidden even if ending the call throws, also the
                        // NoSuchMethodError of platforms whose ITelephony has no endCall(). The
                        // window stays attached until the service is destroyed.
                        show = false;
                        incomingLay.setVisibility(View.GONE);
                    }
                }, 300);
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the ringer mode before answering, for the same reason as in the decline
                // handler.
                if (audioManager != null) {
                    audioManager.setRingerMode(mode);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // From API 23 on, the call is answered through the telecom media session
                        // on a separate thread. Older releases get a headset-hook broadcast,
                        // followed by the shell key event or its broadcast fallback. Both branches
                        // hide the overlay content without waiting to see whether the call was
                        // answered.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Accept_receiver accept_receiver = new Accept_receiver(context);
                            Thread thread = new Thread(accept_receiver);
                            thread.start();
                            incomingLay.setVisibility(View.GONE);
                            show = false;
                        } else {
                            acceptCall(context);
                            answerCall();
                            show = false;
                            incomingLay.setVisibility(View.GONE);
                        }
                    }
                }, 300);


            }
        });
        // Plays the stored video. If isColor is also set, the block below hides this view and
        // shows colorVideo, but this one has still been started. With no stored path, the video
        // area is hidden.
        boolean alvideo = sharedpreferences.getBoolean("alvideo", false);
        if (alvideo) {
            String videoPath = sharedpreferences.getString("videouri", null);
            if (videoPath == null) {
                videoLay.setVisibility(View.GONE);
            } else {
                videoLay.setVisibility(View.VISIBLE);
                colorVideo.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                Log.e("uriii", videoPath);
                video.setVideoPath(videoPath);
                video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d("video", "setOnErrorListener ");
                        video.setVisibility(View.GONE);
                        return true;
                    }
                });
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // With vibrate set, the music stream the video plays on is muted;
                        // otherwise it is raised to its maximum. Either way, onDestroy later puts
                        // back the volume it had before the call.
                        boolean vibrate = sharedpreferences.getBoolean("vibrate", false);
                        if (vibrate) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                        }
                    }
                });
                // VideoView accepts start before it is prepared and begins playback once
                // preparation ends, which is why the volume is set in onPrepared.
                video.start();
                // Restarting on completion loops the video for as long as the overlay exists.
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        video.start();
                    }
                });
            }
        }


        // Same flow as above, for the color video chosen in preferences.
        boolean isColor = sharedpreferences.getBoolean("isColor", false);
        if (isColor) {
            String coloruri = sharedpreferences.getString("coloruri", null);
            if (coloruri == null) {
                videoLay.setVisibility(View.GONE);
            } else {
                videoLay.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                colorVideo.setVisibility(View.VISIBLE);
                Log.e("uriii", coloruri);
                colorVideo.setVideoPath(coloruri);
                // Same volume rule as the stored video: muted when vibrate is set, otherwise
                // raised to the maximum.
                colorVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        boolean vibrate = sharedpreferences.getBoolean("vibrate", false);
                        if (vibrate) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                        }
                    }
                });
                colorVideo.start();
                // Loops the color video the same way.
                colorVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        colorVideo.start();
                    }
                });
            }
        }
        // These are set after both branches, so they are the listeners in effect for both views;
        // the stored video is hidden on an error as above. Returning true marks the error as
        // handled, which stops VideoView from showing its own error dialog.
        colorVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });

        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                video.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * Looks up the number through PhoneLookup and returns the display name from the first matching
     * row. It returns an empty string when there is no row, no cursor, or any exception.
     */
    public String getContactName(String phoneNumber, Context context) {
        String cName = "";
        try {
            Uri numbersUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(numbersUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cName = cursor.getString(0);
                }
                cursor.close();
            }

        } catch (Exception e) {
        }
        return cName;
    }

    /**
     * Starts from the bundled picture and goes through every matching row. Each row with a photo
     * URI replaces the bitmap, so the last matching contact's photo wins. A photo that fails to
     * load keeps the previous bitmap.
     */
    public Bitmap getContactsPhoto(String incomingNumber) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contectpic);

        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imageURI = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    if (imageURI != null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageURI));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Runs the shell input command to send a headset-hook key event. exec returns without waiting,
     * so only a failure to start the command reaches the fallback.
     */
    public void answerCall() {
        try {
            String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
            String command = "input keyevent " + keyCode;
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            // Runtime.exec(String) had an I/O problem, try to fall back
            answerRingingCallWithIntent();
        }
    }

    /**
     * Sends a headset-plugged broadcast, a hook press and a hook release as media-button
     * broadcasts, then a headset-unplugged broadcast, in that order. Each is an ordered broadcast
     * limited to receivers that hold CALL_PRIVILEGED. Any exception is logged and the remaining
     * broadcasts are skipped.
     */
    public void answerRingingCallWithIntent() {
        try {
            Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetPluggedIntent.putExtra("state", 1);
            headSetPluggedIntent.putExtra("microphone", 1);
            headSetPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headSetPluggedIntent, "android.permission.CALL_PRIVILEGED");

            Intent btndown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            btndown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(btndown, "android.permission.CALL_PRIVILEGED");

            Intent btnup = new Intent(Intent.ACTION_MEDIA_BUTTON);
            btnup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(btnup, "android.permission.CALL_PRIVILEGED");

            Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedIntent.putExtra("state", 0);
            headSetUnPluggedIntent.putExtra("microphone", 1);
            headSetUnPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headSetUnPluggedIntent, "android.permission.CALL_PRIVILEGED");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only the hook release as one ordered media-button broadcast, limited to receivers
     * holding CALL_PRIVILEGED.
     */
    public static void acceptCall(Context context) {
        Intent answer = new Intent(Intent.ACTION_MEDIA_BUTTON);
        answer.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Gets the hidden ITelephony binder from TelephonyManager through reflection and asks it to
     * end the call. If that throws after the binder was obtained, or a binder is left from an
     * earlier call, endCall is tried once more. A RemoteException from that retry goes to the
     * caller, which catches Throwable.
     */
    private void declineCall(Context context) throws RemoteException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            Method m = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephonyService = (ITelephony) m.invoke(telephonyManager);
            telephonyService.endCall();

        } catch (Exception e) {
            e.printStackTrace();
            if (telephonyService != null) {
                telephonyService.endCall();
            }
        }
    }

    /**
     * The service is only started and stopped, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY keeps the system from recreating the service after it is killed, which
     * would show the overlay again, with whatever number MyReceiver stored last, after the call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_NOT_STICKY;
    }

    /**
     * Answers the call by finding the telecom package's active media session and sending it a
     * headset-hook press and release. getActiveSessions needs NLService to be an enabled
     * notification listener; without that, the SecurityException is logged and the call is not
     * answered. Only the first telecom session gets the events.
     */
    class Accept_receiver implements Runnable {
        final Context contextAc;

        Accept_receiver(Context context) {
            contextAc = context;
        }

        @Override
        public void run() {


            try {

                // Always true here, since the caller only starts this thread from API 23 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager mediaSessionManager =
                            (MediaSessionManager) contextAc.getSystemService(Context.MEDIA_SESSION_SERVICE);
                    List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(
                            new ComponentName(contextAc, NLService.class));
                    for (MediaController mediaController : mediaControllerList) {
                        if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            break;
                        }
                    }
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }
    }
}
