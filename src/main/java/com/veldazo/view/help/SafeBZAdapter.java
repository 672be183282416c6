/*
 * ArrayAdapter that renders SafeBZ items as single-title rows, cutting titles past titleLen
 * characters and choosing the text size from that same limit. SafeBZActivity passes its safes list
 * and a titleLen derived from screen width.
 */
package com.veldazo.view.help;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.SafeBZ;

import java.util.List;

public class SafeBZAdapter extends ArrayAdapter {

	private List<SafeBZ> safes;

	private LayoutInflater layoutInflater = null;

	/**
	 * The default of 13 is overwritten by the constructor argument.
	 */
	private int titleLen = 13;

	public SafeBZAdapter(Context context, int textViewResourceId, List objects, int titleLen) {
		super(context, textViewResourceId, objects);
		this.layoutInflater = LayoutInflater.from(context);
		// Holds the caller's list by reference, so getCount and getView read whatever safes
		// currently contains.
		this.safes = (List<SafeBZ>) objects;
		this.titleLen = titleLen;
	}

	@Override
	public int getCount() {
		return this.safes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.safes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		private TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated once and their TextView cached in a ViewHolder tag; recycled rows
		// reuse it.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.notice_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title_str = safes.get(position).getTitle();
		// A title longer than titleLen keeps its first titleLen characters plus "...": a limit of
		// 14 and a 20-character title give 17 characters shown.
		if (title_str.length() > titleLen) {
			title_str = title_str.substring(0, titleLen) + "...";
		}
		// A limit above 14, which the activities' formula yields only as 16, gets 18sp; all others
		// get 16sp.
		float titleSize = titleLen > 14 ? 18 : 16;

		holder.title.setText(title_str);
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);

		return convertView;
	}

}
