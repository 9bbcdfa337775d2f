/*
 * Holds one patient entry with profile strings and a list of Media. It is neither saved through
 * EntityBase nor Serializable.
 */
package com.welralor.doctorassistant.entitis;

import java.util.List;

/**
 * A patient with the latest media of their course entries.
 */
public class NewBIngchengEnt {
	/**
	 * age is a String, like Bingcheng.age and UserEnt.age, so no numeric check happens here.
	 */
	private String age;
	private String pid;
	private String nickname;
	/**
	 * nickname and name are kept apart; setting one leaves the other null.
	 */
	private String name;
	private String avatar;
	private String gender;
	private String desc;
	/**
	 * Starts null. getMedias returns the stored list itself, so edits to it change this entry.
	 */
	private List<Media> medias;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Media> getMedias() {
		return medias;
	}

	public void setMedias(List<Media> medias) {
		this.medias = medias;
	}
}
