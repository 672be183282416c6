package com.veldazo.domain;

/**
 * One loan of the loan list (getBorrowList).
 */
public class LoanItemInfo {

	private String id;
	private String title;
	private String totalAmount;
	private double rate;
	private String ltimelimitflag;
	private double lprogress;
	private String borrowStatus;
	private String type;
	private double lowestAccount;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public double getRate() {
		return rate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public String getLtimelimitflag() {
		return ltimelimitflag;
	}
	public void setLtimelimitflag(String ltimelimitflag) {
		this.ltimelimitflag = ltimelimitflag;
	}
	public double getLprogress() {
		return lprogress;
	}
	public void setLprogress(double lprogress) {
		this.lprogress = lprogress;
	}
	public String getBorrowStatus() {
		return borrowStatus;
	}
	public void setBorrowStatus(String borrowStatus) {
		this.borrowStatus = borrowStatus;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setLowestAccount(double lowestAccount) {
		this.lowestAccount = lowestAccount;
	}
}
