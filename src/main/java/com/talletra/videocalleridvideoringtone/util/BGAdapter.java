/*
 * Shows a grid of background images from the app assets and, on a tap, saves the chosen path to
 * shared preferences and closes the hosting activity with RESULT_OK. The constructor opens the
 * "MyPrefs" store, keeps one editor for all later writes, resolves the stored theme uri through
 * setTheme and caches the screen size. onBindViewHolder scales each cell from a 1080x1920 design,
 * loads its image with Glide and wires the tap to saveTheme. saveTheme casts the Context to
 * Activity, so the adapter must be created with an Activity.
 */
package com.talletra.videocalleridvideoringtone.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talletra.videocalleridvideoringtone.R;

import java.util.ArrayList;

public class BGAdapter extends RecyclerView.Adapter<BGAdapter.MyViewHolder>{
    private Context mContext;
    private ArrayList<String> asset_path;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout relbg;
        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.gridImage);
            relbg = view.findViewById(R.id.relbg);

        }
    }
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    String path;
    int width,height;
    public BGAdapter(Context mContext, ArrayList<String> asset_path) {
        this.mContext = mContext;
        this.asset_path = asset_path;
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // Resolved once at construction, so a later saveTheme call does not update this field.
        path = setTheme();
        width =  mContext.getResources().getDisplayMetrics().widthPixels;
        height =  mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.bg_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Cell size is the 333x450 design scaled against a 1080x1920 reference; on a 720x1280
        // screen this gives 720*333/1080 = 222 by 1280*450/1920 = 300 pixels. Multiplying before
        // dividing keeps integer precision.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width*333/1080,height*450/1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.relbg.setLayoutParams(params);
        Glide.with(mContext).load(Uri.parse("file:///android_asset/"+asset_path.get(position))).into(holder.imageView);
        holder.relbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A built-in background is stored as its asset-relative path with customTheme
                // false, so setTheme adds the asset prefix back when reading it.
                saveTheme(asset_path.get(position), false);
            }
        });
    }

    /**
     * Stores the chosen background (an asset-relative path, or a full uri when customTheme) and
     * returns it to the main screen.
     */
    public void saveTheme(String bgThemePath, boolean customTheme) {
        editor.putString("bgThemePath", bgThemePath);
        editor.putBoolean("boolTheme", customTheme);
        // commit writes synchronously, so the new values are stored before the activity finishes
        // and returns its result.
        editor.commit();
        ((Activity) mContext).setResult(Activity.RESULT_OK);
        ((Activity) mContext).finish();
    }

    @Override
    public int getItemCount() {
        return asset_path.size();
    }
    /**
     * Builds a loadable uri from the stored values. If nothing has been stored yet, it falls back
     * to theme/bg14.png in the assets, whatever boolTheme holds.
     */
    public String setTheme() {
        String imageUri;
        // a custom theme path is stored as a full uri, otherwise it is relative to the assets
        boolean customTheme=sharedpreferences.getBoolean("boolTheme", false);
        String uri = sharedpreferences.getString("bgThemePath", null);
        if(uri!=null && !customTheme)
            imageUri = "file:///android_asset/" + uri;
        else if(uri!=null && customTheme)
            imageUri=uri;
        else
            imageUri="file:///android_asset/theme/bg14.png";
        return imageUri;
    }
}
