/*
 * Holds one menu record, with its id from EntityBase, the mid and uid keys, a title and a
 * dateline.
 */
package com.welralor.doctorassistant.entitis;

/**
 * A category of course entries.
 */
public class Menu extends EntityBase {
	/**
	 * A String, the same type as Bingcheng.mid.
	 */
	private String mid;
	private String uid;
	private String title;
	private String dateline;
	/**
	 * An int that starts at 0 until setCol1 runs.
	 */
	private int col1;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getCol1() {
		return col1;
	}

	public void setCol1(int col1) {
		this.col1 = col1;
	}
}
