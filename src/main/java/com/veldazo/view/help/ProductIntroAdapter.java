/*
 * Adds nothing to SafeBZAdapter. Its only member passes the context, row layout id, objects and
 * titleLen to the parent constructor.
 */
package com.veldazo.view.help;

import android.content.Context;

import java.util.List;

/**
 * Same rows as SafeBZAdapter.
 */
public class ProductIntroAdapter extends SafeBZAdapter {

	public ProductIntroAdapter(Context context, int textViewResourceId, List objects, int titleLen) {
		super(context, textViewResourceId, objects, titleLen);
	}
}
