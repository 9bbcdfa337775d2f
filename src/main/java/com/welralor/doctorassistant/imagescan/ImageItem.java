package com.welralor.doctorassistant.imagescan;

import java.io.Serializable;

/**
 * One picture of the album grid: its path, whether it is chosen, and its index in the grid list.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String path;
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
