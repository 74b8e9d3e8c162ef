package com.talletra.videocalleridvideoringtone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.talletra.videocalleridvideoringtone.util.ColorAdapter;
import com.talletra.videocalleridvideoringtone.util.Constant;
import com.talletra.videocalleridvideoringtone.util.Helper;
import com.talletra.videocalleridvideoringtone.util.Videos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Video list: the local videos in Helper.getRawDPath, then the online ones that the main screen
 * loaded into DEV_ST_MainActivity.videos.
 */
public class ColorThemeActivity extends Activity {
    /**
     * The local video chosen last; DEV_ST_PreviewSet plays it when from is 0 and isDef is set.
     */
    public static Uri videoUri;
    ArrayList<Videos> videoList = new ArrayList<>();
    ColorAdapter adapter;
    ProgressBar loading;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_grid);
        loading = findViewById(R.id.loading);

        File[] files = new File(Helper.getRawDPath(this)).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                videoList.add(new Videos(file.getName(), file.getAbsolutePath(), file.length() + ""));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.videoRV);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ColorAdapter(this, videoList);
        recyclerView.setAdapter(adapter);
        showOnline.run();
    }

    /**
     * Waits while the main screen is still loading the online list (Constant.load 0), then adds
     * it when it loaded (1); on a failure (2) only the local videos stay.
     */
    Runnable showOnline = new Runnable() {
        @Override
        public void run() {
            if (Constant.load == 0) {
                loading.setVisibility(View.VISIBLE);
                handler.postDelayed(this, 500);
                return;
            }
            loading.setVisibility(View.GONE);
            if (Constant.load == 1) {
                videoList.addAll(DEV_ST_MainActivity.videos);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(showOnline);
    }
}
