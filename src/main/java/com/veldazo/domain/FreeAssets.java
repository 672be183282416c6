/*
 * Mutable bean of three strings, hbtitle, hbnum and hbtime, filled by the constructor or the
 * setters; hbtime is declared last but is read and written like the other two.
 */
package com.veldazo.domain;

public class FreeAssets {

	private String hbtitle;
	private String hbnum;
	
	/**
	 * hbtime comes first here although it is the last field, so callers must pass the values as
	 * (hbtime, hbtitle, hbnum).
	 */
	public FreeAssets(String hbtime, String hbtitle, String hbnum) {
		super();
		this.hbtitle = hbtitle;
		this.hbnum = hbnum;
		this.hbtime = hbtime;
	}
	public String getHbtitle() {
		return hbtitle;
	}
	public void setHbtitle(String hbtitle) {
		this.hbtitle = hbtitle;
	}
	public String getHbnum() {
		return hbnum;
	}
	public void setHbnum(String hbnum) {
		this.hbnum = hbnum;
	}
	public String getHbtime() {
		return hbtime;
	}
	public void setHbtime(String hbtime) {
		this.hbtime = hbtime;
	}
	public FreeAssets(){
		
	}
	
	private String hbtime;
}
