/*
 * Carries the state of one calendar day cell: its day text, two flags and a list of trepeat
 * strings.
 */
package com.welralor.doctorassistant.entitis;

import java.util.List;

/**
 * A day cell of the reminder calendar.
 */
public class CalMedical {
	private String dayYangli;
	/**
	 * check and tag both start false, and trepeatList starts null until set, so readers must guard
	 * the list.
	 */
	private boolean check;
	private boolean tag;
	private List<String> trepeatList;

	public String getDayYangli() {
		return dayYangli;
	}

	public void setDayYangli(String dayYangli) {
		this.dayYangli = dayYangli;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

	public List<String> getTrepeatList() {
		return trepeatList;
	}

	public void setTrepeatList(List<String> trepeatList) {
		this.trepeatList = trepeatList;
	}
}
