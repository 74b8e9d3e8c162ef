/*
 * Shows a full-screen mock incoming-call screen that previews the look saved in the "MyPrefs"
 * preferences: an optional blur overlay, a looping video or color video, and a theme background
 * image. onCreate starts loading an interstitial ad, binds the views, sizes them from the screen
 * height in forUI, then init reads the preferences, starts playback and applies the theme. The
 * accept and decline buttons both go through onBackPressed, which pauses the video and shows the
 * ad if it has loaded before closing the screen; otherwise it closes at once.
 */
package com.talletra.videocalleridvideoringtone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wonderkiln.blurkit.BlurLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DEV_ST_Preview extends Activity {
    ImageView accept,decline;
    CircleImageView photoIV;
    TextView tvname,tvnumber;
    ImageView themeBG;
    VideoView videoView,colorVideo;
    LinearLayout ldata,lbtn;
    RelativeLayout videoLay;
    RelativeLayout relimage;
    int width,height;
    BlurLayout bl;
    boolean blur;
    SharedPreferences sharedPreferences;
    Context context;
    InterstitialAd interstitialAd;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_layout);
        // The ad request starts before the views are bound, so it has the whole preview time to
        // finish before onBackPressed checks isLoaded.
        loadInterstitial();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=this;
        videoView=findViewById(R.id.video);
        colorVideo=findViewById(R.id.colorVideo);
        videoLay=findViewById(R.id.videoLay);
        photoIV=findViewById(R.id.photoIV);
        accept=findViewById(R.id.accept);
        decline=findViewById(R.id.decline);
        themeBG=findViewById(R.id.themeBG);
        ldata=findViewById(R.id.lineardata);
        relimage=findViewById(R.id.relimage);
        tvname=findViewById(R.id.nameTV);
        tvnumber=findViewById(R.id.numberTV);
        lbtn=findViewById(R.id.linearbtn);
        bl=findViewById(R.id.blurLayout);
        // Only height is used by forUI; width is stored but not read in this class.
        width=getResources().getDisplayMetrics().widthPixels;
        height=getResources().getDisplayMetrics().heightPixels;

        forUI();
        init();

    }

    // Sizes are scaled against a 1920px-high reference layout
    public void forUI() {
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)ldata.getLayoutParams();
        // Multiplying before dividing keeps precision under integer division: on a 1280px-high
        // screen the top margin is 1280*100/1920 = 66px.
        layoutParams.setMargins(0, height * 100 / 1920,0,0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ldata.setLayoutParams(layoutParams);
        // The avatar box stays square, for example 1280*314/1920 = 209px on each side, truncated
        // from 209.33.
        relimage.getLayoutParams().width = height * 314 / 1920;
        relimage.getLayoutParams().height = height * 314 / 1920;

        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) tvname.getLayoutParams();
        nameParams.setMargins(0, height * 30 / 1920, 0, 0);
        tvname.setLayoutParams(nameParams);

        LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) tvnumber.getLayoutParams();
        numberParams.setMargins(0, height * 10 / 1920, 0, 0);
        tvnumber.setLayoutParams(numberParams);

        lbtn.getLayoutParams().height = height * 431 / 1920;
        // One params object is shared by both buttons, so accept and decline always get the same
        // size, slightly taller than wide (194 by 195 at 1920px).
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(height * 194 / 1920, height * 195 / 1920);
        accept.setLayoutParams(buttonParams);
        decline.setLayoutParams(buttonParams);        
    }

    private void init() {
        sharedPreferences=getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Blur defaults to on when the key has never been saved.
        blur=sharedPreferences.getBoolean("blur",true);
        if(blur) {
            bl.setVisibility(View.VISIBLE);
        }else {
            bl.setVisibility(View.GONE);
        }
        // The two flags are checked one after another, not as alternatives. If both are true, the
        // color block runs last, hides videoView and leaves only colorVideo showing.
        boolean isVideo=sharedPreferences.getBoolean("alvideo",false);
        boolean isColor=sharedPreferences.getBoolean("isColor",false);
        if(isVideo){
            final String videoUri=sharedPreferences.getString("videouri",null);
            if(videoUri==null){
                videoLay.setVisibility(View.GONE);
            }else {
                videoLay.setVisibility(View.VISIBLE);
                colorVideo.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                Log.e("uriii",videoUri);
                videoView.setVideoPath(videoUri);
                videoView.start();
                // Restarting playback on completion makes the clip loop until the screen closes.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            }
        }
        if(isColor){
            final String videoUri=sharedPreferences.getString("coloruri",null);
            if(videoUri==null){
                // A true isColor flag with no saved "coloruri" hides the whole video container,
                // even if the plain video was just started above.
                videoLay.setVisibility(View.GONE);
            }else {
                videoLay.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                colorVideo.setVisibility(View.VISIBLE);
                Log.e("uriii",videoUri);
                colorVideo.setVideoPath(videoUri);
                colorVideo.start();
                colorVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        colorVideo.start();
                    }
                });
            }
        }

        // Both buttons only close the preview, by way of the ad logic in onBackPressed.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The music stream is raised to its maximum with no UI flag (0), so the video sound plays
        // at full volume without a volume panel appearing.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        setTheme();
    }
    public void setTheme() {
        boolean boolTheme = sharedPreferences.getBoolean("boolTheme",false);
        String bgThemePath = sharedPreferences.getString("bgThemePath",null);

        // With no saved path, themeBG keeps whatever image the layout gives it.
        if(bgThemePath != null){
            if (boolTheme) {
                Log.e("path",bgThemePath);
                Glide.with(this)
                        .load(bgThemePath).into(themeBG);
            } else {
                Log.e("patha",bgThemePath);
                Glide.with(this).load(Uri.parse("file:///android_asset/"+bgThemePath)).crossFade().into(themeBG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception from the video check is ignored so that closing and the ad still go
            // ahead.
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }catch (Exception e){}

        if (interstitialAd.isLoaded()) {
            // The listener is attached before show, so closing the ad finishes this activity and
            // starts loading a new ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    onBackPressed();
                    DEV_ST_Preview.this.finish();
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        } else {
            // With no ad ready, the screen closes right away through the default back handling.
            super.onBackPressed();
            finish();
        }
    }

    private void loadInterstitial() {
        // Each call builds a new ad object and replaces the field, so isLoaded always refers to
        // the most recent request.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
}
