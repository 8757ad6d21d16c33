/*
 * Base list adapter that keeps its own copy of the items. Subclasses supply the row layout and
 * fill each row through an ABViewHolder, which is stored as the row view's tag and reused when the
 * list recycles the view.
 */
package com.fenvitia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类给出列表项布局并绑定数据
 */
public abstract class ABBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * setList and addAll copy the given elements, so later changes to the caller's list are not
	 * seen until it is passed in again.
	 */
	private final List<T> list = new ArrayList<T>();

	public ABBaseAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<T> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void addAll(List<T> data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder in its tag, set by the ABViewHolder
		// constructor.
		ABViewHolder holder = convertView == null
				? new ABViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false))
				: (ABViewHolder) convertView.getTag();
		convert(holder, getItem(position));
		return holder.convertView;
	}

	public abstract int getLayoutId();

	public abstract void convert(ABViewHolder holder, T t);
}
