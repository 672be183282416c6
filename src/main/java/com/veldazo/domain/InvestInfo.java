/*
 * Mutable bean carrying five strings for one investment entry, set through the five-argument
 * constructor or individual setters; no value is parsed or validated.
 */
package com.veldazo.domain;

public class InvestInfo {

	/**
	 * Parameter order is type, itime, inum, tnum, mark, which differs from the field declaration
	 * order, so new InvestInfo(a, b, c, d, e) stores b as itime, not as invest_inum.
	 */
	public InvestInfo(String invest_type, String itime,String invest_inum,
			String invest_tnum, String invest_mark) {
		super();
		this.invest_type = invest_type;
		this.itime = itime;
		this.invest_inum = invest_inum;
		this.invest_tnum = invest_tnum;
		this.invest_mark = invest_mark;
	}
	public InvestInfo() {
	}
	
	public String getItime() {
		return itime;
	}
	public void setItime(String itime) {
		this.itime = itime;
	}

	private String invest_type;//产权
	private String invest_inum;//交易标题
	private String invest_tnum;//交易金额
	private String invest_mark;//状态
	private String itime; //交易时间
	
	public String getInvest_type() {
		return invest_type;
	}
	public void setInvest_type(String invest_type) {
		this.invest_type = invest_type;
	}
	public String getInvest_inum() {
		return invest_inum;
	}
	public void setInvest_inum(String invest_inum) {
		this.invest_inum = invest_inum;
	}
	public String getInvest_tnum() {
		return invest_tnum;
	}
	public void setInvest_tnum(String invest_tnum) {
		this.invest_tnum = invest_tnum;
	}
	public String getInvest_mark() {
		return invest_mark;
	}
	public void setInvest_mark(String invest_mark) {
		this.invest_mark = invest_mark;
	}

	
	

	
}
