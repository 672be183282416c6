/*
 * Binds withdrawal records to list rows that show the time, the amount and the remaining balance.
 * The list starts empty and changes only through addItems, setItems and clearItems. None of these
 * notifies the view, so callers must call notifyDataSetChanged after each change. getView inflates
 * a row only when no recycled view is given, and it keeps the row's text views in a ViewHolder tag
 * so they can be reused.
 */
package com.veldazo.view.selfcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.WithDrawInfo;

import java.util.ArrayList;
import java.util.List;

public class WithDrawAdapter extends BaseAdapter {

	private List<WithDrawInfo> wds;
	private LayoutInflater layoutInflater = null;
	private float textSize;

	public WithDrawAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		wds = new ArrayList<WithDrawInfo>();
	}

	@Override
	public int getCount() {
		return wds.size();
	}

	@Override
	public Object getItem(int position) {
		return wds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move whenever the list is cleared or replaced.
		return position;
	}

	public void addItems(List<WithDrawInfo> items) {
		wds.addAll(items);
	}

	public void setItems(List<WithDrawInfo> items) {
		// Replaces the current records rather than merging with them, so none of the old entries
		// remain.
		wds.clear();
		wds.addAll(items);
	}

	public void clearItems() {
		wds.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.withdrwa_list_item,
					null);
			holder = new ViewHolder();
			holder.self_wd_item_time = (TextView) convertView
					.findViewById(R.id.self_wd_item_time);

			holder.self_wd_item_num = (TextView) convertView
					.findViewById(R.id.self_wd_item_num);
			holder.self_wd_item_remain = (TextView) convertView
					.findViewById(R.id.self_wd_item_remain);

			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was tagged when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.self_wd_item_time.setText(wds.get(position).getwTime());
		holder.self_wd_item_num.setText(wds.get(position).getwValue());
		// The remaining balance is shown as the record gives it, with no formatting here.
		holder.self_wd_item_remain.setText(wds.get(position).getwValueRemain());

		return convertView;
	}

	private static class ViewHolder {
		private TextView self_wd_item_time; // 时间
		private TextView self_wd_item_num; // 金额
		private TextView self_wd_item_remain; // 余额

	}

}
