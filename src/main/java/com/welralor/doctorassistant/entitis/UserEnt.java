/*
 * Holds one patient record as a Serializable value. It has its id from EntityBase, identity and
 * profile strings, group details, the last message and unread count, and an expand flag.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

/**
 * A patient. type "1" is a linked "my patient"; col3 null keeps the patient shown.
 */
public class UserEnt extends EntityBase implements Serializable {
	/**
	 * Declared here because each Serializable class keeps its own version id, apart from
	 * EntityBase's.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String pid;
	/**
	 * gid, gtitle and gcount are held as separate Strings; changing gid does not update gtitle or
	 * gcount.
	 */
	private String gid;
	/**
	 * type is a String, so compare it with equals against a string value.
	 */
	private String type;
	private String col3;
	private String nickname;
	private String name;
	private String avatar;
	private String gender;
	private String age;
	private String mybepid;
	private String gtitle;
	private String gcount;
	/**
	 * isTalk is a String, not a boolean, so check it by string comparison.
	 */
	private String isTalk;
	private String msg;
	/**
	 * A String, like ChatPatient.msgcount, but an int in DoctorEnt.
	 */
	private String msgcount;
	/**
	 * A plain flag on the item that starts false. Because it lives in the entity rather than the
	 * row view, it survives row recycling.
	 */
	private boolean expand;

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

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCol3() {
		return col3;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMybepid() {
		return mybepid;
	}

	public void setMybepid(String mybepid) {
		this.mybepid = mybepid;
	}

	public String getGtitle() {
		return gtitle;
	}

	public void setGtitle(String gtitle) {
		this.gtitle = gtitle;
	}

	public String getGcount() {
		return gcount;
	}

	public void setGcount(String gcount) {
		this.gcount = gcount;
	}

	public String getIsTalk() {
		return isTalk;
	}

	public void setIsTalk(String isTalk) {
		this.isTalk = isTalk;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(String msgcount) {
		this.msgcount = msgcount;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
