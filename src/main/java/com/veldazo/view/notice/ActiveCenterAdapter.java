/*
 * Fills list rows for activity entries. getView inflates a row once, caches its title, image and
 * time views in a ViewHolder tag, and on reuse rebinds them from the entry at that position. The
 * list given to the constructor is both the superclass's data and the list that counts and items
 * are read from.
 */
package com.veldazo.view.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.ActiveMain;

import java.util.List;

public class ActiveCenterAdapter extends ArrayAdapter {

	private LayoutInflater layoutInflater = null;
	private List<ActiveMain> actives;
	/**
	 * The most title characters shown before truncation; it also picks the font size.
	 */
	private int titleLen = 13;

	public ActiveCenterAdapter(Context context, int textViewResourceId,
			List objects, int titleLen) {
		super(context, textViewResourceId, objects);
		layoutInflater = LayoutInflater.from(context);
		actives = objects;
		this.titleLen = titleLen;
	}

	@Override
	public int getCount() {
		return actives.size();
	}

	@Override
	public Object getItem(int position) {
		return actives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.activitycenter_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder); // 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		String title_str = actives.get(position).getTitle();
		// With titleLen 13, a 20-character title becomes its first 13 characters plus three dots,
		// 16 characters in all; a title of 13 or fewer characters stays whole.
		if (title_str.length() > titleLen)
			title_str = title_str.substring(0, titleLen) + "...";

		// A titleLen of 13 or 14 gives 16sp; 15 or more gives 18sp.
		float titleSize = (titleLen <= 14) ? 16 : 18;
		holder.title.setText(title_str);
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		// A picture URL is loaded as a local file path. An unreadable path makes createFromPath
		// return null, which clears the background.
		if (actives.get(position).getPicurl() != null) {
			holder.img.setBackground(Drawable.createFromPath(actives.get(
					position).getPicurl()));
		} else {
			holder.img.setBackground(getContext().getResources().getDrawable(
					R.drawable.activitycenter));
		}
		holder.time.setText(actives.get(position).getTime());
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView time;
		private ImageView img;

	}

}
