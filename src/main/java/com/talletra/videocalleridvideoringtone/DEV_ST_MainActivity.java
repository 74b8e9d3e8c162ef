/*
 * Runs the main settings screen of a video caller-id app and starts its background work. onCreate
 * first runs an ad-consent check, then goToMain loads the banner and interstitial ads and asks for
 * runtime permissions. It also sends the user to the overlay and notification-listener settings
 * screens when those are off, then sizes the layout from a 1080x1920 reference and reads the saved
 * toggles through init. startBackTasks copies bundled raw videos to storage and, with a Firebase
 * instance token, posts to a server for a video list that it splits between immediate downloads
 * and the static videos list. Other screens can read the shared state: the "MyPrefs" preferences,
 * the static videos list, Constant.load (0 pending, 1 loaded, 2 failed) and
 * Java_Grid_Utils.packArr, which feeds the promoted-app grid.
 */
package com.talletra.videocalleridvideoringtone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.talletra.videocalleridvideoringtone.appicon.Java_Grid_Utils;
import com.talletra.videocalleridvideoringtone.appicon.SimpleAdapter;
import com.talletra.videocalleridvideoringtone.util.Constant;
import com.talletra.videocalleridvideoringtone.util.Helper;
import com.talletra.videocalleridvideoringtone.util.Videos;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch on the view id handles every button registered with
 * setOnClickListener(this) in init.
 */
public class DEV_ST_MainActivity extends Activity implements View.OnClickListener {
    /**
     * Name of the preference file that holds the keys inCall, vibrate, alvideo, videouri,
     * coloruri, boolTheme and bgThemePath; it is public static, so code outside this class can
     * open the same file.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Assigned only in loadInterstitial, which goToMain calls; the ad-gated branches of onClick
     * read it before they start another screen.
     */
    InterstitialAd interstitialAd;
    Context context;
    ImageView callerIdIV, vibrateIV, bgIV, openVideo, previewBtn, ivc1, ivc2, ivc3;
    LinearLayout add_scroll;
    RelativeLayout top;
    LinearLayout lid, lvib, lbg;
    SharedPreferences sharedpreferences;
    /**
     * Mirrors the "inCall" preference, whose default is true, so a fresh install treats caller id
     * as on.
     */
    boolean inCall = false;
    boolean vibrate = false;
    AdView adView;
    String uri;
    SharedPreferences.Editor editor;
    /**
     * Screen size in pixels, captured in onCreate; forUI and showExitDialog scale the reference
     * 1080x1920 sizes with it.
     */
    int width, height;
    /**
     * Raw resource ids to copy to storage; downloadAll points it at Constant.rawlist before
     * DownloadTask walks it.
     */
    ArrayList<Integer> alraw = new ArrayList<>();

    //Manage Device/////////////////
    String TITLE, PACKAGE_NAME, PACKAGE_ACTIVITY;
    private ConsentSDK consentSDK;

