/*
 * List adapter that draws Bonus items into activity_bonus_item rows, reusing recycled rows through
 * a ViewHold kept in the view tag. Callers change the data with setItems, addItems or clearItems;
 * none of these calls notifyDataSetChanged, so the caller has to do that for the list to redraw.
 */
package com.veldazo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.Bonus;
import com.veldazo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表适配器
 */

public  class MyBonusAdapter extends BaseAdapter{
	private List<Bonus> bonusList = new ArrayList<Bonus>();
	private Context mContext;

	/**
	 * 添加item信息
	 * @param items
	 */
	public void addItems(List<Bonus> items) {
		bonusList.addAll(items);
	}

	/**
	 * 设置item信息
	 * @param items
	 */
	public void setItems(List<Bonus> items) {
		// Clearing first makes this replace the contents; a null list throws from addAll after the
		// old items are already gone.
		bonusList.clear();
		bonusList.addAll(items);
	}
	
	/**
	 * 清空
	 */
	public void clearItems(){
		bonusList.clear();
	}

	public MyBonusAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return bonusList.size();
	}

	@Override
	public Object getItem(int position) {
		return bonusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		View view = null;
		// Views are looked up once per inflated row and cached in the tag; a recycled row reuses
		// that holder.
		if(convertView == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_bonus_item,null);
			hold = new ViewHold();
			hold.title = (TextView) view.findViewById(R.id.instruction);
			hold.bonus = (TextView) view.findViewById(R.id.bonus);
			hold.date = (TextView) view.findViewById(R.id.date);
			hold.type = (ImageView) view.findViewById(R.id.type);
			view.setTag(hold);
		}else{
			view = convertView;
			hold = (ViewHold) view.getTag();
		}
		
		hold.title.setText(bonusList.get(position).getDesc());
		hold.date.setText(TimeUtil.getStrTime(bonusList.get(position).getDate()));
		hold.bonus.setText(bonusList.get(position).getBonus());
		
		// Exact text match on the title. The else branch hides the marker because a recycled row
		// may still be showing it from an earlier item.
		if("新手注册红包".equals(bonusList.get(position).getTitle())){
			hold.type.setVisibility(View.VISIBLE);
               hold.type.setBackgroundResource(R.drawable.bonus_reg);
		}else{
			hold.type.setVisibility(View.GONE);
		}
		
		return view;
	}

	class ViewHold{
		private TextView title,date,bonus;
		private ImageView type;
	}
	
}
