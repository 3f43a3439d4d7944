/*
 * Wraps the Universal Image Loader singleton with a static in-memory map keyed by the exact
 * address string. putBitmap stores a picture, and displayImage and loadBitmap check the map before
 * asking the library. Nothing in this class removes entries from the map.
 */
package com.dalrera.dt.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 旧版界面的图片显示：网络地址、本地路径或 content:// 地址显示到 ImageView（经 BaseApplication 初始化的
 * Universal Image Loader）；刚拍的 / 刚选的图片按地址先放进内存，显示和读取时先用它。
 */
public class ImageLoader {

	private static final Map<String, Bitmap> BITMAPS = new HashMap<String, Bitmap>();

	public static void displayImage(String url, ImageView imageView) {
		// A null or empty address is ignored, leaving the ImageView as it was.
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = BITMAPS.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(toUri(url), imageView);
	}

	/** 按地址取图片：先内存，再同步加载；取不到为 null */
	public static Bitmap loadBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap cached = BITMAPS.get(url);
		if (cached != null) {
			return cached;
		}
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(toUri(url));
	}

	public static void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			BITMAPS.put(url, bitmap);
		}
	}

	private static String toUri(String url) {
		return url.startsWith("/") ? "file://" + url : url;
	}
}
