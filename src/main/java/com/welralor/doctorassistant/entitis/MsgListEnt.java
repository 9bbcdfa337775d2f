/*
 * Holds a message-list reply: status and msg sit beside data, a list of Conversation objects, each
 * of which nests its own Msg entries.
 */
package com.welralor.doctorassistant.entitis;

import java.util.List;

/**
 * A list of conversations with their messages, as Gson reads it.
 */
public class MsgListEnt {
	public int status;
	public String msg;
	public List<Conversation> data;

	public static class Conversation {
		public String pid;
		public String nickname;
		public String avatar;
		public String msgcount;
		public List<Msg> msglist;
	}

	/**
	 * Has no pid field; a message belongs to the patient whose pid is on the Conversation holding
	 * it.
	 */
	public static class Msg {
		public int id;
		public String uid;
		public String actor;
		public String docname;
		public String pname;
		public int msgtype;
		public String content;
		public String audiotime;
		public String dateline;
	}
}
