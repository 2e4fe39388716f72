package com.cynotro.tools.client.log;

/**
 * 一条用户行为记录：步骤、时间、界面
 */
public class StoreId {

	private String step;
	private String date;
	private String activity;

	public StoreId(String step, String date, String activity) {
		this.step = step;
		this.date = date;
		this.activity = activity;
	}

	public String getStep() {
		return step;
	}

	public String getDate() {
		return date;
	}

	public String getActivity() {
		return activity;
	}
}
