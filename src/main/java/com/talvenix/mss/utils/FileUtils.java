package com.talvenix.mss.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes each image into dir as a JPEG file; returns their paths, null when one can't be
     * written.
     */
    public static String[] saveImages(byte[][] images, String dir) {
        if (images == null) {
            return null;
        }
        File folder = new File(dir);
        folder.mkdirs();
        String[] paths = new String[images.length];
        for (int i = 0; i < images.length; i++) {
            File file = new File(folder, System.currentTimeMillis() + "_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(images[i]);
            } catch (IOException e) {
                return null;
            }
            paths[i] = file.getAbsolutePath();
        }
        return paths;
    }

    /**
     * A new empty JPEG file in the app's image folder, null when it can't be made.
     */
    public static File createFile() {
        File dir = new File(ConstValue.SDCARD_IMAGE_PATH);
        dir.mkdirs();
        try {
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }
}
