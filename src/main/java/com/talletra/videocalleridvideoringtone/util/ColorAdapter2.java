/*
 * Binds a list of Videos into full-width cells scaled from a 1080x1920 design and shows only
 * thumbnails, without any tap handling. For paths containing "phpstack", the thumbnail url is
 * derived by inserting "thumbs" after DEV_ST_MainActivity.id and swapping .mp4 for .webp. Any
 * other path goes to Glide unchanged. setTheme reads the same "MyPrefs" keys, alvideo, videouri
 * and coloruri, that ColorAdapter uses.
 */
package com.talletra.videocalleridvideoringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.talletra.videocalleridvideoringtone.DEV_ST_MainActivity;
import com.talletra.videocalleridvideoringtone.R;

import java.util.ArrayList;

public class ColorAdapter2 extends RecyclerView.Adapter<ColorAdapter2.MyViewHolder> {
    private Context mContext;
    private ArrayList<Videos> asset_path;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout relvid;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.vidImage);
            relvid = view.findViewById(R.id.relvid);
        }
    }

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    int width, height;

    public ColorAdapter2(Context mContext, ArrayList<Videos> asset_path) {
        this.mContext = mContext;
        this.asset_path = asset_path;
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Cached once; every cell size and padding below is a fraction of these pixels.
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
        // Cells are almost full width. On a 720x1280 screen they are 720*1028/1080 = 685 by
        // 1280*570/1920 = 380 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 1028 / 1080, height * 570 / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The top margin is 10/1920 of the screen height, which is about 7 pixels at 1280, and it
        // spaces the rows apart.
        params.setMargins(0, height * 10 / 1920, 0, 0);
        holder.relvid.setLayoutParams(params);
        // The top padding is 10/1920 of the height and the bottom padding is 15/1920, so the
        // thumbnail sits slightly higher in its cell.
        holder.relvid.setPadding(width * 13 / 1080, height * 10 / 1920, width * 13 / 1080, height * 15 / 1920);

        final String path = asset_path.get(position).getPath();
        // Online paths get a derived webp thumbnail; in the else branch any other path is handed
        // to Glide as is, so it must be a location Glide can load.
        if (path.contains("phpstack")) {
            // online videos keep their thumbnail as a .webp in a "thumbs" sub folder
            String thumbpath = path.replace(DEV_ST_MainActivity.id, DEV_ST_MainActivity.id + "/thumbs").replace(".mp4", ".webp");
            Glide.with(mContext).load(thumbpath).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    System.out.println("AAA : onLoadFailed image thumb");
                    // Returning true consumes the failure, so Glide's target does not run its own
                    // failure handling.
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.imageView.setImageDrawable(resource);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView.invalidate();
                    System.out.println("AAA : onResourceReady image thumb");
                    // Because true is returned, Glide skips setting the image, and the listener
                    // applies the drawable and centre-crop here instead.
                    return true;
                }
            }).into(holder.imageView);
        }else
            Glide.with(mContext).load(path).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return asset_path.size();
    }

    /**
     * Picks videouri when alvideo is set and coloruri otherwise, returning an empty string when
     * the chosen key is absent.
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
}
