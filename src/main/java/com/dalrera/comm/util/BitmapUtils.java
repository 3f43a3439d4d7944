/*
 * Image helpers for picking, shooting and uploading photos: decodeUri loads a picture scaled so
 * its longest side fits a limit, toBytes compresses it to JPEG, and shareUri builds the Uri passed
 * to the camera or crop screens.
 */
package com.dalrera.comm.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 图片：按最长边缩小读入（选图、拍照后），转成 JPEG 字节（上传）
 */
public class BitmapUtils {

	/** 读入 uri 的图片，缩到最长边不超过 maxSize；读不到时为 null */
	public static Bitmap decodeUri(ContentResolver resolver, Uri uri, int maxSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, which is why the stream is opened a second time
			// for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample size doubles while the halved longest side still reaches maxSize; for
			// 4000x3000 and 800 it goes to 2, then 4, and stops at 4, giving about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// Power-of-two sampling can stay above the limit, so the rest is scaled exactly:
			// 1000x750 with a limit of 800 scales by 0.8 to 800x600.
			if (longest > maxSize) {
				float scale = (float) maxSize / longest;
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** JPEG（质量 90）字节 */
	public static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 交给相机或裁剪界面的图片 Uri：7.0 以下为 file Uri，7.0 及以上不能把 file Uri 传出应用，通过 MediaStore 取得 */
	public static Uri shareUri(Context context, File file) {
		if (Build.VERSION.SDK_INT < 24) {
			return Uri.fromFile(file);
		}
		ContentValues values = new ContentValues(1);
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
