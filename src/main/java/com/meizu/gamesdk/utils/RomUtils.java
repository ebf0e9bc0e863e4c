package com.meizu.gamesdk.utils;

import android.os.Build;

public class RomUtils {

    /**
     * Flyme names itself in the build's display id, e.g. "Flyme 9.2.0.0A".
     */
    public static boolean isFlymeRom() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
