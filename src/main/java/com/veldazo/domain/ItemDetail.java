/*
 * Serializable bean for one item's details with twenty-eight fields and no declared constructor,
 * so Java supplies the public no-arg one and every field starts at its default: null for strings,
 * 0.0 for doubles, 0 for the int and the long. Values arrive only through the setters, and no
 * field is computed from another.
 */
package com.veldazo.domain;

import java.io.Serializable;

public class ItemDetail implements Serializable {
	/**
	 * The fixed value keeps serialized instances readable after fields are added or removed: on
	 * reading, fields missing from the stream take their defaults and unknown ones are skipped,
	 * but renaming a field silently loses its value and changing a field's type makes reading
	 * fail.
	 */
	private static final long serialVersionUID = 1L;
	
	private String scales;
	private double baseApr;
	private String timeLimit;
	private String ltype;
	private String repayStyle;
	private String ltitle;
	private String lremark;
	private String lcuoshi;
	private String laccount;
	/**
	 * leastMoney and mostMoney are text while remainingAccount and totalAmount are doubles, so
	 * comparing them needs parsing first; Double.parseDouble throws NullPointerException on a null
	 * value and NumberFormatException on non-numeric text.
	 */
	private String leastMoney;
	private String mostMoney;
	private double lrate;
	private int ltimelimit;//期限数字
	/**
	 * Kept as separate text beside the int ltimelimit; the two are set independently and nothing
	 * here ties them together.
	 */
	private String ltimelimitflag;
	private double lmountltime;
	private double lprogress;
	private double loverplus;
	private String lstatus;
	private String ldate;
	private String ltime;
	private String sdate;
	/**
	 * A long, so values above Integer.MAX_VALUE (2147483647) fit without overflow.
	 */
	private long borrowId;
	private String baseTitle;
	private double remainingAccount;
	private double totalAmount;
	/**
	 * A double rather than an integer type, so a value set as 3 reads back as 3.0, and
	 * String.valueOf on it gives "3.0".
	 */
	private double tenderCount;
	private String expiryTime;
	private String borrowStatus;
	
	public String getLeastMoney() {
		return leastMoney;
	}
	public void setLeastMoney(String leastMoney) {
		this.leastMoney = leastMoney;
	}
	public String getMostMoney() {
		return mostMoney;
	}
	public void setMostMoney(String mostMoney) {
		this.mostMoney = mostMoney;
	}
	public String getBorrowStatus() {
		return borrowStatus;
	}
	public void setBorrowStatus(String borrowStatus) {
		this.borrowStatus = borrowStatus;
	}
	public String getLtype() {
		return ltype;
	}
	public void setLtype(String ltype) {
		this.ltype = ltype;
	}
	public String getLtitle() {
		return ltitle;
	}
	public void setLtitle(String ltitle) {
		this.ltitle = ltitle;
	}
	public String getLremark() {
		return lremark;
	}
	public void setLremark(String lremark) {
		this.lremark = lremark;
	}
	public String getLcuoshi() {
		return lcuoshi;
	}
	public void setLcuoshi(String lcuoshi) {
		this.lcuoshi = lcuoshi;
	}
	public String getLaccount() {
		return laccount;
	}
	public void setLaccount(String laccount) {
		this.laccount = laccount;
	}
	public double getLrate() {
		return lrate;
	}
	public void setLrate(double lrate) {
		this.lrate = lrate;
	}
	public int getLtimelimit() {
		return ltimelimit;
	}
	public void setLtimelimit(int ltimelimit) {
		this.ltimelimit = ltimelimit;
	}
	public String getLtimelimitflag() {
		return ltimelimitflag;
	}
	public void setLtimelimitflag(String ltimelimitflag) {
		this.ltimelimitflag = ltimelimitflag;
	}
	public double getLmountltime() {
		return lmountltime;
	}
	public void setLmountltime(double lmountltime) {
		this.lmountltime = lmountltime;
	}
	public double getLprogress() {
		return lprogress;
	}
	public void setLprogress(double lprogress) {
		this.lprogress = lprogress;
	}
	public double getLoverplus() {
		return loverplus;
	}
	public void setLoverplus(double loverplus) {
		this.loverplus = loverplus;
	}
	public String getLstatus() {
		return lstatus;
	}
	public void setLstatus(String lstatus) {
		this.lstatus = lstatus;
	}
	public String getLdate() {
		return ldate;
	}
	public void setLdate(String ldate) {
		this.ldate = ldate;
	}
	public String getLtime() {
		return ltime;
	}
	public void setLtime(String ltime) {
		this.ltime = ltime;
	}
	public String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public long getBorrowId() {
		return borrowId;
	}
	public void setBorrowId(long borrowId) {
		this.borrowId = borrowId;
	}
	public String getBaseTitle() {
		return baseTitle;
	}
	public void setBaseTitle(String baseTitle) {
		this.baseTitle = baseTitle;
	}
	public double getRemainingAccount() {
		return remainingAccount;
	}
	public void setRemainingAccount(double remainingAccount) {
		this.remainingAccount = remainingAccount;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	public String getScales() {
		return scales;
	}
	public void setScales(String scales) {
		this.scales = scales;
	}

	public double getBaseApr() {
		return baseApr;
	}
	public void setBaseApr(double baseApr) {
		this.baseApr = baseApr;
	}
	public String getTimeLimit() {
		return timeLimit;
	}
	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public String getRepayStyle() {
		return repayStyle;
	}
	public void setRepayStyle(String repayStyle) {
		this.repayStyle = repayStyle;
	}
	public double getTenderCount() {
		return tenderCount;
	}
	public void setTenderCount(double tenderCount) {
		this.tenderCount = tenderCount;
	}
	public String getExpiryTime() {
		return expiryTime;
	}
	public void setExpiryTime(String expiryTime) {
		this.expiryTime = expiryTime;
	}
}
