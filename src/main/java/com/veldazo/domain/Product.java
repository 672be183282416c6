package com.veldazo.domain;

/**
 * 产品介绍条目：标题和页面地址。
 */
public class Product extends SafeBZ {

	public Product(String title, String url) {
		super(title, url);
	}
}
