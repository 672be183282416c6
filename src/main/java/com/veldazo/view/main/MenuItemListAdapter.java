/*
 * Adapts a list of menu rows. Each row keeps its own view, which getView reinitializes and returns
 * without recycling, and selectItem moves the highlight from the previous row to the new one.
 */
package com.veldazo.view.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MenuItemListAdapter extends BaseAdapter {
	private List<MenuItem> menu_items;
	private int current_selected;
	
	public MenuItemListAdapter(List<MenuItem> menu_items) {
		this.menu_items = menu_items;
		current_selected = -1;
	}
	
	@Override
	public int getCount() {
		return menu_items.size();
	}

	@Override
	public Object getItem(int position) {
		return menu_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		menu_items.get(position).init();
		return menu_items.get(position).getView();
	}

	/**
	 * current_selected is -1 until the first pick. Choosing the same row again does nothing, and
	 * picking 2 after 0 unselects row 0 first.
	 */
	public void selectItem(int position) {
		if (current_selected != position) {
			if(current_selected >= 0)
				menu_items.get(current_selected).setSelected(false);
			menu_items.get(position).setSelected(true);
			current_selected = position;
		}
	}
}
