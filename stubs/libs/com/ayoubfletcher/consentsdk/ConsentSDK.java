package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for ConsentSDK, which no registry here serves. There is no consent server, so the
 * user's location is never known to be in the EEA and no consent form is shown.
 */
public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static Dialog dialog;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            dialog = new Dialog(context);
            return new ConsentSDK();
        }
    }

    /**
     * Without a consent server the location stays unknown; the form is the unshown dialog.
     */
    public void checkConsent(ConsentCallback callback) {
        callback.onResult(true);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
