/*
 * Plain data holder that pairs a field title with its text value, read and written through getters
 * and setters.
 */
package com.welralor.doctorassistant.entitis;

/**
 * A custom patient field with its value.
 */
public class UserOKInfoEnt {
	private String title;
	private String text;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
