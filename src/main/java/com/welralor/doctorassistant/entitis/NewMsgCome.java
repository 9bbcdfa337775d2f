package com.welralor.doctorassistant.entitis;

/**
 * The answer to a new-message check, as Gson reads it.
 */
public class NewMsgCome {
	public int status;
	public String msg;
}
