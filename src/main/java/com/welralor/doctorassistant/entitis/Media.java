/*
 * Holds one media file attached to a course entry, with its id from EntityBase, its bid, mid and
 * uid keys, several url strings and a currentTime stamp.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

/**
 * A media file of a course entry: type "1" text, "2" picture, "3" sound, "4" video.
 */
public class Media extends EntityBase implements Serializable {
	/**
	 * Declared here because every Serializable class keeps its own version id, apart from
	 * EntityBase's.
	 */
	private static final long serialVersionUID = 1L;

	private String bid;
	private String mid;
	private String uid;
	/**
	 * type is a String, so compare it with equals against a string value, not as a number.
	 */
	private String type;
	/**
	 * The five url fields are separate Strings with no link between them; setting one leaves the
	 * others null.
	 */
	private String weburl;
	private String localurl;
	private String smallurl;
	private String bigurl;
	private String thumpic;
	/**
	 * A long like Bingcheng.currentTime, so the two compare directly.
	 */
	private long currentTime;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getLocalurl() {
		return localurl;
	}

	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}

	public String getSmallurl() {
		return smallurl;
	}

	public void setSmallurl(String smallurl) {
		this.smallurl = smallurl;
	}

	public String getBigurl() {
		return bigurl;
	}

	public void setBigurl(String bigurl) {
		this.bigurl = bigurl;
	}

	public String getThumpic() {
		return thumpic;
	}

	public void setThumpic(String thumpic) {
		this.thumpic = thumpic;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
}
