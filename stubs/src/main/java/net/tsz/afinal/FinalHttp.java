// Stand-in for afinal's FinalHttp: a GET that hands the body text to onSuccess, and a file
// download with progress. Each request runs on its own thread over HttpURLConnection; the
// callbacks run on the main thread. An HTTP status of 400 or more is a failure (errorNo = status).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	public void get(final String url, final AjaxParams params, final AjaxCallBack<Object> callBack) {
		final String fullUrl = params == null ? url : url + (url.contains("?") ? "&" : "?") + params.getParamString();
		start(callBack, new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(fullUrl, null, callBack);
					if (conn == null) {
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(conn, body, 0, null);
					final String text = body.toString("UTF-8");
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (IOException e) {
					fail(callBack, e, 0);
				}
			}
		});
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	/** With resume, an existing part of the target is kept and the rest asked for by a Range header. */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		start(callBack, new Runnable() {
			public void run() {
				final File file = new File(target);
				long have = isResume && file.exists() ? file.length() : 0;
				try {
					HttpURLConnection conn = open(url, have > 0 ? "bytes=" + have + "-" : null, callBack);
					if (conn == null) {
						return;
					}
					boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(conn, out, append ? have : 0, callBack);
					} finally {
						out.close();
					}
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					fail(callBack, e, 0);
				}
			}
		});
	}

	/** Opens the connection; on a status of 400 or more it reports the failure and returns null. */
	private HttpURLConnection open(String url, String range, AjaxCallBack<?> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		int status = conn.getResponseCode();
		if (status >= 400) {
			fail(callBack, new IOException("HTTP " + status), status);
			conn.disconnect();
			return null;
		}
		return conn;
	}

	/** Copies the body, reporting onLoading(total, current) after each block when a callback is given. */
	private void copy(HttpURLConnection conn, OutputStream out, long done, final AjaxCallBack<?> callBack)
			throws IOException {
		final long total = conn.getContentLengthLong() < 0 ? -1 : done + conn.getContentLengthLong();
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (callBack != null) {
					final long current = done;
					post(new Runnable() {
						public void run() {
							callBack.onLoading(total, current);
						}
					});
				}
			}
		} finally {
			in.close();
		}
	}

	private void start(final AjaxCallBack<?> callBack, Runnable work) {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(work).start();
	}

	private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, t.getMessage());
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
