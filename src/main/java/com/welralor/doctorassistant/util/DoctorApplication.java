package com.welralor.doctorassistant.util;

/**
 * The Application class named in the manifest.
 */
public class DoctorApplication extends MyApplication {
	private static DoctorApplication instance;

	public static DoctorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
}
