package com.veldazo.domain;

/**
 * 活动：标题、图片路径（本地文件，可为空）和时间。
 */
public class ActiveMain {
	private String title;
	private String picurl;
	private String time;

	public ActiveMain(String title, String picurl, String time) {
		this.title = title;
		this.picurl = picurl;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getTime() {
		return time;
	}
}
