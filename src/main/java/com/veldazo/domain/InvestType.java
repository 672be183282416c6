/*
 * Serializable bean describing one investment type: an int id and btype, two text labels, two
 * boolean flags and three RemoteResource icons, all set through the nine-argument constructor or
 * the setters.
 */
package com.veldazo.domain;

import com.veldazo.resource.RemoteResource;

import java.io.Serializable;

/**
 * 投资产品
 */
public class InvestType implements Serializable{
	
	/**
	 * No serialVersionUID is declared, so Java derives one from the class structure; adding,
	 * removing or retyping a member changes it and makes earlier serialized instances fail to
	 * load.
	 */
	private int id;
	private String name;
	private String label;
	private boolean isImmediately;
	private boolean isFixedNum;
	private int btype;
	
	/**
	 * Serialization writes these three fields too, so each RemoteResource held here must be
	 * serializable or null, or writing the object throws NotSerializableException.
	 */
	private RemoteResource icon;
	private RemoteResource markIcon;
	private RemoteResource listIcon;

	public InvestType(){

	}
	
	public InvestType(int id, String name, String label, boolean isImmediately,
			boolean isFixedNum, int btype, RemoteResource icon, RemoteResource markIcon,
			RemoteResource listIcon) {
		super();
		this.id = id;
		this.name = name;
		this.label = label;
		this.isImmediately = isImmediately;
		this.isFixedNum = isFixedNum;
		this.btype = btype;
		this.icon = icon;
		this.markIcon = markIcon;
		this.listIcon = listIcon;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * The boolean getters are isImmediately and isFixedNum, while the setters drop the "is", as
	 * setImmediately and setFixedNum.
	 */
	public boolean isImmediately() {
		return isImmediately;
	}
	public void setImmediately(boolean isImmediately) {
		this.isImmediately = isImmediately;
	}
	public boolean isFixedNum() {
		return isFixedNum;
	}
	public void setFixedNum(boolean isFixedNum) {
		this.isFixedNum = isFixedNum;
	}
	public int getBtype() {
		return btype;
	}
	public void setBtype(int btype) {
		this.btype = btype;
	}
	
	public RemoteResource getIcon() {
		return icon;
	}

	public void setIcon(RemoteResource icon) {
		this.icon = icon;
	}

	public RemoteResource getMarkIcon() {
		return markIcon;
	}

	public void setMarkIcon(RemoteResource markIcon) {
		this.markIcon = markIcon;
	}

	public RemoteResource getListIcon() {
		return listIcon;
	}

	public void setListIcon(RemoteResource listIcon) {
		this.listIcon = listIcon;
	}
	
}
