package com.talvenix.mss.bean;

/**
 * A start-up image, as ActivityLoading keeps a list of them.
 */
public class ImageInfo {
}
