package com.welralor.doctorassistant.entitis;

/**
 * One day of the doctor's outpatient week, with its clinic hours when there are any.
 */
public class OutTime {
	public int status;
	public int day;
	public int mon;
	public int id;
	public int uid;
	public int cancel;
	public int orderindex;
	public int yuyue;
	public String week;
	public String nid;
	public String content;
	public String daytime;
	public String time;
	public String fee;
	public String local;
	public String dateline;
	public String request;
	public String msg;
}
