/*
 * Stand-in for the liveness SDK (a camera device that can't be had here): the check settings the
 * app passes to MotionLivenessActivity, at their defaults.
 */
package com.sensetime.liveness.motion.util.util;

public class PreferenceUtil {

    public static int getDifficulty() {
        return 2;
    }

    public static boolean isInteractiveLivenessVoiceOn() {
        return true;
    }

    public static String getSequence() {
        return "BLINK MOUTH";
    }
}
