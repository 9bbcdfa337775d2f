package com.welralor.doctorassistant.entitis;

import java.io.Serializable;

/**
 * The integer key that the local db gives every saved row.
 */
public class EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
