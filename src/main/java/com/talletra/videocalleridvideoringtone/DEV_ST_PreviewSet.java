/*
 * Plays a full-screen preview of a video laid out like an incoming-call screen and, on save,
 * stores the video's path in SharedPreferences, downloading the file first if it is not yet local.
 * onCreate sizes the views against a 1080x1920 reference layout. init then chooses the video
 * source from the static from and isDef values or from the launching intent, starts looping
 * playback and wires the four buttons. Each button pauses playback and shows an interstitial ad
 * when one is loaded, running its action after the ad closes or at once otherwise. Saving goes
 * through option, which either records the local path or starts VideoDownloader, whose
 * onPostExecute records the downloaded path before returning to DEV_ST_MainActivity.
 */
package com.talletra.videocalleridvideoringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talletra.videocalleridvideoringtone.util.Helper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.wonderkiln.blurkit.BlurLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shares uri, download, isDef and the editor between the click handlers, option, the download task
 * and onActivityResult, so whichever of them saves writes the current uri value.
 */
public class DEV_ST_PreviewSet extends Activity
{
    ProgressBar pbar;
    ImageView save, back, accept, decline;
    RelativeLayout toolbar;
    RelativeLayout videoLay;
    TextView tvname, tvnumber;
    /**
     * Read from the "blur" preference in init, defaulting to true, and only decides whether the
     * blur overlay is shown.
     */
    boolean blur;
    VideoView videoView;
    /**
     * width and height are the screen's pixel size and feed every scaled dimension in forUI.
     * download is 1 when uri already names a playable local file and 0 when saving must fetch the
     * file first; as a field it starts at 0.
     */
    int height, width, download, anim;
    /**
     * path is the remote address from the intent and is passed to the downloader. uri is what
     * plays and what gets saved. title names the downloaded file, and thumb is the image shown
     * until playback starts.
     */
    String title, path, uri, thumb;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    LinearLayout ldata, lbtn;
    RelativeLayout relimage;
    CircleImageView photoIV;
    ImageView themeBG;
    BlurLayout bl;
    Snackbar snack;
    Context context;
    ImageView ivthumb;
    /**
     * Request codes matched in onActivityResult to decide whether the returned "data" extra is a
     * phone number or a group name.
     */
    int REQUEST_CONTACT = 101;
    int REQUEST_GROUP = 102;
    /**
     * Static, so the value survives between instances. It selects which preference keys option and
     * the download task write: "videouri" when true, "coloruri" when false. init forces it to true
     * whenever from is not 0.
     */
    public static boolean isDef;
    /**
     * Static selector read in init: 0 means the video comes from ColorThemeActivity.videoUri, and
     * any other value means it comes from this intent's extras.
     */
    public static int from;
    /**
     * Replaced by loadInterstitial after each close so that the next button press has a fresh ad
     * to check with isLoaded.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context with Calligraphy lets views inflated by setContentView pick up
        // that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_set);
        // The ad object is created before any view is wired, so every click handler and
        // onBackPressed can dereference interstitialAd without a null check.
        loadInterstitial();
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;
        toolbar = findViewById(R.id.toolbar);
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);
        videoView = findViewById(R.id.video);
        videoLay = findViewById(R.id.videoLay);
        photoIV = findViewById(R.id.photoIV);
        accept = findViewById(R.id.accept);
        decline = findViewById(R.id.decline);
        themeBG = findViewById(R.id.themeBG);
        ldata = findViewById(R.id.lineardata);
        relimage = findViewById(R.id.relimage);
        tvname = findViewById(R.id.nameTV);
        tvnumber = findViewById(R.id.numberTV);
        lbtn = findViewById(R.id.linearbtn);
        ivthumb = findViewById(R.id.ivthumb);
        pbar = findViewById(R.id.pbar);
        bl = findViewById(R.id.blurLayout);


        // The screen size must be read before forUI, because every dimension there is computed
        // from these two values.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        // forUI runs before init. init may call finish, and in that case the layout has already
        // been sized.
        forUI();
        init();
    }

    /**
     * Scales each fixed view from a 1080x1920 design by multiplying before dividing, so integer
     * division loses less precision. For example, on a 1280-pixel-tall screen the toolbar becomes
     * 1280*188/1920 = 125 pixels tall. Horizontal sizes of the back and save icons use width/1080,
     * and every other size uses height/1920.
     */
    public void forUI()
    {

        RelativeLayout.LayoutParams paramsz = new RelativeLayout.LayoutParams(width, height * 188 / 1920);
        toolbar.setLayoutParams(paramsz);

        toolbar.setPadding(0, 0, 0, height * 20 / 1920);

        paramsz = new RelativeLayout.LayoutParams(width * 90 / 1080, height * 90 / 1920);
        paramsz.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left and right margins of 25 and 32 are raw pixels and are not scaled like the other
        // values.
        paramsz.leftMargin = 25;
        back.setLayoutParams(paramsz);

        paramsz = new RelativeLayout.LayoutParams(width * 90 / 1080, height * 90 / 1920);
        paramsz.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsz.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsz.rightMargin = 32;
        save.setLayoutParams(paramsz);

        // ldata and the two text views keep the params object the layout already gave them. Only
        // the margins and rule change, so their other layout settings stay in place.
        paramsz = (RelativeLayout.LayoutParams) ldata.getLayoutParams();
        paramsz.setMargins(0, height * 100 / 1920, 0, 0);
        paramsz.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ldata.setLayoutParams(paramsz);

        // Both sides come from height, which keeps the photo frame square: 314/1920 of the height,
        // about 209 pixels on a 1280-pixel-tall screen.
        relimage.getLayoutParams().width = height * 314 / 1920;
        relimage.getLayoutParams().height = height * 314 / 1920;

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tvname.getLayoutParams();
        param.setMargins(0, height * 30 / 1920, 0, 0);
        tvname.setLayoutParams(param);

        param = (LinearLayout.LayoutParams) tvnumber.getLayoutParams();
        param.setMargins(0, height * 10 / 1920, 0, 0);
        tvnumber.setLayoutParams(param);

        lbtn.getLayoutParams().height = height * 431 / 1920;

        // One params object is shared by accept and decline, so the two buttons always get the
        // same size.
        param = new LinearLayout.LayoutParams(height * 194 / 1920, height * 195 / 1920);
        accept.setLayoutParams(param);
        decline.setLayoutParams(param);

    }

