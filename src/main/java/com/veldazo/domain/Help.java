package com.veldazo.domain;

/**
 * 帮助条目：标题和页面地址。
 */
public class Help extends SafeBZ {

	public Help(String title, String url) {
		super(title, url);
	}
}
