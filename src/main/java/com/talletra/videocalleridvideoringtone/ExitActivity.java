/*
 * Sizes the two buttons from the screen, scaling a 1080 by 1920 design. Ok closes the main screen
 * together with this prompt, while cancel closes only the prompt and returns to the screen below.
 */
package com.talletra.videocalleridvideoringtone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Exit prompt opened by the back key of the main screen: ok closes the app, cancel returns to it.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);

        ImageView ivok = findViewById(R.id.ivok);
        ImageView ivcancel = findViewById(R.id.ivcancel);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Integer math floors each value. On 720 by 1280 the button is 720*194/1080 = 129 wide and
        // 1280*91/1920 = 60 high, with a top margin of 1280*50/1920 = 33.
        LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(width * 194 / 1080, height * 91 / 1920);
        lb.setMargins(0, height * 50 / 1920, 0, 0);
        ivok.setLayoutParams(lb);
        // One params object is shared, so both buttons always get the same size and margin.
        ivcancel.setLayoutParams(lb);

        ivok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity also finishes the activities below this one that share its
                // affinity, so the main screen closes too.
                finishAffinity();
            }
        });

        ivcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
