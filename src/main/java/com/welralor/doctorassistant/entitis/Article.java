package com.welralor.doctorassistant.entitis;

/**
 * One of the doctor's articles; totalpage is the page count of the last list read.
 */
public class Article {
	public static int totalpage;
	public int id;
	public int uid;
	public int curpage;
	public String subject;
	public String content;
	public String pic;
	public String url;
	public String dateline;
}
