/*
 * Mutable bean of four strings, title, repaymentAccount, repayedDate and repayedAccount, set by a
 * constructor or the setters without any parsing.
 */
package com.veldazo.domain;

public class RepayedInfo {

	private String title;
	private String repaymentAccount;
	private String repayedDate;
	private String repayedAccount;
	
	/**
	 * The third argument is repayedAccount and the fourth repayedDate, the reverse of the field
	 * order, so new RepayedInfo(t, a, "x", "y") stores "x" as repayedAccount and "y" as
	 * repayedDate.
	 */
	public RepayedInfo(String title, String repaymentAccount,String repayedAccount,
			String repayedDate) {
		super();
		this.title = title;
		this.repaymentAccount = repaymentAccount;
		this.repayedDate = repayedDate;
		this.repayedAccount = repayedAccount;
	}
	public RepayedInfo(){
		
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRepaymentAccount() {
		return repaymentAccount;
	}
	public void setRepaymentAccount(String repaymentAccount) {
		this.repaymentAccount = repaymentAccount;
	}
	public String getRepayedDate() {
		return repayedDate;
	}
	public void setRepayedDate(String repayedDate) {
		this.repayedDate = repayedDate;
	}
	public String getRepayedAccount() {
		return repayedAccount;
	}
	public void setRepayedAccount(String repayedAccount) {
		this.repayedAccount = repayedAccount;
	}
	
	
}
