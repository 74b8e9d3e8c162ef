/*
 * Holds shared static state: fixed strings for call-button names and the btnthumb and call
 * folders, two mutable int counters and a shared allblock list.
 */
package com.talletra.videocalleridvideoringtone.util;

import com.talletra.videocalleridvideoringtone.R;

import java.util.ArrayList;
import java.util.Arrays;

public class Constant {
    public static String cgreen = "CallGreen";
    public static String cred = "CallRed";
    public static String scall = "SelectedCall";
    public static String cthumbFolder = "btnthumb";
    public static String callFolder = "call";
    public static int cfrom = 0;
    public static int load=0;
    public static ArrayList<String> allblock = new ArrayList<String>();

    /**
     * Lists the resource ids of the three bundled raw videos, v1 to v3, in that order.
     */
    public static ArrayList<Integer> rawlist = new ArrayList<Integer>(
            Arrays.asList(R.raw.v1,R.raw.v2,R.raw.v3));
}
