/*
 * Plain Serializable holder of a text, an sid and a show flag; getsuhui and setsuhui read and
 * write the field suhuitxt.
 */
package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

public class Suhui implements Serializable{
	public String getsuhui() {
		return suhuitxt;
	}
	public void setsuhui(String content) {
		this.suhuitxt = content;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	 public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	private String suhuitxt;
	 private String sid;
	 private boolean isShow;
}
