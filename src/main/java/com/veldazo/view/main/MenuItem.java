/*
 * Builds and restyles one menu row: the constructor inflates a row layout and keeps a normal icon
 * resource, a selected icon resource and a label. init writes the label and reapplies the stored
 * state, and setSelected swaps the background, icon and text color between the two looks. The
 * setters only change fields, so the row shows their values only after the next init or
 * setSelected.
 */
package com.veldazo.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldazo.R;

public class MenuItem {
	protected int icon;
	protected int icon_selected;
	protected boolean is_selected;
	protected String content;
	protected View view;
	
	/**
	 * Leaves view null, so a subclass that uses this constructor must assign view before init or
	 * setSelected is called.
	 */
	protected MenuItem() {
		
	}
	
	public MenuItem(int icon, int icon_selected, String content, Context context) {
		this.icon = icon;
		this.icon_selected = icon_selected;
		this.content = content;
		view = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
		is_selected = false;
	}
	
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public int getIcon_selected() {
		return icon_selected;
	}
	public void setIcon_selected(int icon_selected) {
		this.icon_selected = icon_selected;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public View getView() {
		return this.view;
	}
	
	public void init() {
		setSelected(is_selected);
		
		TextView txt = (TextView) view.findViewById(R.id.content);
		txt.setText(content);
	}
	
	public void setSelected(boolean is_s) {
		is_selected = is_s;
		
		if (is_selected) {
			view.setBackgroundResource(R.drawable.menu_bg_selected);
			// Padding is set again after each background change so that both states keep 5 pixels
			// above and below the content.
			view.setPadding(0, 5, 0, 5);
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			iv.setImageResource(icon_selected);
			TextView txt = (TextView) view.findViewById(R.id.content);
			txt.setTextColor(view.getResources().getColor(R.color.menu_text_selected));
		}
		else {
			view.setBackgroundColor(view.getResources().getColor(R.color.red_light));
			view.setPadding(0, 5, 0, 5);
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			iv.setImageResource(icon);
			TextView txt = (TextView) view.findViewById(R.id.content);
			txt.setTextColor(view.getResources().getColor(R.color.menu_text_normal));
		}
	}
}
