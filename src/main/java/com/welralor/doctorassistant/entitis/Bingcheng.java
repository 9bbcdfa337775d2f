/*
 * Holds one course entry of a patient: its ids, text and time strings, reminder settings, the
 * patient's nickname, age and gender, and the Media and Menu lists attached to it. Almost every
 * value is kept as a String; only col4, currentTime and the two lists have other types. Code
 * reading numeric fields therefore compares or parses the text itself. The int id comes from
 * EntityBase.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;
import java.util.List;

/**
 * A course entry. topen "1" turns its reminder on; tperc is the repeat (0 once, 1 daily, 2 weekly,
 * 3 monthly, 4 yearly, 5 never); col4 0 means synced with the server; currentTime links it to its Media.
 */
public class Bingcheng extends EntityBase implements Serializable {
	/**
	 * Kept fixed so Java serialization does not derive a new id when the fields change; a changed
	 * value would make previously serialized entries fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The identifiers are Strings, so compare them with equals, not ==.
	 */
	private String bid;
	private String uid;
	private String pid;
	private String mid;
	private String dtime;
	private String summary;
	private String dateLine;
	/**
	 * The reminder settings are Strings like the other fields, and nothing here checks their
	 * values; any validation falls to the code that sets them.
	 */
	private String topen;
	private String tixingDesc;
	private String tdate;
	private String tperc;
	private String tstanderdate;
	private String tmydate;
	private String nickName;
	private String age;
	private String gender;
	private String col1;
	private String col5;
	private String col6;
	private String col7;
	/**
	 * midlist and menulist are single Strings kept beside the mediaList and menusList objects.
	 * Setting one form does not fill the other.
	 */
	private String midlist;
	private String menulist;
	/**
	 * Unlike col1 and col5 this is an int, so a new Bingcheng starts with col4 at 0 before setCol4
	 * is called.
	 */
	private int col4;
	/**
	 * A long, the same type as Media.currentTime, so the two can be matched with ==.
	 */
	private long currentTime;
	/**
	 * Both lists start null. getMediaList returns the stored list itself, so callers must check
	 * for null, and any change they make to it changes this entry.
	 */
	private List<Media> mediaList;
	private List<Menu> menusList;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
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

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	public String getTopen() {
		return topen;
	}

	public void setTopen(String topen) {
		this.topen = topen;
	}

	public String getTixingDesc() {
		return tixingDesc;
	}

	public void setTixingDesc(String tixingDesc) {
		this.tixingDesc = tixingDesc;
	}

	public String getTdate() {
		return tdate;
	}

	public void setTdate(String tdate) {
		this.tdate = tdate;
	}

	public String getTperc() {
		return tperc;
	}

	public void setTperc(String tperc) {
		this.tperc = tperc;
	}

	public String getTstanderdate() {
		return tstanderdate;
	}

	public void setTstanderdate(String tstanderdate) {
		this.tstanderdate = tstanderdate;
	}

	public String getTmydate() {
		return tmydate;
	}

	public void setTmydate(String tmydate) {
		this.tmydate = tmydate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol5() {
		return col5;
	}

	public void setCol5(String col5) {
		this.col5 = col5;
	}

	public void setCol6(String col6) {
		this.col6 = col6;
	}

	public void setCol7(String col7) {
		this.col7 = col7;
	}

	public void setMidlist(String midlist) {
		this.midlist = midlist;
	}

	public String getMenulist() {
		return menulist;
	}

	public void setMenulist(String menulist) {
		this.menulist = menulist;
	}

	public int getCol4() {
		return col4;
	}

	public void setCol4(int col4) {
		this.col4 = col4;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public List<Media> getMediaList() {
		return mediaList;
	}

	public void setMediaList(List<Media> mediaList) {
		this.mediaList = mediaList;
	}

	public void setMenusList(List<Menu> menusList) {
		this.menusList = menusList;
	}
}
