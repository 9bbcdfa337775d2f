// Stand-in for Qiniu's JSONObjectRet: the upload's callbacks, called on the main thread.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {
	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);

	public void onProcess(long current, long total) {
	}
}
