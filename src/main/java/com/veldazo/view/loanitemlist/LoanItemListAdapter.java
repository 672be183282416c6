/*
 * Keeps a list of loans that can grow. addItems appends a batch, clearItems empties the list, and
 * getView binds one loan to a loan_list_item row. Neither method notifies the list view, so the
 * caller calls notifyDataSetChanged after them. Item ids are positions, not loan ids.
 */
package com.veldazo.view.loanitemlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.LoanItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the loan list; each row keeps its loan's id in the TextView itemid.
 */
public class LoanItemListAdapter extends BaseAdapter {

	private List<LoanItemInfo> items = new ArrayList<LoanItemInfo>();

	/**
	 * Appends after the rows already held, so a list reloaded from its first page needs clearItems
	 * first.
	 */
	public void addItems(List<LoanItemInfo> list) {
		items.addAll(list);
	}

	public void clearItems() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent so the row's layout params apply, with attachToRoot
			// false because the ListView adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loan_list_item, parent, false);
		}
		// Rows are reused, so every field is set again. Rate and progress get "%", and the total
		// amount gets 元: a rate of 12 shows "12%" and an amount of 10000 shows "10000元".
		LoanItemInfo item = items.get(position);
		((TextView) convertView.findViewById(R.id.itemid)).setText(item.getId());
		((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.item_rate)).setText(item.getRate() + "%");
		((TextView) convertView.findViewById(R.id.item_term)).setText(item.getLtimelimitflag());
		((TextView) convertView.findViewById(R.id.item_amount)).setText(item.getTotalAmount() + "元");
		((TextView) convertView.findViewById(R.id.item_progress)).setText(item.getLprogress() + "%");
		((TextView) convertView.findViewById(R.id.item_status)).setText(item.getBorrowStatus());
		return convertView;
	}
}
