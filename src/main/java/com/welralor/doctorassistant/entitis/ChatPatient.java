/*
 * Holds one patient conversation row as HuihuaAdapter shows it, with its id taken from EntityBase.
 */
package com.welralor.doctorassistant.entitis;

/**
 * A conversation with a patient, as the messages page lists it.
 */
public class ChatPatient extends EntityBase {
	private String uid;
	private String pid;
	/**
	 * Kept as a String. HuihuaAdapter shows the unread badge unless this is null or exactly "0".
	 */
	private String msgcount;
	private String nickname;
	/**
	 * When TCommUtil.isNull reports this as null, HuihuaAdapter shows the default user drawable
	 * instead.
	 */
	private String avatar;
	private String msg;
	/**
	 * HuihuaAdapter sets the time text only when this is not null.
	 */
	private String dateline;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(String msgcount) {
		this.msgcount = msgcount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
