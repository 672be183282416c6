package com.veldazo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * An on/off switch: a tap flips it and tells the OnChangeListener; setInitSwitch sets the state
 * without telling.
 */
public class SwitchButton extends ToggleButton {

	private OnChangeListener mListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInitSwitch(boolean on) {
		setChecked(on);
	}

	public void setOnChangeListener(OnChangeListener l) {
		mListener = l;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mListener != null) {
			mListener.onChange(this, isChecked());
		}
		return handled;
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}
}
