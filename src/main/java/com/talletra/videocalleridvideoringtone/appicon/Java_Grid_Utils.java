package com.talletra.videocalleridvideoringtone.appicon;

import java.util.ArrayList;

/**
 * The more-apps row: entries "<package>_<icon url>" of apps not yet installed, and whether the
 * list has loaded.
 */
public class Java_Grid_Utils {
    public static ArrayList<String> packArr = new ArrayList<>();
    public static boolean packageisLoad = false;
}
