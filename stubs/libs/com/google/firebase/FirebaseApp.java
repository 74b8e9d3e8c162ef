package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object, which no registry here serves. There is nothing to set up.
 */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
