// Stand-in for afinal's FinalBitmap: loads an image from an http(s) URL, a file:// URI or a file
// path on its own thread and sets it on the main thread as an ImageView's image or any other
// view's background. A view shows only the image it was last asked for. Images are not cached.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	/** The last uri asked for each view, so that a late load does not cover a newer one. */
	private static final Map<View, String> requested = new WeakHashMap<View, String>();

	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** The app only fetches it: nothing is kept in it. */
	public ImageCache getmImageCache() {
		return new ImageCache();
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, 0, 0);
	}

	/** The third view (a type icon beside the image) is left as it is. */
	public void display(ImageView imageView, String uri, ImageView icon) {
		display(imageView, uri, 0, 0);
	}

	/** Decodes at about width x height when both are given. */
	public void display(final View view, final String uri, final int width, final int height) {
		if (view == null || TextUtils.isEmpty(uri)) {
			return;
		}
		synchronized (requested) {
			requested.put(view, uri);
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri, width, height);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						synchronized (requested) {
							if (!uri.equals(requested.get(view))) {
								return;
							}
						}
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String uri, int width, int height) {
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				in = new URL(uri).openStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					data.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] bytes = data.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IOException e) {
			return null;
		}
	}

	public static class ImageCache {
	}
}
