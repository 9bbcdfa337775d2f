/*
 * Holds a doctor's profile fields as a Serializable value, with most values as Strings and
 * msgcount and ismydoctor as ints.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

/**
 * Does not extend EntityBase, so unlike the patient and message types it carries no int id; uid is
 * its only identifier.
 */
public class DoctorEnt implements Serializable {
	/**
	 * Kept fixed so Java serialization keeps reading saved or passed copies while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every String field starts null until its setter runs, so readers of the getters must allow
	 * for that.
	 */
	private String uid;
	private String username;
	private String hospital;
	private String code;
	private String ename;
	private String avatar;
	private String keshi;
	private String pos;
	private String desc;
	private String dateline;
	private String gender;
	private String birth;
	private String jxpos;
	private String cure;
	/**
	 * msgcount is an int here but a String in ChatPatient and UserEnt, so copying between them
	 * needs a parse or String.valueOf.
	 */
	private int msgcount;
	private int ismydoctor;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setJxpos(String jxpos) {
		this.jxpos = jxpos;
	}

	public void setCure(String cure) {
		this.cure = cure;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public void setIsmydoctor(int ismydoctor) {
		this.ismydoctor = ismydoctor;
	}
}