    public void init()
    {

        // The "MyPrefs" file is where option, the download task and onActivityResult later store
        // the chosen video. The editor is created here once and reused by all of them.
        sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        blur = sharedPreferences.getBoolean("blur", true);
        anim = sharedPreferences.getInt("anim", 0);
        if (blur)
        {
            bl.setVisibility(View.VISIBLE);
        }
        else
        {
            bl.setVisibility(View.GONE);
        }


        // uri is reset before choosing a source, so a path left over from an earlier call cannot
        // be played by mistake.
        uri = null;
        if (from == 0)
        {
            if (isDef)
            {
                uri = ColorThemeActivity.videoUri.toString();
            }
            // In the from == 0 case the video is treated as already local, so saving skips the
            // download.
            download = 1;
        }
        else
        {
            title = getIntent().getStringExtra("title");
            path = getIntent().getStringExtra("path");
            thumb = getIntent().getStringExtra("thumb");
            // Setting the static isDef here makes a save from the intent path always write the
            // "videouri" keys.
            isDef = true;
            ivthumb.setVisibility(View.VISIBLE);

            Glide.with(context)
                .load(thumb)
                .listener(new RequestListener<String, GlideDrawable>()
                {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource)
                    {
                        // Returning true tells Glide the failure is handled, so it applies no
                        // error drawable and the thumbnail view keeps whatever it had.
                        return true;
                    }

                    // Called when the image resource is ready; the drawable is set manually.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        ivthumb.setImageDrawable(resource);
                        ivthumb.invalidate();
                        return true;
                    }
                })
                .into(ivthumb);


