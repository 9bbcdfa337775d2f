package com.welralor.doctorassistant.util;

import java.io.File;

import android.app.Application;

import com.yixia.camera.VCamera;

/**
 * The application base: sets the media cache folder that FileUtilss reads and gives log lines
 * their source position.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		File mediaDir = new File(FileUtilss.getAPPDirFile(this), "Media");
		mediaDir.mkdirs();
		VCamera.setVideoCachePath(mediaDir.getAbsolutePath());
	}

	/** "File.java:line" of the caller of the method that calls this. */
	public static String getLineInfo() {
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		return ste.getFileName() + ":" + ste.getLineNumber();
	}
}
