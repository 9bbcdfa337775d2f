/*
 * Holds one chat message as a Serializable value that can be passed whole. Unlike the group
 * message type, it does not extend EntityBase and keeps its own int id.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

/**
 * A chat message: actor "pat" or "doc"; msgtype 1 text, 2 picture, 3 sound, 5 card; sendStatus
 * is the upload state of a message this side sends.
 */
public class ChatMsgEntity implements Serializable {
	/**
	 * Kept fixed so that changing the fields does not change the serialization id and break
	 * reading copies saved earlier.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String actor;
	private String uid;
	private String docname;
	private String pid;
	private String pname;
	private int msgtype;
	private String content;
	private String audiotime;
	private String dateline;
	/**
	 * time is an int separate from the dateline string. Neither constructor fills either one, so
	 * the caller must set both.
	 */
	private int time;
	private int sendStatus;

	/**
	 * Leaves every String null and every int 0.
	 */
	public ChatMsgEntity() {
	}

	/**
	 * Fills the eight identity and content fields. audiotime, dateline, time and sendStatus stay
	 * null or 0 until their setters run.
	 */
	public ChatMsgEntity(int id, String actor, String uid, String docname, String pid, String pname,
			int msgtype, String content) {
		this.id = id;
		this.actor = actor;
		this.uid = uid;
		this.docname = docname;
		this.pid = pid;
		this.pname = pname;
		this.msgtype = msgtype;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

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

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudiotime() {
		return audiotime;
	}

	public void setAudiotime(String audiotime) {
		this.audiotime = audiotime;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
}
