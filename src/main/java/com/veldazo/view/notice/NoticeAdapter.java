/*
 * Backs a list view with an in-memory list of Notice objects and fills each row's title and date
 * text views from the notice at that position. Callers add rows with addItems and empty the list
 * with clearItems. Neither method calls notifyDataSetChanged, so a caller must call it after
 * changing the items before the list redraws.
 */
package com.veldazo.view.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the notices list: title and date.
 */
public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, so getCount is 0 until addItems runs. addAll appends after the existing rows
	 * and keeps duplicates and their order.
	 */
	private List<Notice> notices = new ArrayList<Notice>();

	public NoticeAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void addItems(List<Notice> list) {
		notices.addAll(list);
	}

	public void clearItems() {
		notices.clear();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it stops naming the same notice after clearItems or
		// addItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row, and only a null one is inflated. Passing attachToRoot
		// false lets the ListView add the row itself while still using the parent's layout params.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.notice_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_title)).setText(notices.get(position).getTitle());
		((TextView) convertView.findViewById(R.id.txt_date)).setText(notices.get(position).getDate());
		return convertView;
	}
}
