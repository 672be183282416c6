/*
 * Binds a list of free-asset records to list rows, each row showing a title, an amount and a time.
 * The constructor keeps the same list object it hands to ArrayAdapter, and getCount, getItem and
 * getView all read that list, so rows show the list as it stands when the view redraws. getView
 * inflates a row only when no recycled view is given, and it caches the row's three text views in
 * a ViewHolder tag so later binds skip the lookups.
 */
package com.veldazo.view.selfcenter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.FreeAssets;

import java.util.List;

public class SelfFreeAssetsAdapter extends ArrayAdapter {

	private List<FreeAssets> invests;
	private LayoutInflater layoutInflater = null;
	/**
	 * Size in scaled pixels applied to the amount and time text of every row; the title keeps the
	 * size set in its layout.
	 */
	private float textSize;

	public SelfFreeAssetsAdapter(Context context, int textViewResourceId,
			List objects, float textSize) {
		super(context, textViewResourceId, objects);
		layoutInflater = LayoutInflater.from(context);
		invests = objects;
		this.textSize = textSize;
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
		// Row ids are positions, so an id names a place in the list rather than a particular
		// record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.myhongbao, null);
			holder = new ViewHolder();

			holder.hbtitle = (TextView) convertView
					.findViewById(R.id.my_fa_name);

			holder.hbnum = (TextView) convertView.findViewById(R.id.my_fa_num);
			holder.hbtime = (TextView) convertView
					.findViewById(R.id.my_fa_time);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was tagged when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.hbtitle.setText(invests.get(position).getHbtitle());
		holder.hbnum.setText(invests.get(position).getHbnum());
		holder.hbtime.setText(invests.get(position).getHbtime());
		// The size is set again on every bind so a recycled row matches the current setting.
		holder.hbnum.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		holder.hbtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		return convertView;
	}

	private static class ViewHolder {
		private TextView hbtitle; // 主题
		private TextView hbtime; // 时间
		private TextView hbnum; // 金额

	}

}
