/*
 * Holds a title and its text as two Strings, both null until set.
 */
package com.welralor.doctorassistant.entitis;

/**
 * A custom patient field offered for adding.
 */
public class UserDefinedEnt {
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
