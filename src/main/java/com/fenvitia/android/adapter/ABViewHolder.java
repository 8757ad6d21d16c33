/*
 * Caches findViewById results by id for one row view.
 */
package com.fenvitia.android.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 列表项的控件缓存，随convertView复用
 */
public class ABViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	final View convertView;

	ABViewHolder(View convertView) {
		this.convertView = convertView;
		// Storing itself as the tag lets ABBaseAdapter recover the holder from a recycled view.
		convertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// Each id is looked up in the row once; later calls use the cache.
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

	public void setText(int id, String text) {
		((TextView) getView(id)).setText(text);
	}
}
