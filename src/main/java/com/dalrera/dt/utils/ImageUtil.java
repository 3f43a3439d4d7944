/*
 * Loads a picture through a ContentResolver at reduced size, turns camera photos upright from
 * their EXIF tag, and writes bitmaps out as JPEG files.
 */
package com.dalrera.dt.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩与保存
 */
public class ImageUtil {

    /**
     * 读取 uri 指向的图片并按比例缩小，使长边不超过 maxSize；uri 就是拍照文件 filePath 时按其 EXIF 方向旋转
     */
    public static Bitmap rarBitmap(ContentResolver resolver, Uri uri, String filePath, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Doubling keeps the sample a power of two. For a 4000x3000 picture and maxSize 1024 it
        // goes 1, 2, 4 and stops once 4000/4 = 1000 fits, so about 1000x750 is decoded. Unreadable
        // bounds are -1, which leaves the sample at 1.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        // A fresh Options object is needed because the first one still asks for bounds only; the
        // stream is reopened because the first pass consumed it.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // EXIF is read from filePath, so rotation applies only when the uri is that same file;
        // gallery and content uris get the bitmap back as it was decoded.
        if (bitmap == null || filePath == null || !Uri.fromFile(new File(filePath)).equals(uri)) {
            return bitmap;
        }
        int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations are handled; mirrored or unknown orientations count as 0,
        // and the bitmap is returned unturned.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以 JPEG 保存图片，成功返回 true
     */
    public static boolean saveFile(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
