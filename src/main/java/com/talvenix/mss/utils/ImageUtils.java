/*
 * Compresses an image file into a JPEG under a size limit, and saves bitmaps as JPEG files that
 * the system media index can find. compressImage decodes the source and encodes it again at
 * falling JPEG quality until it fits. It then writes the bytes into a file supplied by
 * FileUtils.createFile. saveBitmapToAlbum writes into ConstValue.SDCARD_IMAGE_PATH, adds the file
 * to MediaStore and asks for a media scan.
 */
package com.talvenix.mss.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
    private static String TAG = ImageUtils.class.getName();
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static final long IMAGE_DEFAULT_LIMIT_SIZE = 300 * 1000;

    /**
     * 压缩图片超过limitSize文件
     *
     * @param sourcePath 图片
     * @param limitSize  KB.
     */
    public static File compressImage(String sourcePath, long limitSize) {
        // Only the empty string is rejected here. A path to a missing file, or to one that is not
        // an image, also gives null, just below.
        if ("".equals(sourcePath)) {
            return null;
        }
        File file = new File(sourcePath);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first encode at quality 100 measures the full-quality size, which decides whether
        // the loop below runs at all.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        OutputStream os = null;
        int options = 100;
        // Integer division rounds the byte count down to whole KB. With limitSize 200, 250000
        // bytes gives 244, so quality drops to 90 and the image is encoded again. 205000 bytes
        // gives 200, which is not over 200, so it passes although it is above 204800. Quality goes
        // 90, 80, ... 10. At 0 the loop breaks and keeps the quality-10 bytes, even if they still
        // exceed the limit.
        while (baos.toByteArray().length / 1024 > limitSize) {
            options -= 10;
            if (options > 0) {
                // Without reset, each new encoding would be appended to the earlier one and the
                // size test would never fall.
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            } else {
                break;
            }
        }
        // When createFile returns null, or writing it fails, the method returns null.
        File filePic = FileUtils.createFile();
        if (filePic != null) {
            try {
                if (!filePic.exists()) {
                    filePic.createNewFile();
                }
                os = new BufferedOutputStream(new FileOutputStream(filePic));
                os.write(baos.toByteArray());
                os.flush();
                os.close();
                baos.reset();
            } catch (IOException e) {
                return null;
            }
        }

        return filePic;
    }

    /**
     * save bitmap file to picture album
     */
    public static boolean saveBitmapToAlbum(Activity context, Bitmap bm) {
        // flag holds only what compress reported. The MediaStore insert and the scan after it do
        // not change the return value.
        boolean flag = false;
        if (bm != null) {

            try {
                File dir = new File(ConstValue.SDCARD_IMAGE_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The millisecond timestamp keeps file names apart for saves made at different
                // times.
                File imageFile = new File(dir, "album_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream outStream = new FileOutputStream(imageFile);
                flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();

                // Registers the written file in the MediaStore image table, with the file name as
                // its title.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), null);

                // On KitKat and later the file is scanned through MediaScannerConnection; older
                // releases get a scan broadcast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, null, null);
                } else {
                    Intent intent = null;
                    if (imageFile.isDirectory()) {
                        intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                        intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                        intent.setData(Uri.fromFile(dir));
                    } else {
                        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(imageFile));
                    }
                    context.sendBroadcast(intent);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The bitmap is recycled whenever it is non-null, whether saving succeeded or not, so
            // callers must not draw or reuse it afterwards.
            bm.recycle();

        }

        // A null bitmap gives false without touching storage.
        return flag;
    }

}
