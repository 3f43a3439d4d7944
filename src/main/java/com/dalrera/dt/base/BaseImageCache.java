/*
 * Static wrapper around a shared ImageCache that loads local or network images into ImageViews,
 * refreshes and clears cached entries, and reads cached bitmaps. init must run first, since every
 * other method uses the cache field it sets. Loads not ready at once are remembered by request ID
 * in mImageViewsToLoad and finished by imageLoadListener when the cache reports the image.
 */
package com.dalrera.dt.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.dalrera.dt.R;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 图片缓存工具类
 * @Filename: BaseImageCache.java
 *
 */
public class BaseImageCache {
	private static ImageCache cache = null;
	/**
	 * Soft references let pending ImageViews be collected; entries are removed when their load
	 * completes or the view is gone.
	 */
	private static final SparseArray<SoftReference<ImageView>> mImageViewsToLoad = new SparseArray<SoftReference<ImageView>>();
	/**
	 * Width and height for every size-based cache key here, except the explicit-size loadImage.
	 */
	private static int MAX_SIZE = 1000;
	/**
	 * 初始化图片缓存
	 * @param context
	 */
	public static void init(Context context){
		cache = ImageCache.getInstance(context);
		cache.setAutoTrimFrequency(0);
		cache.registerOnImageLoadListener(imageLoadListener);
	}
	/**
	 * 清除imageCache中的图片缓存
	 * @param url 网络图片地址
	 * @return
	 */
	public static boolean clear(String url){
		String rUrl = getUrl(url);
		// Entries can sit under the size-based key and under the raw URL, so both are cleared; the
		// return value reflects only the raw URL.
		String key = cache.getKey(Uri.parse(rUrl), MAX_SIZE, MAX_SIZE);
		cache.clear(key);
		
		return cache.clear(rUrl);
	}
	
	public static int getCacheEntryCount(){
		return cache.getCacheEntryCount();
	}
	
	/**
	 * 刷新图片
	 * @param url
	 * @return
	 */
	public static boolean refreshImage(String url){
		String rUrl = getUrl(url);
		clear(rUrl);
		try {
			// The returned drawable is not used; this only starts a reload into the cache, and
			// true means no exception was thrown.
			cache.loadImage(cache.getNewID(), Uri.parse(rUrl), MAX_SIZE, MAX_SIZE);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 刷新图片
	 * @param url
	 * @param iv
	 */
	public static void refreshImage(String url, ImageView iv){
		String rUrl = getUrl(url);
		clear(rUrl);
		loadImage(rUrl, iv);
	}
	
	public static void refreshImage(String url, Bitmap bm){
		String rUrl = getUrl(url);
		String key = cache.getKey(Uri.parse(rUrl), MAX_SIZE, MAX_SIZE);
		try {
			if(cache.contains(key)){
				// rUrl already has a scheme, so getUrl inside clear leaves it unchanged.
				clear(rUrl);
			}
			cache.put(key, bm);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param width
	 * @param height
	 * @param iv
	 */
	public static void loadImage(String url,int width,int height, ImageView iv){
		if(url==null||"".equals(url))return;
		String rUrl = getUrl(url);
		// Resetting the tag first stops an earlier pending load for this view from overwriting the
		// new image.
		iv.setTag(R.id.image_url, null);
		
		try {
			int imageID = cache.getNewID();
			Drawable dr = cache.loadImage(imageID, Uri.parse(rUrl), width,height);
			if(dr!=null){
				iv.setImageDrawable(dr);
			} else {
				// The tag records the URI this view now waits for, and the listener compares
				// against it. Example: a view asked for A, then B; when A arrives the tag is B, so
				// A is dropped.
				iv.setTag(R.id.image_url, Uri.parse(rUrl));
				mImageViewsToLoad.put(imageID, new SoftReference<ImageView>(iv));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param iv
	 */
	public static void loadImage(String url, ImageView iv){
		if(url==null||"".equals(url))return;
		Log.d("info", "loadImage===="+url);
		String rUrl = getUrl(url);
		iv.setTag(R.id.image_url, null);
		
		try {
			int imageID = cache.getNewID();
			Drawable dr = cache.loadImage(imageID, Uri.parse(rUrl), MAX_SIZE, MAX_SIZE);
			if(dr!=null){
				iv.setImageDrawable(dr);
			} else {
				iv.setTag(R.id.image_url, Uri.parse(rUrl));
				mImageViewsToLoad.put(imageID, new SoftReference<ImageView>(iv));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取网络图片
	 * @param url 网络连接
	 * @return bitmap
	 */
	public static Bitmap getImage(String url){
		if(url==null||"".equals(url))return null;
		String rUrl = getUrl(url);
		Bitmap bitmap = null;
		try {
			// Tries the raw URL key first, then the size-based key.
			bitmap = cache.get(rUrl);
			if(bitmap == null){
				String key = cache.getKey(Uri.parse(rUrl), MAX_SIZE, MAX_SIZE);
				bitmap = cache.get(key);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 取得图片路径
	 * @param url
	 * @return
	 */
	private static String getUrl(String url){
		String rUrl = url;
		if(!url.toLowerCase().startsWith("http://") && 
				!url.toLowerCase().startsWith("https://") && 
				!rUrl.toLowerCase().startsWith("file://")){
			rUrl = "file://" + url;
		}
		
		return rUrl;
	}
	
	private static ImageCache.OnImageLoadListener imageLoadListener = new ImageCache.OnImageLoadListener() {
		@Override
		public void onImageLoaded(int requestID, Uri uri, Drawable image) {
			SoftReference<ImageView> ivRef = mImageViewsToLoad.get(requestID);

			if (ivRef != null) {
				ImageView iv = ivRef.get();
				// A collected view only drops its entry.
				if(iv==null){
					mImageViewsToLoad.remove(requestID);
					return;
				}
				if(uri.equals(iv.getTag(R.id.image_url))){
					iv.setImageDrawable(image);
				}
				mImageViewsToLoad.remove(requestID);
			}
		}
	};
	
}
