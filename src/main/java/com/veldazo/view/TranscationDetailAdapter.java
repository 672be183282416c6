/*
 * Backs the transaction list with its own list of TranscationDetail rows and shows each row's
 * whole amount, operation amount, date and type. The activity changes the contents through
 * setItems, addItems and clearItems, and must then call notifyDataSetChanged itself. A ViewHolder
 * tagged on each inflated row keeps the four TextViews, so a recycled row skips the findViewById
 * lookups.
 */
package com.veldazo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.TranscationDetail;

import java.util.ArrayList;
import java.util.List;

public class TranscationDetailAdapter extends BaseAdapter {
	
	private float textSize;
	
	private static class ViewHolder{
		private  TextView wholeMoney;
		private  TextView operateMoney;
		private  TextView date;
		private  TextView type;
	}

	private LayoutInflater layoutInflater = null;

	/**
	 * Created in the constructor and never reassigned, so it is never null.
	 */
	private List<TranscationDetail> transcation_details= null;

	public TranscationDetailAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		transcation_details = new ArrayList<TranscationDetail>();
	}

	@Override
	public int getCount() {
		return transcation_details.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return transcation_details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when rows are replaced.
		return position;
	}

	/**
	 * addAll copies the element references, so clearing the caller's list later leaves the
	 * adapter's rows intact.
	 */
	public void addItems(List<TranscationDetail> items) {
		transcation_details.addAll(items);
	}

	public void setItems(List<TranscationDetail>  items) {
		transcation_details.clear();
		transcation_details.addAll(items);
	}

	public void clearItems() {
		transcation_details.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			// With a null parent, the layout params of the row's root are not applied.
			convertView = layoutInflater.inflate(R.layout.transcation_detail_item, null);
			
			mHolder = new ViewHolder();
			mHolder.wholeMoney = (TextView) convertView.findViewById(R.id.whole_money);
			mHolder.operateMoney = (TextView) convertView.findViewById(R.id.operate_money);
			mHolder.date = (TextView) convertView.findViewById(R.id.date1);
			mHolder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
	
		// Text is set on every call, so a recycled row never shows its previous item.
		mHolder.wholeMoney.setText(transcation_details.get(position).getWholeMoney());
		mHolder.operateMoney.setText(transcation_details.get(position).getOperateMoney());
		mHolder.date.setText(transcation_details.get(position).getDate());
		mHolder.type.setText(transcation_details.get(position).getType());
		
		return convertView;
	}

}
