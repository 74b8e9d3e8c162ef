/*
 * Serves one square ImageView per entry of the shared Java_Grid_Utils.packArr list. The adapter
 * reads that list on every call, so a changed list shows once the grid redraws. Each entry is
 * split at its first underscore: the part before is the package to open, and the rest is the icon
 * location that Glide loads. A tap opens the store page of that package.
 */
package com.talletra.videocalleridvideoringtone.appicon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Cells of the more-apps row: each shows the icon of an entry of Java_Grid_Utils.packArr and
 * opens that app's store page when tapped.
 */
public class SimpleAdapter extends BaseAdapter {
    private Context mContext;
    private int size;

    public SimpleAdapter(Context mContext) {
        this.mContext = mContext;
        // The cell side scales with screen width from a 1080 design. A 720 px wide screen gives
        // 720*180/1080 = 120.
        size = mContext.getResources().getDisplayMetrics().widthPixels * 180 / 1080;
    }

    @Override
    public int getCount() {
        return Java_Grid_Utils.packArr.size();
    }

    @Override
    public Object getItem(int position) {
        return Java_Grid_Utils.packArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A recycled cell keeps its size, padding and scale type, so only a new cell sets them.
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setMinimumWidth(size);
            imageView.setMinimumHeight(size);
            // A tenth of the side goes on each edge. For a 120 px cell that is 12 px, leaving a 96
            // px area for the icon.
            imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String entry = Java_Grid_Utils.packArr.get(position);
        final String pack = entry.split("_")[0];
        // Everything after the first underscore is the icon location, so any later underscore
        // stays part of it.
        Glide.with(mContext).load(entry.substring(entry.indexOf("_") + 1)).into(imageView);
        // The listener is replaced on every bind, so a recycled cell opens the package of its
        // current position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
            }
        });
        return imageView;
    }
}
