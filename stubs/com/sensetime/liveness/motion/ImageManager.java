/*
 * Stand-in for the liveness SDK (a camera device that can't be had here): holds the frames of the
 * last liveness check as JPEG bytes.
 */
package com.sensetime.liveness.motion;

public class ImageManager {
    private static final ImageManager INSTANCE = new ImageManager();
    private byte[][] imageResult;

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public byte[][] getImageResult() {
        return imageResult;
    }

    public void setImageResult(byte[][] imageResult) {
        this.imageResult = imageResult;
    }
}
