/*
 * Holds one group-message record as the group list shows it, with its id taken from EntityBase.
 */
package com.welralor.doctorassistant.entitis;

/**
 * A message sent to groups: catidlist holds the group ids, catlist their titles.
 */
public class GroupChatPatient extends EntityBase {
	private String uid;
	private String catidlist;
	/**
	 * GroupHuihuaAdapter writes this straight into the row's name text.
	 */
	private String catlist;
	private String msg;
	/**
	 * GroupHuihuaAdapter passes this to TCommUtil.getDate1 on every bind, whatever its value.
	 */
	private String dateline;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCatidlist() {
		return catidlist;
	}

	public void setCatidlist(String catidlist) {
		this.catidlist = catidlist;
	}

	public String getCatlist() {
		return catlist;
	}

	public void setCatlist(String catlist) {
		this.catlist = catlist;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}
