/*
 * Shows investment records as rows of invest_record_item. setItems copies the given records into
 * the adapter's own list, so later changes to the caller's list are not seen. It does not notify
 * the list view, so the caller must call notifyDataSetChanged afterwards.
 */
package com.veldazo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.InvestRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 投标记录列表，一行一笔投标（投资人、时间、金额）
 */
public class InvestRecordAdapter extends BaseAdapter {
	private List<InvestRecord> records = new ArrayList<InvestRecord>();
	private Context mContext;

	public InvestRecordAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<InvestRecord> items) {
		records.clear();
		records.addAll(items);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the row layout's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invest_record_item, null);
		}
		// Views are reused, so all three fields are set again for each position.
		InvestRecord record = records.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(record.getUserName());
		((TextView) convertView.findViewById(R.id.time)).setText(record.getCreateTime());
		((TextView) convertView.findViewById(R.id.amount)).setText(record.getAccount() + "元");
		return convertView;
	}
}