    /**
     * Sent as the "package" and "password" form fields on every getVideoList request.
     */
    public static String id = "YOUR_APP_ID";
    public static String pass = "YOUR_SERVER_PASSWORD";
    /**
     * Static list filled by OkHttpAsync with posts from index 3 onward; it is cleared before each
     * refill, so readers see only the latest response.
     */
    public static ArrayList<Videos> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The consent builder must exist before checkConsent below can run.
        initConsentSDK(DEV_ST_MainActivity.this);
        // The consent flow runs only when consent was never recorded, a network is connected and
        // the user is in the EEA; otherwise goToMain runs at once. Both paths reach goToMain
        // exactly once.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(DEV_ST_MainActivity.this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // setPref records consent so the next launch takes the else branch; the dialog
                    // is a static field on the builder, so it is dismissed through the class.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        // Read before forUI and the dialogs, which divide reference sizes by 1080 or 1920 and
        // multiply by these.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Overlay permission exists only from API 23. The settings screen opens without waiting
        // for a result, and onCreate carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(getApplicationContext(), "Please Enable apllication Permission", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
        // The notification-listener settings are opened with request code 159, which
        // onActivityResult does not handle. On that path startBackTasks runs only later, from
        // onRequestPermissionsResult once every permission is granted.
        if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 159);
        } else {
            startBackTasks();
        }

        top = findViewById(R.id.top);
        callerIdIV = findViewById(R.id.callerIdIV);
        vibrateIV = findViewById(R.id.vibrateIV);
        bgIV = findViewById(R.id.bgIV);
        openVideo = findViewById(R.id.openVideo);
        previewBtn = findViewById(R.id.previewBtn);
        ivc1 = findViewById(R.id.ivicon1);
        ivc2 = findViewById(R.id.ivicon2);
        ivc3 = findViewById(R.id.ivicon3);
        lid = findViewById(R.id.linearid);
        lvib = findViewById(R.id.linearvib);
        lbg = findViewById(R.id.linearbg);
        // Both forUI and init use the views looked up just above, so they must come after the
        // findViewById calls.
        forUI();
        init();

    }

    /**
     * Sizes the header, switches, buttons, icons and option rows as fractions of a 1080x1920
     * design. Multiplying before dividing keeps integer precision: on a 720x1280 screen the header
     * height is 1280*168/1920 = 112 px.
     */
    public void forUI() {
        //top
        LinearLayout.LayoutParams lltop = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels * 168 / 1920);
        top.setLayoutParams(lltop);

        //caller id iv
        LinearLayout.LayoutParams llc = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 57 / 1920);
        // One params object is shared by both switches, so they always get the same size.
        callerIdIV.setLayoutParams(llc);
        vibrateIV.setLayoutParams(llc);

        //video open and preview btn
        LinearLayout.LayoutParams lltopbtn = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 747 / 1080, getResources().getDisplayMetrics().heightPixels * 144 / 1920);
        openVideo.setLayoutParams(lltopbtn);
        previewBtn.setLayoutParams(lltopbtn);

        //bg icon
        LinearLayout.LayoutParams llbgc = new LinearLayout.LayoutParams(height * 110 / 1920, height * 110 / 1920);
        // Both sides come from height, so the icon is square: 110x110 on a 1920-high screen and
        // about 73x73 on a 1280-high one.
        bgIV.setLayoutParams(llbgc);

        //other statuses icons
        LinearLayout.LayoutParams llic = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 75 / 1080, getResources().getDisplayMetrics().heightPixels * 75 / 1920);
        // Right margin between status icons: 40 px at 1080 wide, 26 px at 720 wide.
        llic.setMargins(0, 0, width * 40 / 1080, 0);
        ivc1.setLayoutParams(llic);
        ivc2.setLayoutParams(llic);
        ivc3.setLayoutParams(llic);

        //option rows
        LinearLayout.LayoutParams llids = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1024 / 1080, getResources().getDisplayMetrics().heightPixels * 159 / 1920);
        // The top margin separates each of the three option rows from the view above it.
        llids.setMargins(0, height * 28 / 1920, 0, 0);
        lid.setLayoutParams(llids);
        lvib.setLayoutParams(llids);
        lbg.setLayoutParams(llids);

        // From here on, top is a local padding value that hides the RelativeLayout field of the
        // same name.
        int left, top, right, bottom;
        left = width * 40 / 1080;
        top = height * 8 / 1920;
        right = width * 42 / 1080;
        bottom = height * 15 / 1920;
        // All three rows get the same padding, so their contents line up.
        lvib.setPadding(left, top, right, bottom);
        lid.setPadding(left, top, right, bottom);
        lbg.setPadding(left, top, right, bottom);
    }

    /**
     * Restores saved state into the views, registers the click handlers, works out which video is
     * current, sets music volume to its maximum and starts the autostart prompt and the
     * promoted-app grid.
     */
    public void init() {
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Only the on image is set here; when the value is false, the image from the layout stays.
        inCall = sharedpreferences.getBoolean("inCall", true);
        if (inCall) {
            callerIdIV.setImageResource(R.drawable.on_switch);
        }
        callerIdIV.setOnClickListener(this);

        vibrate = sharedpreferences.getBoolean("vibrate", false);
        if (vibrate) {
            vibrateIV.setImageResource(R.drawable.on_switch);
        }
        vibrateIV.setOnClickListener(this);

        bgIV.setOnClickListener(this);
        lbg.setOnClickListener(this);

        setTheme();

        // alvideo chooses which key holds the current selection: videouri for a video and coloruri
        // otherwise.
        boolean isvideo = sharedpreferences.getBoolean("alvideo", false);

        if (isvideo) {
            uri = sharedpreferences.getString("videouri", null);
        } else {
            uri = sharedpreferences.getString("coloruri", null);
        }
        // With nothing stored under the chosen key, the bundled dev_default raw video becomes
        // current. It is saved as videouri with alvideo true so later launches read it back, and
        // commit writes it synchronously.
        if (uri == null) {
            uri = "android.resource://" + getPackageName() + "/" + R.raw.dev_default;
            editor.putString("videouri", uri);
            editor.putBoolean("alvideo", true);
            editor.commit();
        }

        Helper.showLog("current video : " + uri);

        openVideo.setOnClickListener(this);
        previewBtn.setOnClickListener(this);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the music stream to its maximum volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        // Shows the brand-specific autostart dialog on each launch unless the user ticked the skip
        // box earlier.
        deviceCheck(); //Start Auto
        getAppIcons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 comes from DEV_ST_ThemeActivity. Only an OK result reloads the circular
        // background preview; codes 99 and 159 are ignored here.
        if (resultCode == RESULT_OK && requestCode == 11) {
            setTheme();
        }
    }

    /**
     * Picks the background image from preferences. With boolTheme true, bgThemePath is loaded as
     * given. With false, it is treated as a path inside the assets folder. With no path at all,
     * the bundled theme/bg14.png asset is used. Each case goes through DEV_ST_CircleTransform.
     */
    public void setTheme() {
        boolean isSd_bg = sharedpreferences.getBoolean("boolTheme", false);
        String bgtheme = sharedpreferences.getString("bgThemePath", null);
        if (bgtheme != null) {
            if (isSd_bg) {
                Glide.with(DEV_ST_MainActivity.this).load(bgtheme).centerCrop().transform(new DEV_ST_CircleTransform(DEV_ST_MainActivity.this)).crossFade().into(bgIV);
            } else {
                Glide.with(DEV_ST_MainActivity.this).load(Uri.parse("file:///android_asset/" + bgtheme)).transform(new DEV_ST_CircleTransform(DEV_ST_MainActivity.this)).crossFade().into(bgIV);
            }
        } else {
            Glide.with(DEV_ST_MainActivity.this).load("file:///android_asset/theme/bg14.png").transform(new DEV_ST_CircleTransform(DEV_ST_MainActivity.this)).crossFade().into(bgIV);
        }
    }

    /**
     * Checked in goToMain and again in onRequestPermissionsResult; every entry must be granted
     * before startBackTasks runs from that callback.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE};

    /**
     * Returns false as soon as one permission is not granted. A null context, a null array or an
     * empty array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 100 asks again until every permission is granted, and only then starts the
        // background tasks.
        if (requestCode == 100) {
            if (!hasPermissions(this, permissionsRequired)) {
                ActivityCompat.requestPermissions(this, permissionsRequired, 100);
            } else {
                startBackTasks();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity stays open; ExitActivity is started with no
        // transition animation.
        startActivity(new Intent(context, ExitActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Builds a full-screen transparent dialog from exit_dialog and scales its margins and buttons
     * to the screen. OK closes every activity in this task through finishAffinity, and cancel only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.exit_dialog, null);

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(promptsView);

        ImageView ivok = promptsView.findViewById(R.id.ivok);
        ImageView ivcancel = promptsView.findViewById(R.id.ivcancel);
        TextView tvTitle = promptsView.findViewById(R.id.tvtitle);
        TextView tvText = promptsView.findViewById(R.id.tvtext);
        View vline = promptsView.findViewById(R.id.vline);

        // The casts require the layout to place these views inside a LinearLayout, or a
        // ClassCastException follows.
        LinearLayout.LayoutParams mytitle = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        mytitle.setMargins(0, height * 40 / 1920, 0, 0);
        tvTitle.setLayoutParams(mytitle);

        LinearLayout.LayoutParams mytext = (LinearLayout.LayoutParams) tvText.getLayoutParams();
        mytext.setMargins(0, height * 40 / 1920, 0, 0);
        tvText.setLayoutParams(mytext);

        // Buttons are 194x91 on a 1080x1920 screen, for example 129x60 on 720x1280.
        LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(width * 194 / 1080, height * 91 / 1920);
        lb.setMargins(0, height * 50 / 1920, 0, 0);
        ivok.setLayoutParams(lb);
        ivcancel.setLayoutParams(lb);

        LinearLayout.LayoutParams lb1 = (LinearLayout.LayoutParams) vline.getLayoutParams();
        lb1.setMargins(0, height * 45 / 1920, 0, 0);
        vline.setLayoutParams(lb1);

        ivok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAffinity();
            }
        });

        ivcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onClick(View v) {
        // Ad-gated actions follow one pattern: if an interstitial is loaded, a listener runs the
        // action when the ad closes and the ad is shown; otherwise the action runs at once. Each
        // click replaces the listener, so only the latest action runs on close.
        switch (v.getId()) {
            case R.id.bgIV:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivityForResult(new Intent(DEV_ST_MainActivity.this, DEV_ST_ThemeActivity.class), 11);
                        }
                    });
                    interstitialAd.show();
                } else {
                    startActivityForResult(new Intent(DEV_ST_MainActivity.this, DEV_ST_ThemeActivity.class), 11);
                }
                break;
            // The row opens the same theme screen with the same request code 11, but without the
            // ad.
            case R.id.linearbg:
                startActivityForResult(new Intent(DEV_ST_MainActivity.this, DEV_ST_ThemeActivity.class), 11);
                break;
            case R.id.previewBtn:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(DEV_ST_MainActivity.this, DEV_ST_Preview.class));
                        }
                    });
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(DEV_ST_MainActivity.this, DEV_ST_Preview.class));
                }
                break;

            case R.id.vibrateIV:
                // The preference, not the field, decides the current state. The new value is
                // written and the switch image flipped, with no ad.
                vibrate = sharedpreferences.getBoolean("vibrate", false);
                if (vibrate) {
                    editor.putBoolean("vibrate", false);
                    vibrateIV.setImageResource(R.drawable.off_switch);
                } else {
                    editor.putBoolean("vibrate", true);
                    vibrateIV.setImageResource(R.drawable.on_switch);
                }
                editor.commit();
                break;

            // Toggles caller id. Switching it on calls deviceCheck again, so the autostart prompt
            // can reappear; the flip happens after the ad closes when one is loaded.
            case R.id.callerIdIV:

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            inCall = sharedpreferences.getBoolean("inCall", true);
                            if (inCall) {
                                editor.putBoolean("inCall", false);
                                callerIdIV.setImageResource(R.drawable.off_switch);
                            } else {
                                deviceCheck();
                                editor.putBoolean("inCall", true);
                                callerIdIV.setImageResource(R.drawable.on_switch);
                            }
                            editor.commit();
                        }
                    });
                    interstitialAd.show();
                } else {
                    inCall = sharedpreferences.getBoolean("inCall", true);
                    if (inCall) {
                        editor.putBoolean("inCall", false);
                        callerIdIV.setImageResource(R.drawable.off_switch);
                    } else {
                        deviceCheck();
                        editor.putBoolean("inCall", true);
                        callerIdIV.setImageResource(R.drawable.on_switch);
                    }
                    editor.commit();
                }
                break;

            case R.id.openVideo:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Request code 99 has no branch in onActivityResult, so the result is
                            // ignored.
                            startActivityForResult(new Intent(DEV_ST_MainActivity.this, ColorThemeActivity.class), 99);
                        }
                    });
                    interstitialAd.show();
                } else {
                    startActivityForResult(new Intent(DEV_ST_MainActivity.this, ColorThemeActivity.class), 99);
                }
                break;
        }
    }


    /////Video DownloadService
    private void downloadAll() {
        // Assigns the same list object, not a copy; DownloadTask then copies each id in the
        // background.
        alraw = Constant.rawlist;
        new DownloadTask().execute();
    }

    /**
     * Streams a raw resource to path in 1 KB chunks until read returns -1. The finally block
     * closes both streams even when writing fails, and the IOException reaches the caller.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = context.getResources().openRawResource(id);
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(path);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /////////Manage Video List
    private void startBackTasks() {
        // Marks the video list as pending. OkHttpAsync sets 1 on success, and any failure path
        // below sets 2.
        Constant.load = 0;
        if (Helper.isNetworkAvailable(context)) {
            FirebaseApp.initializeApp(context);
            // The token arrives asynchronously. Each task sends its own POST with the same token;
            // OkHttpAsyncDown uses the first three posts and OkHttpAsync the rest.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    new OkHttpAsyncDown().execute(newToken);
                    new OkHttpAsync().execute(newToken);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Constant.load = 2;
                    Helper.showLog("TTT", "Problem in FirebaseInstanceID : OnFailure");
                }
            });
        } else {
            Constant.load = 2;
            Helper.showLog("TTT", "Problem in FirebaseInstanceID : Internet");
        }
        // Runs whether or not a token or a network is available, because the raw copies need
        // neither. Tasks started with execute share one serial background thread, so they queue
        // behind one another.
        downloadAll();
    }

    /**
     * Sends a blocking form POST with package, token and password and returns the body text. It
     * returns null on a non-success code or any IOException. It must run off the main thread, so
     * only doInBackground calls it.
     */
    String getVideoList(String token) {
        Helper.showLog("AAA", token);
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder().add("package", id).add("token", token).add("password", pass).build();

        Request request = new Request.Builder()
                .url("http://videostatus.example/getvideostatus.php")
                .post(requestBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing, to free its connection; the catch below
                // turns the exception into a null result.
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class OkHttpAsync extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            return getVideoList(params[0] + "");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // A missing "data" or "posts" key throws JSONException, which sets load to 2.
                    // If parsing fails partway, videos keeps the entries already added.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data != null) {
                        videos.clear();
                        JSONArray datas = data.getJSONArray("posts");
                        // the first three entries are handled by OkHttpAsyncDown
                        for (int i = 3; i < datas.length(); i++) {
                            JSONObject obj = datas.getJSONObject(i);
                            String file_name = obj.getString("file_name");
                            String filesize = obj.getString("filesize");
                            // Takes the last path segment without its extension: "a/b/clip.mp4"
                            // gives "clip".
                            String fileName = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.lastIndexOf("."));
                            videos.add(new Videos(fileName, file_name, filesize));
                        }
                        // Set only after the whole loop finishes, so readers that see 1 find the
                        // complete list.
                        Constant.load = 1;
                        Helper.showLog("TTT", "All done in OkHttpAsync");
                    } else {
                        Constant.load = 2;
                        Helper.showLog("TTT", "Problem in OkHttpAsync : 1");
                    }
                } catch (JSONException e) {
                    Constant.load = 2;
                    Helper.showLog("TTT", "Problem in OkHttpAsync : 2");
                }
            } else {
                Constant.load = 2;
                Helper.showLog("TTT", "Problem in OkHttpAsync : 3");
            }
        }
    }

    /**
     * Downloads the first three posted videos into the raw-download folder as <name>.mp4 unless
     * they already exist. Constant.load is left untouched. With fewer than three posts,
     * getJSONObject throws, is caught and logged, and the downloads already started continue.
     */
    private class OkHttpAsyncDown extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            return getVideoList(params[0] + "");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data != null) {
                        JSONArray datas = data.getJSONArray("posts");
                        for (int i = 0; i < 3; i++) {
                            JSONObject obj = datas.getJSONObject(i);
                            String file_name = obj.getString("file_name");
                            // The value is discarded, but a post without filesize still throws and
                            // stops the loop.
                            obj.getString("filesize");
                            String fileName = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.lastIndexOf("."));
                            String mpath = Helper.getRawDPath(context) + File.separator + fileName + ".mp4";
                            File videoFile = new File(mpath);
                            if (!videoFile.exists()) {
                                if (Helper.isNetworkAvailable(context)) {
                                    // One downloader per missing file, given the remote URL and
                                    // the target path; it queues on the shared serial executor.
                                    new VideoDownloader().execute(file_name, mpath);
                                } else {
                                    Helper.showLog("TTT", "No Internet : Online Download");
                                }
                            } else {
                                Helper.showLog("TTT", fileName + ".mp4 : exists");
                            }
                        }
                        Helper.showLog("TTT", "All done in OkHttpAsyncDown");
                    } else {
                        Helper.showLog("TTT", "Problem in OkHttpAsyncDown : 1");
                    }
                } catch (JSONException e) {
                    Helper.showLog("TTT", "Problem in OkHttpAsyncDown : 2");
                }
            } else {
                Helper.showLog("TTT", "Problem in OkHttpAsyncDown : 3");
            }
        }
    }

    /**
     * params[0] is the URL and params[1] the target path. The result is true only when the bytes
     * written match the Content-Length, so an unknown length of -1 yields false even for a full
     * file.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        private File mediaFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            OkHttpClient httpClient = new OkHttpClient();
            String webUrl = params[0];
            Request request = new Request.Builder().url(webUrl).get().build();
            Call call = httpClient.newCall(request);
            Response response;
            try {
                response = call.execute();
                // Only 200 and 201 are treated as success; any other code closes the response and
                // returns false.
                if (response.code() == 200 || response.code() == 201) {
                    int count;
                    InputStream is = null;
                    OutputStream output = null;
                    try {
                        is = response.body().byteStream();
                        byte[] buffer = new byte[4096];
                        long total = 0;
                        long fileLength = response.body().contentLength();
                        mediaFile = new File(params[1]);
                        output = new FileOutputStream(mediaFile);
                        // Progress is published as (bytes so far, total length), starting at 0.
                        publishProgress(0L, fileLength);
                        while ((count = is.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                            total += count;
                            publishProgress(total, fileLength);
                            // Cancellation is checked after each 4 KB chunk is written; the
                            // finally block still closes both streams.
                            if (isCancelled()) {
                                return false;
                            }
                        }
                        output.flush();
                        output.close();
                        if (total == fileLength)
                            return true;

                    } catch (IOException io) {
                        // download failed, reported as false; the partial file goes, so that a
                        // later launch downloads it again
                        mediaFile.delete();
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                } else {
                    response.close();
                }
            } catch (IOException e) {
                // Failures from execute and from the closes in the finally block end up here, and
                // the method returns false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Logs whenever the file exists, whatever the result, so a short download is also
            // reported.
            if (mediaFile != null && mediaFile.exists()) {
                Helper.showLog("TTT", "Download Done : " + mediaFile.getName());
            }
        }
    }

    /**
     * Copies each id in alraw to Video-<id>.mp4 in the raw-download folder; id 42 becomes
     * Video-42.mp4. Files that already exist are skipped, and a failure on one id is logged
     * without stopping the rest.
     */
    public class DownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Helper.showLog("TTT", "DownloadTask Pre");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Helper.showLog("TTT", "DownloadTask Running..");
            for (int id : alraw) {
                String mpath = Helper.getRawDPath(context) + File.separator + "Video-" + id + ".mp4";
                File videoFile = new File(mpath);
                if (!videoFile.exists()) {
                    try {
                        CopyRAWtoSDCard(id, mpath);
                        Helper.showLog("TTT", "Video-" + id + ".mp4 : Done");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Helper.showLog("EEE", e.toString());
                    }
                } else {
                    Helper.showLog("TTT", "Video-" + id + ".mp4 : Already there");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Helper.showLog("TTT", "DownloadTask Over");
        }
    }

    /////Autostart/////////////////////
    public void deviceCheck() {
        // Matches the device manufacturer, then its brand, against a fixed list and records the
        // settings package and activity that manage autostart there. The first match wins. A fresh
        // dialog is built on each call and shown only while the "auto" preference skipMessage is
        // not "checked".
        String manufacturer = Build.MANUFACTURER;
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.auto_dialog, null);

        SharedPreferences pref = getSharedPreferences("auto", MODE_PRIVATE);
        // The default "NOT checked" means the prompt shows until the user ticks skip.
        String skipMessage = pref.getString("skipMessage", "NOT checked");

        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(promptsView);

        TextView tvallow = promptsView.findViewById(R.id.tvallow);
        TextView tvtext = promptsView.findViewById(R.id.tvptext);
        tvtext.setText(R.string.auto_start);
        CheckBox skip = promptsView.findViewById(R.id.skip);
        // PACKAGE_NAME and PACKAGE_ACTIVITY are read at click time, after the branches below have
        // set them. A ticked box stores "checked"; otherwise the earlier value is written back.
        tvallow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String checkBoxResult = skipMessage;
                if (skip.isChecked()) checkBoxResult = "checked";
                SharedPreferences.Editor editor = getSharedPreferences("auto", MODE_PRIVATE).edit();
                editor.putString("skipMessage", checkBoxResult);
                editor.commit();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(PACKAGE_NAME, PACKAGE_ACTIVITY));
                // An explicit component that is missing on the device throws, and that is ignored,
                // so the click still dismisses the dialog and shows the hint.
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Turn on autostart for this app from the list", Toast.LENGTH_SHORT).show();
            }
        });

        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            TITLE = "Xiaomi device detected";
            PACKAGE_NAME = "com.miui.securitycenter";
            PACKAGE_ACTIVITY = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            if (!skipMessage.equals("checked")) dialog.show();
        } else if (android.os.Build.BRAND.equalsIgnoreCase("Letv")) {
            TITLE = "Letv device detected";
            PACKAGE_NAME = "com.letv.android.letvsafe";
            PACKAGE_ACTIVITY = "com.letv.android.letvsafe.AutobootManageActivity";
            if (!skipMessage.equals("checked")) dialog.show();
        } else if (android.os.Build.BRAND.equalsIgnoreCase("Honor")) {
            TITLE = "Honor device detected";
            PACKAGE_NAME = "com.huawei.systemmanager";
            PACKAGE_ACTIVITY = "com.huawei.systemmanager.optimize.process.ProtectActivity";
            if (!skipMessage.equals("checked")) dialog.show();
        } else if (android.os.Build.BRAND.equalsIgnoreCase("vivo")) {
            TITLE = "vivo device detected";
            PACKAGE_NAME = "com.vivo.permissionmanager";
            PACKAGE_ACTIVITY = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
            if (!skipMessage.equals("checked")) dialog.show();
        } else if (android.os.Build.BRAND.equalsIgnoreCase("oppo")) {
            TITLE = "oppo device detected";
            PACKAGE_NAME = "com.coloros.safecenter";
            PACKAGE_ACTIVITY = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
            if (!skipMessage.equals("checked")) dialog.show();
        } else if (android.os.Build.BRAND.equalsIgnoreCase("oneplus")) {
            // This last branch only sets the fields; no dialog is shown for it.
            TITLE = "oneplus device detected";
            PACKAGE_NAME = "com.oneplus.security";
            PACKAGE_ACTIVITY = "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Removes from the promoted grid the apps that are now installed, so an app installed from
        // the grid drops out on return. Any exception, including one from an adapter that is not
        // yet built, is swallowed.
        super.onResume();
        ArrayList<String> temp = new ArrayList<>();
        try {
            // Matches are collected first and removed in one call afterwards, so the indexed loop
            // never sees the list shrink.
            for (int i = 0; i < Java_Grid_Utils.packArr.size(); i++) {
                try {
                    // The package name is the part before the first underscore: "a.b.c_1" is
                    // checked as "a.b.c".
                    if (checkPackageExist(Java_Grid_Utils.packArr.get(i).split("_")[0])) {
                        temp.add(Java_Grid_Utils.packArr.get(i));
                    }
                } catch (Exception ignored) {
                }
            }
            Java_Grid_Utils.packArr.removeAll(temp);
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    private SimpleAdapter adapter;
    private GridView gridViewapps;

    /**
     * Sizes the grid to one row: the first item's measured width times the item count, with the
     * column count set to the item count by the caller. With zero items, getView(0, ...) is still
     * called, and its exception is caught in onPostExecute.
     */
    private void setDynamicWidth(GridView gridView) {
        // gets adapter from given grid view
        ListAdapter gridViewAdapter = gridView.getAdapter();

        // sanity check
        if (gridViewAdapter == null) {
            return;
        }

        int items = gridViewAdapter.getCount();

        // measure the first item and assume all items share its width
        View itemView = gridViewAdapter.getView(0, null, gridView);
        itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int totalWidth = itemView.getMeasuredWidth() * items;

        // set layout width
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * True when PackageManager finds the package; the not-found exception, or any other, gives
     * false.
     */
    private boolean checkPackageExist(String pack) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pack, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the posted entries whose package (text before the first underscore) is not
     * installed. It never returns null: JSON errors give an empty or partial list, and an entry
     * that fails its check is skipped.
     */
    private ArrayList<String> getAppList(String response) {
        ArrayList<String> allowedpack = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            if (data != null) {
                allowedpack.clear();
                JSONArray datas = data.getJSONArray("posts");
                for (int i = 0; i < datas.length(); i++) {
                    try {
                        if (!checkPackageExist(datas.getString(i).split("_")[0])) {
                            allowedpack.add(datas.getString(i));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return allowedpack;
    }

    /**
     * Fetches the promoted-app list for the package name in params[0], keeps only apps that are
     * not installed, and returns true when at least one remains.
     */
    public class GetImageBannerIcon extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // A null or empty package name skips the request and leaves an empty list.
                if (params[0] != null && !params[0].equalsIgnoreCase("")) {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url("http://videostatus.example/getappads.php?package=" + params[0])
                            .get()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    // The list is reset before the request, so a failed call leaves it empty
                    // instead of stale.
                    Java_Grid_Utils.packArr = new ArrayList<>();

                    try {
                        Response response = client.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }
                        Java_Grid_Utils.packArr = getAppList(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Java_Grid_Utils.packArr = new ArrayList<>();
                }
                if (Java_Grid_Utils.packArr.size() > 0) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean response) {
            // Records whether any app was found, then builds the adapter and sizes the grid;
            // errors here are ignored.
            Java_Grid_Utils.packageisLoad = response;
            try {
                gridViewapps.setNumColumns(Java_Grid_Utils.packArr.size());
                adapter = new SimpleAdapter(DEV_ST_MainActivity.this);
                gridViewapps.setAdapter(adapter);
                setDynamicWidth(gridViewapps);
            } catch (Exception ignored) {
            }
        }
    }

    private void getAppIcons() {
        // The strip starts hidden and is shown only when a network is available, before the fetch
        // completes.
        add_scroll = findViewById(R.id.add_scroll1);
        add_scroll.setVisibility(View.GONE);

        gridViewapps = findViewById(R.id.gridView);
        if (Helper.isNetworkAvailable(context)) {
            add_scroll.setVisibility(View.VISIBLE);
            try {
                new GetImageBannerIcon().execute(getResources().getString(R.string.app_icon_packagename));
            } catch (Exception ignored) {
            }
        } else {
            add_scroll.setVisibility(View.GONE);
            Toast.makeText(DEV_ST_MainActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    ////////ADMOB
    private void loadInterstitial() {
        // A new interstitial is created on each call, replacing the one onClick checks, and its
        // request is built by ConsentSDK.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(DEV_ST_MainActivity.this));
    }

    private void initConsentSDK(Context con) {
        // The consent dialog needs the privacy-policy link and publisher id from string resources.
        consentSDK = new ConsentSDK.Builder(DEV_ST_MainActivity.this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();
    }

    /**
     * Reached either straight from onCreate or from the consent callback. It loads both ads and,
     * if any permission is missing, asks for all of them; onRequestPermissionsResult receives the
     * answer as code 100.
     */
    private void goToMain() {
        loadInterstitial();
        loadBanner();
        if (!hasPermissions(DEV_ST_MainActivity.this, permissionsRequired)) {
            ActivityCompat.requestPermissions(DEV_ST_MainActivity.this, permissionsRequired, 100);
        }
    }

    void setPref() {
        // Stored in its own "consentpreff" file; apply writes it asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetwork != null) {
            // connected to the internet
            isAvailable = activeNetwork.isConnected();
        }
        return isAvailable;
    }

    private void loadBanner() {
        // The banner view comes from the main layout, so setContentView must already have run.
        adView = findViewById(R.id.adView);
        AdRequest adRequestBa = ConsentSDK.getAdRequest(DEV_ST_MainActivity.this);
        adView.loadAd(adRequestBa);
    }
}
