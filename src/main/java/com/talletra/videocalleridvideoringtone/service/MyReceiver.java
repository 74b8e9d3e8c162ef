/*
 * Listens to phone-state broadcasts. When the phone rings, it stores the incoming number and
 * starts DEV_ST_CallerService; when the call is idle or off the hook, it stops the service. A
 * false "inCall" preference turns this off, and it defaults to on. Every exception is swallowed.
 */
package com.talletra.videocalleridvideoringtone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    SharedPreferences preferences;
    /**
     * Static handoff to the service, which reads it once in onCreate. It holds the last ringing
     * number and is null when the broadcast carried none.
     */
    public static String incomingNumber;


    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            boolean inCall = preferences.getBoolean("inCall", true);
            if (inCall && intent.getExtras() != null) {

                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (state != null) {

                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // Set before startService, so the service's onCreate reads this call's
                        // number.
                        incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        Log.e("incomingNumber", incomingNumber + "");
                        context.startService(new Intent(context, DEV_ST_CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        // Stopping the service runs its onDestroy, which removes the overlay and
                        // restores the ringer and volumes.
                        context.stopService(new Intent(context, DEV_ST_CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    }
                }
            }
        } catch (Exception e) {

        }

    }


}
