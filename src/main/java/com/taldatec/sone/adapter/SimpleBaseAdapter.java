/*
 * Generic list adapter using the view-holder pattern. getView inflates a row from getLayoutResid
 * only when no recycled view is passed in. It then creates the holder once through findHolderView,
 * stores it as the view's tag, and binds the item on every call through setHolderView.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表adapter基类：持有数据列表（同一个对象，不复制），行布局由子类给出，
 * holder在新建行时由findHolderView创建一次，每次绑定都调setHolderView。
 *
 * @param <T> 数据项类型
 * @param <H> holder类型
 */
public abstract class SimpleBaseAdapter<T, H> extends BaseAdapter {

	/**
	 * May be null, which counts as an empty list.
	 */
	protected List<T> mListData;

	private Context mContext;

	public SimpleBaseAdapter(Context cxt, List<T> listData) {
		mContext = cxt;
		mListData = listData;
	}

	/**
	 * 新建行时创建holder
	 */
	public abstract H findHolderView(View convertView, int position);

	/**
	 * 把数据绑定到holder，objItem可能为null（子类补位的位置）
	 */
	public abstract void setHolderView(H holderView, T objItem, int position);

	/**
	 * 行布局资源id
	 */
	public abstract int getLayoutResid(int position);

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	/**
	 * 超出列表的位置返回null
	 */
	@Override
	public T getItem(int position) {
		// Returns null instead of throwing for a negative or too-large position, so subclasses
		// that report more rows than items get null items to fill.
		if (mListData == null || position < 0 || position >= mListData.size()) {
			return null;
		}
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow items when the data changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			// The layout is chosen only when a row is first inflated; a recycled row keeps the
			// layout it was built with.
			convertView = LayoutInflater.from(mContext).inflate(getLayoutResid(position), parent, false);
			holder = findHolderView(convertView, position);
			convertView.setTag(holder);
		} else {
			// The tag was set when the row was created, so the unchecked cast returns that row's
			// holder.
			holder = (H) convertView.getTag();
		}
		setHolderView(holder, getItem(position), position);
		return convertView;
	}

}
