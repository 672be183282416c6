/*
 * Mutable bean of four strings with no declared constructor, so Java provides the public no-arg
 * one and all fields start null until their setters run; accessor names keep the fields'
 * underscores, as in getSelf_investrecord_time.
 */
package com.veldazo.domain;

public class SelfInvestR {
	private String self_investrecord_product;
	private String self_investrecord_time;
	private String self_investrecord_inum;
	private String self_investrecord_rate;
	/**
	 * Nothing is parsed, so self_investrecord_inum and self_investrecord_rate hold whatever text
	 * was last set.
	 */
	public String getSelf_investrecord_product() {
		return self_investrecord_product;
	}
	public void setSelf_investrecord_product(String self_investrecord_product) {
		this.self_investrecord_product = self_investrecord_product;
	}
	public String getSelf_investrecord_time() {
		return self_investrecord_time;
	}
	public void setSelf_investrecord_time(String self_investrecord_time) {
		this.self_investrecord_time = self_investrecord_time;
	}
	public String getSelf_investrecord_inum() {
		return self_investrecord_inum;
	}
	public void setSelf_investrecord_inum(String self_investrecord_inum) {
		this.self_investrecord_inum = self_investrecord_inum;
	}
	public String getSelf_investrecord_rate() {
		return self_investrecord_rate;
	}
	public void setSelf_investrecord_rate(String self_investrecord_rate) {
		this.self_investrecord_rate = self_investrecord_rate;
	}
	
	
}
