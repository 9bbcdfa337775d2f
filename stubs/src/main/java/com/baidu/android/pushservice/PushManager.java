// Stand-in for the Baidu push SDK: no push service can be reached here, so binding does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
