/*
 * Mutable bean holding four strings for one entry, type, operate_money, total_money and deal_time,
 * filled in declaration order by the four-argument constructor or left null by the empty one.
 */
package com.veldazo.domain;

public class TotalAsset {
	
	private String type;
	private String operate_money;
	private String total_money;
	private String deal_time;
	
	public TotalAsset(){}
	public TotalAsset(String type, String operate_money, String total_money,
			String deal_time) {
		super();
		this.type = type;
		this.operate_money = operate_money;
		this.total_money = total_money;
		this.deal_time = deal_time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Accessors use camel case, getOperateMoney for operate_money and likewise for total_money and
	 * deal_time, while type maps directly.
	 */
	public String getOperateMoney() {
		return operate_money;
	}
	public void setOperateMoney(String operate_money) {
		this.operate_money = operate_money;
	}
	public String getTotalMoney() {
		return total_money;
	}
	public void setTotalMoney(String total_money) {
		this.total_money = total_money;
	}
	public String getDealTime() {
		return deal_time;
	}
	public void setDealTime(String deal_time) {
		this.deal_time = deal_time;
	}
	
	
}
