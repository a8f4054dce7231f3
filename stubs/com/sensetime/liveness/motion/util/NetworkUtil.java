/*
 * Stand-in for the liveness SDK (a camera device that can't be had here): the app only locks on
 * this class.
 */
package com.sensetime.liveness.motion.util;

public class NetworkUtil {
}
