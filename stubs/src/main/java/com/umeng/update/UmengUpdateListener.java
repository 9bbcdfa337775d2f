// Stand-in for the Umeng update listener: 0 new version, 1 none, 2 not on Wi-Fi, 3 time-out.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
