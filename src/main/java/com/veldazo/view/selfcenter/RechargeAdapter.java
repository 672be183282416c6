/*
 * Backs a list of InvestInfo rows, each showing a time, an operated amount and a total. The owning
 * screen fills it with setItems for a fresh first page, or with addItems to append later pages.
 * None of these methods notify, so the caller must call notifyDataSetChanged itself afterwards.
 * Rows are inflated from invest_list_item and reuse a ViewHolder kept in the row's tag.
 */
package com.veldazo.view.selfcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.InvestInfo;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private List<InvestInfo> invests = null;
	
	public RechargeAdapter(Context pContext) {
		this.layoutInflater = LayoutInflater.from(pContext);
		invests = new ArrayList<InvestInfo>();
	}

	@Override
	public int getCount() {
		return invests.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return invests.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// The position doubles as the id, so ids change whenever setItems or clearItems reorders
		// the contents.
		return pPosition;
	}
	
	/**
	 * Copies the elements into the adapter's own list, so a later clear of the caller's list
	 * leaves the shown rows in place.
	 */
	public void addItems(List<InvestInfo> item) {
		this.invests.addAll(item);
	}

	public void setItems(List<InvestInfo> item) {
		this.invests.clear();
		this.invests.addAll(item);
	}
	
	public void clearItems() {
		this.invests.clear();
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ViewHolder lviewHolder = null;
		// A null convert view means there is no recycled row. One is inflated and its three text
		// views are cached in a holder, so recycled rows skip findViewById.
		if (null == pConvertView) {
			pConvertView = layoutInflater.inflate(R.layout.invest_list_item, null);
			lviewHolder = new ViewHolder();
			lviewHolder.self_invest_item_time = (TextView) pConvertView.findViewById(R.id.self_invest_item_time);
			lviewHolder.self_invest_item_inum = (TextView) pConvertView.findViewById(R.id.self_invest_item_inum);
			lviewHolder.self_invest_item_remain = (TextView) pConvertView.findViewById(R.id.self_invest_item_remain);
			pConvertView.setTag(lviewHolder);
		} else {
			lviewHolder = (ViewHolder) pConvertView.getTag();
		}
		
		lviewHolder.self_invest_item_time.setText(invests.get(pPosition).getItime());
		lviewHolder.self_invest_item_inum.setText(invests.get(pPosition).getInvest_inum());
		lviewHolder.self_invest_item_remain.setText(invests.get(pPosition).getInvest_tnum());
		
		return pConvertView;
	}

	private static class ViewHolder {
		private TextView self_invest_item_time;
		private TextView self_invest_item_inum;
		private TextView self_invest_item_remain;
	}

}
