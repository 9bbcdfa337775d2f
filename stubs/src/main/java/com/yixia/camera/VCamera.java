// Stand-in for the Yixia VCamera SDK: only the video cache folder that the app sets and reads.
package com.yixia.camera;

public class VCamera {
	private static String videoCachePath;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}
}
