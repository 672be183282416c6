package com.veldazo.view.fragment;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veldazo.R;
import com.veldazo.view.main.MenuItem;
import com.veldazo.view.main.MenuItemListAdapter;

/**
 * The main screen's tab bar: home, invest and my account, as MenuItem rows of a
 * MenuItemListAdapter. A tap is passed to the OnIndicateListener; setIndicator styles the chosen
 * tab.
 */
public class FragmentIndicator extends LinearLayout {

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}

	/** The adapter of the tab bar on screen, so that the tabs' fragments can mark their tab. */
	private static MenuItemListAdapter menuAdapter;

	private OnIndicateListener onIndicateListener;

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new MenuItem(R.drawable.tab_icon, R.drawable.tab_icon_selected, "首页", context));
		items.add(new MenuItem(R.drawable.tab_icon, R.drawable.tab_icon_selected, "投资", context));
		items.add(new MenuItem(R.drawable.tab_icon, R.drawable.tab_icon_selected, "我的账户", context));
		menuAdapter = new MenuItemListAdapter(items);
		for (int i = 0; i < items.size(); i++) {
			final int which = i;
			View tab = menuAdapter.getView(i, null, this);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onIndicateListener != null) {
						onIndicateListener.onIndicate(v, which);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setIndicator(0);
	}

	public static void setIndicator(int which) {
		menuAdapter.selectItem(which);
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		onIndicateListener = listener;
	}
}
