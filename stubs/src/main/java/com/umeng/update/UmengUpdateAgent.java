// Stand-in for the Umeng update service: no update server can be reached here, so every check
// answers "no new version" (UpdateStatus 1) to the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/** Answers later, to the listener set by then. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	/** Clears the listener, as the real agent's defaults do. */
	public static void setDefault() {
		listener = null;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}
}
