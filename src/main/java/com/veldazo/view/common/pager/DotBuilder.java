package com.veldazo.view.common.pager;

import android.widget.ImageView;

/** Builds the dot that stands for the banner page at an index. */
public interface DotBuilder {
	public ImageView getDot(int index);
}
