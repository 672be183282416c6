/*
 * Mutable bean of five strings filled by its only constructor and changed through setters; all
 * five values are kept as the given text, unparsed.
 */
package com.veldazo.domain;

public class MyShouZhiDetail {
	private String sztitle;
	private String sztime;
	private String srnum;
	private String zcnum;
	private String szyue;
	
	public String getSztitle() {
		return sztitle;
	}
	public void setSztitle(String sztitle) {
		this.sztitle = sztitle;
	}
	public String getSztime() {
		return sztime;
	}
	public void setSztime(String sztime) {
		this.sztime = sztime;
	}
	public String getSrnum() {
		return srnum;
	}
	public void setSrnum(String srnum) {
		this.srnum = srnum;
	}
	public String getZcnum() {
		return zcnum;
	}
	public void setZcnum(String zcnum) {
		this.zcnum = zcnum;
	}
	public String getSzyue() {
		return szyue;
	}
	public void setSzyue(String szyue) {
		this.szyue = szyue;
	}
	
	/**
	 * Declaring this constructor means Java generates no no-arg one, so every instance must be
	 * built with all five values, in the order sztitle, sztime, srnum, zcnum, szyue.
	 */
	public MyShouZhiDetail(String sztitle, String sztime, String srnum,
			String zcnum, String szyue) {
		super();
		this.sztitle = sztitle;
		this.sztime = sztime;
		this.srnum = srnum;
		this.zcnum = zcnum;
		this.szyue = szyue;
	}
	
	
}
