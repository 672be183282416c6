/*
 * Holds one row of four text values (title, wait_money, wait_interest, status) in a plain mutable
 * bean; nothing is parsed or checked, so amounts stay exactly as the strings the caller supplied.
 */
package com.veldazo.domain;

public class BorrowInfo {
	private String title;
	private String wait_money;
	private String wait_interest;
	private String status;
	
	public BorrowInfo(){
		
	}
	
	/**
	 * Arguments are stored in declaration order; the no-arg constructor instead leaves all four
	 * fields null until the setters run.
	 */
	public BorrowInfo(String title, String wait_money, String wait_interest,
			String status) {
		super();
		this.title = title;
		this.wait_money = wait_money;
		this.wait_interest = wait_interest;
		this.status = status;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWaitMoney() {
		return wait_money;
	}
	public void setWaitMoney(String wait_money) {
		this.wait_money = wait_money;
	}
	public String getWaitInterest() {
		return wait_interest;
	}
	public void setWaitInterest(String wait_interest) {
		this.wait_interest = wait_interest;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	
	
}
