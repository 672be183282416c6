/*
 * Mutable bean for one record with three int ids and six string fields; its two filling
 * constructors set different subsets, so which fields are populated depends on the constructor a
 * caller picks.
 */
package com.veldazo.domain;

/**
 * 投资记录
 */
public class InvestRecord {
	/**
	 * These ints default to 0 under the four-argument and no-arg constructors, so a 0 here may
	 * just mean the value was never set.
	 */
	private int user_id;
	private int t_id;
	private int b_id;
	private String create_time ;
	private String user_name;
	private String money;
	private String wait_money;
	private String base_apr;
	private String account;
	
	public InvestRecord(){
		
	}
	/**
	 * Sets only user_name, money, create_time and account, with create_time passed third; the int
	 * ids stay 0 and wait_money and base_apr stay null.
	 */
	public InvestRecord(String user_name, String money, String create_time,
			String account
			) {
		super();
		this.create_time = create_time;
		this.user_name = user_name;
		this.money = money;
		this.account = account;
	}
	/**
	 * Fills all nine fields; the last argument, tender_account, goes into the account field, the
	 * same one setAccount writes.
	 */
	public InvestRecord(int user_id, int t_id, int b_id, String create_time,
			String user_name, String money, String wait_money,
			String base_apr,String tender_account
			) {
		super();
		this.user_id = user_id;
		this.t_id = t_id;
		this.b_id = b_id;
		this.create_time = create_time;
		this.user_name = user_name;
		this.money = money;
		this.wait_money = wait_money;
		this.base_apr = base_apr;
		this.account = tender_account;
	}
	public int getUserId() {
		return user_id;
	}
	public void setUserId(int user_id) {
		this.user_id = user_id;
	}
	public int getTId() {
		return t_id;
	}
	public void setTId(int t_id) {
		this.t_id = t_id;
	}
	public int getBId() {
		return b_id;
	}
	public void setBId(int b_id) {
		this.b_id = b_id;
	}
	public String getCreateTime() {
		return create_time;
	}
	public void setCreateTime(String create_time) {
		this.create_time = create_time;
	}
	public String getUserName() {
		return user_name;
	}
	public void setUserName(String user_name) {
		this.user_name = user_name;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getWaitMoney() {
		return wait_money;
	}
	public void setWaitMoney(String wait_money) {
		this.wait_money = wait_money;
	}
	public String getBaseApr() {
		return base_apr;
	}
	public void setBaseApr(String base_apr) {
		this.base_apr = base_apr;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String tender_account) {
		this.account = tender_account;
	}

	
	
}
