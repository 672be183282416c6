/*
 * Mutable holder for one withdrawal record; every field, amounts included, is a String, so no
 * parsing, arithmetic or format checking happens here, and the getters and setters read and write
 * the fields directly.
 */
package com.veldazo.domain;

public class WithDrawInfo {
	private String wValueRemain;//可提现金额
	private String wTime;//提现时间
	private String wValue;//金额
	private String wValueFee;//手续费
	private String wValueReal;//到账金额
	private String wStatus;//提现状态
	public WithDrawInfo() {
	}
	/**
	 * Fills five fields only; wValueRemain stays null until setwValueRemain is called, so a record
	 * built this way carries no remaining amount.
	 */
	public WithDrawInfo(String wTime, String wValue, String wValueFee,
			String wValueReal, String wStatus) {
		super();
		this.wTime = wTime;
		this.wValue = wValue;
		this.wValueFee = wValueFee;
		this.wValueReal = wValueReal;
		this.wStatus = wStatus;
	}
	public String getwTime() {
		return wTime;
	}
	public void setwTime(String wTime) {
		this.wTime = wTime;
	}
	public String getwValue() {
		return wValue;
	}
	public void setwValue(String wValue) {
		this.wValue = wValue;
	}
	public String getwValueFee() {
		return wValueFee;
	}
	public void setwValueFee(String wValueFee) {
		this.wValueFee = wValueFee;
	}
	public String getwValueReal() {
		return wValueReal;
	}
	public void setwValueReal(String wValueReal) {
		this.wValueReal = wValueReal;
	}
	public String getwStatus() {
		return wStatus;
	}
	public void setwStatus(String wStatus) {
		this.wStatus = wStatus;
	}
	public String getwValueRemain() {
		return wValueRemain;
	}
	public void setwValueRemain(String wValueRemain) {
		this.wValueRemain = wValueRemain;
	}
	
}
