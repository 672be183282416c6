/*
 * Mutable bean of six strings whose two filling constructors set different groups of fields that
 * overlap only in date; any field a constructor does not set stays null until a setter runs.
 */
package com.veldazo.domain;

public class TranscationDetail {
	private String date;
	private String userName;
	private String tAccount;
	private String operateMoney;
	private String wholeMoney;
	private String type;
	
	public String getWholeMoney() {
		return wholeMoney;
	}
	public void setWholeMoney(String wholeMoney) {
		this.wholeMoney = wholeMoney;
	}
	public String getOperateMoney() {
		return operateMoney;
	}
	public void setOperateMoney(String operateMoney) {
		this.operateMoney = operateMoney;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String gettAccount() {
		return tAccount;
	}
	public void settAccount(String tAccount) {
		this.tAccount = tAccount;
	}
	/**
	 * Sets wholeMoney, operateMoney, type and date, with wholeMoney passed first; userName and
	 * tAccount remain null.
	 */
	public TranscationDetail(String wholeMoney, String operateMoney,String type,
			String date) {
		super();
		
		this.date = date;
		this.operateMoney = operateMoney;
		this.wholeMoney = wholeMoney;
		this.type = type;
	}
	/**
	 * Sets userName, tAccount and date from user_name, tender_account and time; wholeMoney,
	 * operateMoney and type remain null.
	 */
	public TranscationDetail(String user_name, String tender_account, String time) {
		super();
		this.date = time;
		this.userName = user_name;
		this.tAccount = tender_account;
	}
	public TranscationDetail(){
		
	}
}
