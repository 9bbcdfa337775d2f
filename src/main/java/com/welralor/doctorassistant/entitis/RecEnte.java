/*
 * Holds one record as private string and int fields, each reached through its own getter and
 * setter with no checks or conversion, so a stored value is the value read back. It extends
 * EntityBase, carries the xUtils @Table annotation and is Serializable, so the same object can be
 * saved through the xUtils database layer and also passed as a serialized value.
 */
package com.welralor.doctorassistant.entitis;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * xUtils reads this name to choose the database table, so changing it makes reads and writes use a
 * different table.
 */
@Table(name = "RecEnte")
public class RecEnte extends EntityBase implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds, as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String audiotime;

	private int back;
	/**
	 * dateline and dtime are both kept as plain strings, and nothing in this class parses them.
	 */
	private String dateline;
	private int isdel;
	private String localfile;
	private String subject;
	private String thumpic;
	private String weburl;
	private int type;

	private String dtime;

	private String nickname;

	private String avatar;

	public int getSynced() {
		return synced;
	}

	public void setSynced(int synced) {
		this.synced = synced;
	}

	private int synced;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	private String pid;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	
	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	
	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getLocalfile() {
		return localfile;
	}

	public void setLocalfile(String localfile) {
		this.localfile = localfile;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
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

	public String getThumpic() {
		return thumpic;
	}

	public void setThumpic(String thumpic) {
		this.thumpic = thumpic;
	}

	
	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	private int rid;

	
	public int getBack() {
		return back;
	}

	public void setBack(int back) {
		this.back = back;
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


	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
