/*
 * Bitmaps stay in a map that nothing empties except clear, and on disk as PNG files named from the
 * key's hash and length. Each finished load goes to every registered listener, which tells its own
 * request apart by the id.
 */
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the MIT image cache library (not served by Maven Central): a small memory and disk
 * cache of bitmaps by key. loadImage gives a cached image at once, else loads the URI (http(s),
 * file or content) on a background thread, caches it under getKey(uri, w, h) and tells the
 * registered listeners on the main thread.
 */
public class ImageCache {

	public interface OnImageLoadListener {
		void onImageLoaded(int id, Uri imageUri, Drawable image);
	}

	private static ImageCache instance;

	private final Context context;
	private final File dir;
	private final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final List<OnImageLoadListener> listeners = new ArrayList<OnImageLoadListener>();
	private final AtomicInteger ids = new AtomicInteger();
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	private ImageCache(Context context) {
		this.context = context;
		this.dir = new File(context.getCacheDir(), "imagecache");
		dir.mkdirs();
	}

	/** Trimming is not done by this stand-in; the value is accepted. */
	public void setAutoTrimFrequency(int seconds) {
	}

	public void registerOnImageLoadListener(OnImageLoadListener listener) {
		listeners.add(listener);
	}

	public String getKey(Uri uri, int width, int height) {
		return uri.toString() + "#" + width + "x" + height;
	}

	public int getNewID() {
		return ids.incrementAndGet();
	}

	public synchronized boolean contains(String key) {
		return memory.containsKey(key) || file(key).exists();
	}

	public synchronized Bitmap get(String key) throws IOException {
		Bitmap bitmap = memory.get(key);
		if (bitmap == null && file(key).exists()) {
			bitmap = BitmapFactory.decodeFile(file(key).getPath());
			if (bitmap != null) {
				memory.put(key, bitmap);
			}
		}
		return bitmap;
	}

	public synchronized void put(String key, Bitmap bitmap) throws IOException, FileNotFoundException {
		memory.put(key, bitmap);
		FileOutputStream out = new FileOutputStream(file(key));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public synchronized boolean clear(String key) {
		boolean had = memory.remove(key) != null;
		return file(key).delete() || had;
	}

	public synchronized int getCacheEntryCount() {
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}

	public Drawable loadImage(final int id, final Uri uri, final int width, final int height) throws IOException {
		final String key = getKey(uri, width, height);
		Bitmap cached = get(key);
		if (cached != null) {
			return new BitmapDrawable(context.getResources(), cached);
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = decode(read(uri), width, height);
					if (bitmap == null) {
						return;
					}
					put(key, bitmap);
					final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					main.post(new Runnable() {
						@Override
						public void run() {
							for (OnImageLoadListener listener : listeners) {
								listener.onImageLoaded(id, uri, drawable);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}

	private byte[] read(Uri uri) throws IOException {
		InputStream in;
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme)) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			in = conn.getInputStream();
		} else if ("file".equals(scheme)) {
			in = new FileInputStream(uri.getPath());
		} else {
			in = context.getContentResolver().openInputStream(uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private File file(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}
}
