/*
 * Holds one patient group: its uid and gid keys, its title, type, count and dateline strings, and
 * a checked flag.
 */
package com.welralor.doctorassistant.entitis;

/**
 * Neither Serializable nor given an EntityBase id, so gid is the only group key.
 */
public class PatientGroup {
	private String uid;
	private String gid;
	private String title;
	private String type;
	/**
	 * count is a String, so sums or comparisons need a parse.
	 */
	private String count;
	private String dateline;
	/**
	 * Starts false and holds the selection on the item itself.
	 */
	private boolean checked;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
