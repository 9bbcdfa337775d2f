/*
 * Holds one message sent to patient groups. It is stored with an id from EntityBase and passed
 * whole through Java serialization.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

/**
 * A message sent to groups; catlist is the group ids it went to.
 */
public class GroupChatMsgEntity extends EntityBase implements Serializable {
	/**
	 * Declared again here because each Serializable class has its own version id, separate from
	 * EntityBase's.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike ChatMsgEntity, there are no patient or doctor fields; catlist is the only field
	 * naming where the message went.
	 */
	private String catlist;
	private String actor;
	private int msgtype;
	private String content;
	private String audiotime;
	private String dateline;
	/**
	 * time and sendStatus are ints that start at 0, and dateline and audiotime start null, until
	 * they are set.
	 */
	private int time;
	private int sendStatus;

	public String getCatlist() {
		return catlist;
	}

	public void setCatlist(String catlist) {
		this.catlist = catlist;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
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
