/*
 * Holds one follow-up form, with uid and sid keys, text fields, a picture and a checked flag.
 */
package com.welralor.doctorassistant.entitis;

/**
 * A follow-up form.
 */
public class Suifang {
	private String uid;
	private String sid;
	private String title;
	private String desc;
	/**
	 * SuifangListAdapter hands this to FinalBitmap.display for the row picture.
	 */
	private String pic;
	private String dateline;
	/**
	 * Starts false. SuifangListAdapter reads it for the checkbox but never writes it, so the
	 * selection handler must set it.
	 */
	private boolean checked;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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
