/*
 * Shows the bundled backgrounds in a three-column grid, each entry an asset path "theme/<name>",
 * and offers the gallery as a second source. A picture picked there comes back through
 * onActivityResult, and its content uri goes to the same adapter's saveTheme as any grid choice.
 */
package com.talletra.videocalleridvideoringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talletra.videocalleridvideoringtone.util.BGAdapter;
import com.talletra.videocalleridvideoringtone.util.Helper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Background picker: the bundled backgrounds in assets/theme, or a picture of the user's own.
 */
public class DEV_ST_ThemeActivity extends Activity {
    /**
     * This request code is matched in onActivityResult; only the gallery pick uses it.
     */
    static final int REQUEST_PICTURE = 12;
    BGAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_grid);

        ArrayList<String> asset_path = new ArrayList<>();
        try {
            // Paths are built relative to the asset root, so each grid entry can be opened
            // straight from the assets.
            for (String name : getAssets().list("theme")) {
                asset_path.add("theme/" + name);
            }
        } catch (IOException e) {
            // On a listing failure the grid stays empty after the log, but the gallery button
            // below still works.
            Helper.showLog(e.toString());
        }

        RecyclerView recyclerView = findViewById(R.id.themeRV);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new BGAdapter(this, asset_path);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data or no uri, leaves the saved background as it was.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            adapter.saveTheme(data.getData().toString(), true);
        }
    }
}
