/*
 * Serializable bean for one user: three strings (avatar_url, user_name, userId) and fifteen
 * doubles. The fourteen-argument constructor fills the two name strings and the first twelve
 * doubles, while userId, allExperMoney, sameDayMoney and allBalance are reachable only through
 * setters. Nothing here derives one value from another, so keeping totals consistent is up to
 * whoever sets them.
 */
package com.veldazo.domain;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * A fixed value lets instances serialized before a field was added still load, with the new
	 * field at its default; changing an existing field's type makes reading fail, and renaming one
	 * drops its stored value.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	

	private String avatar_url;
	
	private String user_name;
	
	/**
	 * These twelve doubles follow the constructor's parameter order after avatar_url and
	 * user_name, so positional callers must match it exactly; swapping avail_asset and
	 * unrepayed_asset still compiles because all are double.
	 */
	private double total_asset;
	private double unreceived_asset;
	private double unrepayed_asset;
	private double avail_asset;
	private double unavail_asset;
	private double net_asset;
	private double total_revenue;
	private double credit_money;
	private double use_credit_money;
	private double finance_money;
	private double unreceived_interest;
	private double unrepayed_interest;
	/**
	 * A String, unlike the doubles around it, and not a constructor argument, so it is null unless
	 * setUserId is called.
	 */
	private String userId;
	/**
	 * This and the next two doubles are not constructor arguments either, so an instance from
	 * either constructor reports 0.0 for them until their setters run.
	 */
	private double allExperMoney;
	private double sameDayMoney;
	private double allBalance;
	
	public UserInfo(String avatar_url, String user_name, double total_asset, double unreceived_asset,
			double unrepayed_asset, double avail_asset, double unavail_asset,
			double net_asset, double total_revenue, double credit_money,
			double use_credit_money, double finance_money, double unreceived_interest,
			double unrepayed_interest) {
		super();
		
		this.avatar_url = avatar_url;
		
		this.user_name = user_name;
		
		// Each argument is stored as given; for example total_asset 100.0 and avail_asset 40.0 are
		// kept unchanged, and unavail_asset is not computed as 60.0 from them.
		this.total_asset = total_asset;
		this.unreceived_asset = unreceived_asset;
		this.unrepayed_asset = unrepayed_asset;
		this.avail_asset = avail_asset;
		this.unavail_asset = unavail_asset;
		this.net_asset = net_asset;
		this.total_revenue = total_revenue;
		this.credit_money = credit_money;
		this.use_credit_money = use_credit_money;
		this.finance_money = finance_money;
		this.unreceived_interest = unreceived_interest;
		this.unrepayed_interest = unrepayed_interest;
	}

	public UserInfo(){
		
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public double getTotal_asset() {
		return total_asset;
	}

	public void setTotal_asset(double total_asset) {
		this.total_asset = total_asset;
	}

	public double getUnreceived_asset() {
		return unreceived_asset;
	}

	public void setUnreceived_asset(double unreceived_asset) {
		this.unreceived_asset = unreceived_asset;
	}

	public double getUnrepayed_asset() {
		return unrepayed_asset;
	}

	public void setUnrepayed_asset(double unrepayed_asset) {
		this.unrepayed_asset = unrepayed_asset;
	}

	public double getAvail_asset() {
		return avail_asset;
	}

	public void setAvail_asset(double avail_asset) {
		this.avail_asset = avail_asset;
	}

	public double getUnavail_asset() {
		return unavail_asset;
	}

	public void setUnavail_asset(double unavail_asset) {
		this.unavail_asset = unavail_asset;
	}

	public double getNet_asset() {
		return net_asset;
	}

	public void setNet_asset(double net_asset) {
		this.net_asset = net_asset;
	}

	public double getTotal_revenue() {
		return total_revenue;
	}

	public void setTotal_revenue(double total_revenue) {
		this.total_revenue = total_revenue;
	}

	public double getCredit_money() {
		return credit_money;
	}

	public void setCredit_money(double credit_money) {
		this.credit_money = credit_money;
	}

	public double getUse_credit_money() {
		return use_credit_money;
	}

	public void setUse_credit_money(double use_credit_money) {
		this.use_credit_money = use_credit_money;
	}

	public double getFinance_money() {
		return finance_money;
	}

	public void setFinance_money(double finance_money) {
		this.finance_money = finance_money;
	}

	public double getUnreceived_interest() {
		return unreceived_interest;
	}

	public void setUnreceived_interest(double unreceived_interest) {
		this.unreceived_interest = unreceived_interest;
	}

	public double getUnrepayed_interest() {
		return unrepayed_interest;
	}

	public void setUnrepayed_interest(double unrepayed_interest) {
		this.unrepayed_interest = unrepayed_interest;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public double getAllExperMoney() {
		return allExperMoney;
	}

	public void setAllExperMoney(double allExperMoney) {
		this.allExperMoney = allExperMoney;
	}

	public double getSameDayMoney() {
		return sameDayMoney;
	}

	public void setSameDayMoney(double sameDayMoney) {
		this.sameDayMoney = sameDayMoney;
	}

	public double getAllBalance() {
		return allBalance;
	}

	public void setAllBalance(double allBalance) {
		this.allBalance = allBalance;
	}
	
}
