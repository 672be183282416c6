/*
 * Holds a list of investment records and binds each record to a list row showing the product name,
 * date, amount and annual rate. The list starts empty, and callers change it through addItems,
 * setItems or clearItems. None of these methods notifies the view, so callers must call
 * notifyDataSetChanged afterward, as the fragment in this package does. getView reuses recycled
 * rows through a ViewHolder tag.
 */
package com.veldazo.view.selfcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.SelfInvestR;

import java.util.ArrayList;
import java.util.List;

public class SelfInvestRecordAdapter extends BaseAdapter {
	private Context mContext;

	private List<SelfInvestR> invests;

	public SelfInvestRecordAdapter(Context context) {
		mContext = context;
		invests = new ArrayList<SelfInvestR>();
	}

	@Override
	public int getCount() {
		return invests.size();
	}

	@Override
	public Object getItem(int position) {
		return invests.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the items are cleared or replaced.
		return position;
	}

	public void addItems(List<SelfInvestR> items) {
		// Appends in order, so rows already shown stay above the new ones, as needed for loading
		// later pages.
		invests.addAll(items);
	}

	public void setItems(List<SelfInvestR> items) {
		// Clearing first makes this a replacement rather than a merge, so no rows from the old
		// list remain.
		invests.clear();
		invests.addAll(items);
	}

	public void clearItems() {
		invests.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.self_investrecord_list_item, null);
			holder = new ViewHolder();
			holder.self_investrecord_product = (TextView) convertView
					.findViewById(R.id.self_investrecord_product);
			holder.self_investrecord_dtime = (TextView) convertView
					.findViewById(R.id.self_investrecord_date);
			holder.self_investrecord_inum = (TextView) convertView
					.findViewById(R.id.self_investrecord_inum);
			// The rate text goes into the view with id self_investrecord_linvest.
			holder.self_investrecord_rate = (TextView) convertView
					.findViewById(R.id.self_investrecord_linvest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.self_investrecord_product.setText(invests.get(position)
				.getSelf_investrecord_product());
		// Keeps only the text before the first space, so a value of the form "A B" shows as "A"; a
		// value without a space shows whole.
		holder.self_investrecord_dtime.setText(invests.get(position)
				.getSelf_investrecord_time().split(" ")[0]);
		holder.self_investrecord_inum.setText(invests.get(position)
				.getSelf_investrecord_inum());
		holder.self_investrecord_rate.setText(invests.get(position)
				.getSelf_investrecord_rate());
		return convertView;
	}

	private static class ViewHolder {
		private TextView self_investrecord_product; // 产品名称
		private TextView self_investrecord_dtime; // 时间
		private TextView self_investrecord_inum; // 投资金额
		private TextView self_investrecord_rate; // 年化利率

	}

}