            // The remote path is played as a stream unless a file with this title has already been
            // downloaded. In that case the local copy is played and download becomes 1 so that
            // saving does not fetch it again.
            uri = path;
            File file = getDownloadFile();
            if (file != null && file.exists())
            {
                download = 1;
                uri = file.getAbsolutePath();
            }
        }
        Log.e("uriii", uri + "");
        // With no video to preview, as when the app was restarted on this screen and lost the
        // choice, the screen closes instead of failing on a null path.
        if (uri == null)
        {
            finish();
            return;
        }
        videoView.setVideoPath(uri);
        pbar.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                // The audio stream type is set inside onPrepared, before start, so the sound plays
                // on the music stream whose volume init raises further down.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                pbar.setVisibility(View.GONE);
                ivthumb.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // Restarting on completion makes the preview loop until a button is pressed or the
                // screen is left.
                videoView.start();
            }
        });


        accept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }
                }

                catch (Exception e)
                { }


                // The ad listener is set only when an ad is ready. After the ad closes, the
                // handler leaves the screen and loads a replacement ad. With no ad loaded, it
                // leaves at once.
                if (interstitialAd.isLoaded())
                {
                    interstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            onBackPressed();
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    onBackPressed();
                }



            }
        });

        // Decline behaves exactly like accept: both only pause, maybe show an ad, and leave
        // without saving anything.
        decline.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }
                }

                catch (Exception e)
                { }



                if (interstitialAd.isLoaded())
                {
                    interstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            onBackPressed();
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    onBackPressed();
                }

            }
        });


        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null)
        {
            // Raises the music stream to its maximum so the preview is heard at full volume. The
            // flag value 0 asks for no volume UI or sound.
            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }
                }

                catch (Exception e)
                { }



                if (interstitialAd.isLoaded())
                {
                    interstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            onBackPressed();
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    onBackPressed();
                }

            }
        });
        // Unlike the other buttons, save continues into option instead of leaving the screen.
        save.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }
                }

                catch (Exception e)
                { }


                if (interstitialAd.isLoaded())
                {
                    interstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            option();
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    option();
                }


            }

        });
        // The theme background is applied last, after the preferences object it reads has been
        // opened above.
        setTheme();

    }

    /**
     * Ends the activity with super.onBackPressed and finish when no ad is ready. When an ad is
     * ready, it shows the ad first and calls onBackPressed again from the close handler.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (videoView.isPlaying())
            {
                videoView.pause();
            }
        }

        catch (Exception e)
        {
        }


        if (interstitialAd.isLoaded())
        {
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    onBackPressed();
                    finish();
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        }
        else
        {
            super.onBackPressed();
            finish();
        }


    }

    /**
     * Hides save first so a second tap cannot start a second save. It then either starts a
     * download when download is 0, or records uri right away. isDef decides between the "videouri"
     * and "coloruri" keys, and alvideo and isColor are written as opposite flags so that only one
     * mode is marked active.
     */
    public void option()
    {
        if (interstitialAd.isLoaded())
        {
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    save.setVisibility(View.INVISIBLE);

                    try
                    {
                        if (videoView.isPlaying())
                        {
                            videoView.pause();
                        }
                    }

                    catch (Exception e)
                    { }

                    if (download == 0)
                    {
                        startDownload();
                    }
                    else
                    {
                        if (isDef)
                        {
                            editor.putString("videouri", uri);
                            Log.e("videouri", uri);
                            editor.putBoolean("alvideo", true);
                            editor.putBoolean("isColor", false);
                            // commit writes synchronously, so the values are on disk before
                            // gotoMain opens the main screen that reads them.
                            editor.commit();
                        }
                        else
                        {
                            editor.putString("coloruri", uri);
                            Log.e("coloruri", uri);
                            editor.putBoolean("isColor", true);
                            editor.putBoolean("alvideo", false);
                            editor.commit();
                        }
                        // RESULT_OK is set so that a caller that started this screen for a result
                        // learns the video was set.
                        setResult(RESULT_OK);
                        Toast.makeText(DEV_ST_PreviewSet.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                        gotoMain();
                    }

                }
            });
            interstitialAd.show();
        }
        else
        {
            save.setVisibility(View.INVISIBLE);

            try
            {
                if (videoView.isPlaying())
                {
                    videoView.pause();
                }
            }

            catch (Exception e)
            { }

            if (download == 0)
            {
                startDownload();
            }
            else
            {
                if (isDef)
                {
                    editor.putString("videouri", uri);
                    Log.e("videouri", uri);
                    editor.putBoolean("alvideo", true);
                    editor.putBoolean("isColor", false);
                    editor.commit();
                }
                else
                {
                    editor.putString("coloruri", uri);
                    Log.e("coloruri", uri);
                    editor.putBoolean("isColor", true);
                    editor.putBoolean("alvideo", false);
                    editor.commit();
                }
                setResult(RESULT_OK);
                Toast.makeText(DEV_ST_PreviewSet.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                gotoMain();
            }


        }


    }

    public void gotoMain()
    {
        Intent intent = new Intent(getApplicationContext(), DEV_ST_MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing DEV_ST_MainActivity forward and closes any
        // activities above it, including this one, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void setTheme()
    {
        boolean boolTheme = sharedPreferences.getBoolean("boolTheme", false);
        String theme = sharedPreferences.getString("bgThemePath", null);
        if (theme != null)
        {
            if (boolTheme)
            {
                Log.e("path", theme);
                Glide.with(this).load(theme).into(themeBG);
            }
            else
            {
                Log.e("patha", theme);
                Glide.with(this).load(Uri.parse("file:///android_asset/" + theme)).crossFade().into(themeBG);
            }
        }
    }

    /**
     * A null file means getDownloadFile rejected the name, so nothing is fetched and the spinner
     * is hidden again. An existing file is used without downloading. Otherwise the fetch runs in
     * the background when a network is up, or an indefinite snackbar offers a retry that calls
     * this method again.
     */
    private void startDownload()
    {
        pbar.setVisibility(View.VISIBLE);
        File file = getDownloadFile();
        if (file == null)
        {
            pbar.setVisibility(View.GONE);
            return;
        }
        String downloadPath = file.getPath();
        if (!file.exists())
        {
            if (isNetworkAvailable())
            {

                // The URL and the target path are passed in this order because doInBackground
                // reads params[0] as the URL and params[1] as the destination.
                new VideoDownloader().execute(path, downloadPath);

            }
            else
            {
                pbar.setVisibility(View.GONE);
                snack = Snackbar.make(videoLay, "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            snack.dismiss();
                            startDownload();
                        }
                    });

                snack.setActionTextColor(Color.RED);
                snack.show();

            }

        }
        else
        {
            pbar.setVisibility(View.GONE);
            // Only uri is updated in this branch. download stays unchanged and no preference is
            // written, so the video is not recorded as set here.
            uri = file.getAbsolutePath();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CONTACT)
            {
                // Spaces are stripped so that the key matches the number however it was formatted;
                // "98 76 543" is stored as "9876543". The key maps that number to the current uri
                // in the same preferences file.
                String number = data.getStringExtra("data");
                number = number.replace(" ", "");
                editor.putString(number, uri);
                editor.commit();
                Toast.makeText(this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                gotoMain();
            }
            if (requestCode == REQUEST_GROUP)
            {
                String group = data.getStringExtra("data");
                // A group name is used as the key exactly as returned, without the space stripping
                // applied to numbers.
                editor.putString(group, uri);
                editor.commit();
                Toast.makeText(this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                gotoMain();
            }
        }
    }

    /**
     * Takes the URL and destination path as strings, reports progress as pairs of bytes written
     * and total bytes, and returns whether the byte count matched the server's stated length.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean>
    {
        private File mediaFile;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            InputStream is = null;
            OutputStream output = null;
            try
            {
                OkHttpClient client = new OkHttpClient();
                String url = params[0];
                Request request = new Request.Builder().url(url).get().build();
                Call call = client.newCall(request);
                Response response = call.execute();
                // Only 200 and 201 lead to writing a file. Any other status closes the response
                // and falls through to return false, with no file created.
                if (response.code() == 200 || response.code() == 201)
                {
                    is = response.body().byteStream();
                    byte[] buff = new byte[1024 * 4];
                    long total = 0;
                    // contentLength is -1 when the server sends no length, so total == length
                    // cannot be true then. onPostExecute judges success by whether the file
                    // exists, not by this result.
                    long length = response.body().contentLength();

                    mediaFile = new File(params[1]);
                    output = new FileOutputStream(mediaFile);

                    // Each 4 KiB chunk is written before progress is published and cancellation is
                    // checked. On cancel the method returns early, and the finally block still
                    // closes both streams.
                    publishProgress(0L, length);
                    while (true)
                    {
                        int read = is.read(buff);

                        if (read == -1)
                        {
                            break;
                        }

                        output.write(buff, 0, read);

                        total += read;
                        publishProgress(total, length);

                        if (isCancelled())
                        {
                            return false;
                        }

                    }

                    output.flush();
                    output.close();

                    return total == length;
                }
                else
                {
                    response.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A transfer cut short leaves no partial file to be taken for a finished one.
                if (mediaFile != null) mediaFile.delete();
            }
            finally
            {
                try
                {
                    // Closing here covers the error and non-success paths. On success the output
                    // was already closed above and is closed again here.
                    if (output != null) output.close();
                    if (is != null) is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Long... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            pbar.setVisibility(View.GONE);
            // Success is decided by the file's existence, so a file kept from a short transfer is
            // also recorded. The preference writes mirror those in option, so both save paths
            // leave the same keys.
            if (mediaFile != null && mediaFile.exists())
            {
                uri = mediaFile.getAbsolutePath();
                if (isDef)
                {
                    editor.putString("videouri", uri);
                    Log.e("videouri", uri);
                    editor.putBoolean("alvideo", true);
                    editor.putBoolean("isColor", false);
                    editor.commit();
                }
                else
                {
                    editor.putString("coloruri", uri);
                    Log.e("coloruri", uri);
                    editor.putBoolean("isColor", true);
                    editor.putBoolean("alvideo", false);
                    editor.commit();
                }
                setResult(RESULT_OK);
                Toast.makeText(DEV_ST_PreviewSet.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                gotoMain();


            }
            else
            {
                // Nothing was saved, so save shows again for another try.
                save.setVisibility(View.VISIBLE);
                Toast.makeText(DEV_ST_PreviewSet.this, "Download Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the file path from the download folder and the title. The path is returned only if
     * its canonical form stays inside that folder: a title of "../x" resolves to a location
     * outside it, so null is returned. A folder string that already ends in a separator is kept as
     * is, and any other gets one appended, so a sibling folder whose name only starts with the
     * same text is not accepted.
     */
    private File getDownloadFile()
    {
        String basePath = Helper.getDownPath(context) + File.separator;
        File file = new File(basePath + title + ".mp4");
        try
        {
            String base = new File(basePath).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base += File.separator;
            }
            if (!file.getCanonicalPath().startsWith(base))
            {
                return null;
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return file;
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network counts as offline, and so does one that exists but is not
        // connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Looks up the DATA column for the given content URI and returns its value from the first row.
     * managedQuery ties the cursor's lifetime to this activity, so the code does not close it
     * here.
     */
    public String getRealPathFromURI(Uri contentUri)
    {

        String[] proj = {MediaStore.Audio.Media.DATA};

        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    private void loadInterstitial()
    {
        interstitialAd = new InterstitialAd(this);
        // The ad unit comes from the fullscreen_id string resource, and the request is built by
        // ConsentSDK, which matches it to the user's consent choice.
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
