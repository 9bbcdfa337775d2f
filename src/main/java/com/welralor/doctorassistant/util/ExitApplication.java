package com.welralor.doctorassistant.util;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the open activities so that the app can close them all at once.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
