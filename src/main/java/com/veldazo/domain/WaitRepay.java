/*
 * Mutable bean of five strings, id, title, repaymentAccount, repaymentDate and repayedAccount, set
 * through the five-argument constructor or the setters; the no-arg constructor leaves all of them
 * null.
 */
package com.veldazo.domain;

/**
 * 待回款
 */
public class WaitRepay {

	private String id;
	private String title;
	private String repaymentAccount;
	private String repaymentDate;
	private String repayedAccount;
	
	/**
	 * The date is the last argument although repaymentDate is declared before repayedAccount, so
	 * new WaitRepay(i, t, a, "x", "y") stores "x" as repayedAccount and "y" as repaymentDate.
	 */
	public WaitRepay(String id,String title, String repaymentAccount,
			String repayedAccount, String repaymentDate) {
		super();
		this.id = id;
		this.title = title;
		this.repaymentAccount = repaymentAccount;
		this.repaymentDate = repaymentDate;
		this.repayedAccount = repayedAccount;
	}
	public WaitRepay(){
		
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
	public String getRepaymentDate() {
		return repaymentDate;
	}
	public void setRepaymentDate(String repaymentDate) {
		this.repaymentDate = repaymentDate;
	}
	public String getRepayedAccount() {
		return repayedAccount;
	}
	public void setRepayedAccount(String repayedAccount) {
		this.repayedAccount = repayedAccount;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	
}
