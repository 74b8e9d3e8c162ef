/*
 * Binds a list of Videos into grid cells scaled from a 1080x1920 design and sends each tap to
 * DEV_ST_PreviewSet. Online items pass their title, video path and derived thumbnail url as intent
 * extras, but only after a network check. Local items pass nothing in the intent; they set static
 * fields on DEV_ST_PreviewSet and ColorThemeActivity that the preview reads. setTheme reads the
 * alvideo, videouri and coloruri keys from "MyPrefs", and getFileNameWithoutExt maps a local file
 * to its asset thumbnail name.
 */
package com.talletra.videocalleridvideoringtone.util;

import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talletra.videocalleridvideoringtone.ColorThemeActivity;
import com.talletra.videocalleridvideoringtone.DEV_ST_MainActivity;
import com.talletra.videocalleridvideoringtone.DEV_ST_PreviewSet;
import com.talletra.videocalleridvideoringtone.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of video thumbnails. Paths containing "phpstack" count as online videos with remote
 * thumbnails; all others are local, with a png thumbnail in the assets. A click opens the preview.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Videos> asset_path;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, ivplay;
        RelativeLayout relvid;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.vidImage);
            ivplay = view.findViewById(R.id.ivplay);
            relvid = view.findViewById(R.id.relvid);

        }
    }

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    int width, height;

    public ColorAdapter(Context mContext, ArrayList<Videos> asset_path) {
        this.mContext = mContext;
        this.asset_path = asset_path;
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // Screen size is read once, so every cell below is sized against these cached pixels.
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        height = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.svideo_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // On a 720x1280 screen a cell is 720*526/1080 = 350 by 1280*435/1920 = 290 pixels, with
        // integer division dropping the fraction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 526 / 1080, height * 435 / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.relvid.setLayoutParams(params);
        holder.relvid.setPadding(width * 13 / 1080, height * 15 / 1920, width * 13 / 1080, height * 15 / 1920);
        holder.ivplay.getLayoutParams().width = width * 101 / 1080;
        // Both play-icon sides scale with the width, so the icon stays almost square on any aspect
        // ratio.
        holder.ivplay.getLayoutParams().height = width * 102 / 1080;
        String path = asset_path.get(position).getPath();
        if (path.contains("phpstack")) {
            // online videos keep their thumbnail as a .webp in a "thumbs" sub folder
            String thumbpath = path.replace(DEV_ST_MainActivity.id, DEV_ST_MainActivity.id + "/thumbs").replace(".mp4", ".webp");
            Glide.with(mContext).load(thumbpath).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    System.out.println("AAA : onLoadFailed image thumb");
                    // Returning true marks the failure as handled, so Glide does not call the
                    // target's failure handling itself.
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.imageView.setImageDrawable(resource);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView.invalidate();
                    System.out.println("AAA : onResourceReady image thumb");
                    // Returning true stops Glide from setting the resource, so the drawable and
                    // the centre-crop scale are applied to the view here.
                    return true;
                }
            }).into(holder.imageView);
            holder.relvid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The preview opens only with a network available; otherwise the "No
                        // Internet Connection" message is shown and nothing starts.
                        if (Helper.isNetworkAvailable(mContext)) {
                            // from is 1 for online items and 0 for local ones, so the preview can
                            // tell which kind it was opened for.
                            DEV_ST_PreviewSet.from = 1;
                            String thumbpath = path.replace(DEV_ST_MainActivity.id, DEV_ST_MainActivity.id + "/thumbs").replace(".mp4", ".webp");
                            Intent intent = new Intent(mContext, DEV_ST_PreviewSet.class);
                            intent.putExtra("title", asset_path.get(position).getTitle());
                            intent.putExtra("path", path);
                            intent.putExtra("thumb", thumbpath);
                            mContext.startActivity(intent);
                        } else
                            Helper.show(mContext, "No Internet Connection");
                    } catch (Exception e) {

                    }

                }
            });
        } else {
            File file = new File(path);
            String thumbpath = "file:///android_asset/thumb/" + getFileNameWithoutExt(file.getName()) + ".png";
            Helper.showLog("PPP", thumbpath);
            Glide.with(mContext).load(thumbpath).into(holder.imageView);
            holder.relvid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These statics must be set before startActivity, because the intent for a
                    // local item carries no extras.
                    DEV_ST_PreviewSet.from = 0;
                    DEV_ST_PreviewSet.isDef = true;
                    ColorThemeActivity.videoUri = Uri.fromFile(file);
                    mContext.startActivity(new Intent(mContext, DEV_ST_PreviewSet.class));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return asset_path.size();
    }

    /**
     * Returns videouri when alvideo is true, and coloruri otherwise. A missing key yields an empty
     * string, not null.
     */
    public String setTheme() {
        String imageUri;
        boolean videoSelected = sharedpreferences.getBoolean("alvideo", false);
        if (videoSelected)
            imageUri = sharedpreferences.getString("videouri", "");
        else
            imageUri = sharedpreferences.getString("coloruri", "");

        return imageUri;
    }

    /**
     * Cuts at the last dot only: "a.b.mp4" gives "a.b", a name with no dot comes back unchanged,
     * and ".mp4" gives an empty string.
     */
    public String getFileNameWithoutExt(String name) {
        String filename;
        if (name.contains(".")) {
            int pos = name.lastIndexOf(".");
            filename = name.substring(0, pos);
        } else
            filename = name;

        return filename;
    }
}
