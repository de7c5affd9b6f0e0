/*
 * Shows brands in a list next to a letter index bar, and touching a letter scrolls the list to the
 * first brand the adapter files under it. Brand data arrives through setData, which refills the
 * list shared with the adapter, marks the checked id and scrolls to that brand. The click listener
 * can be set before or after onCreate, because it is kept in a field and handed to the adapter
 * whenever both exist. setData and letter touches use the list view, so onCreateView must have run
 * first.
 */
package com.taldatec.sone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.BrandFiltrateAdapter;
import com.taldatec.sone.model.BrandInfo;
import com.taldatec.sone.view.LetterListView;

import java.util.ArrayList;
import java.util.List;

public class BrandFiltrateFragment extends BaseFragment implements
		LetterListView.OnTouchingLetterChangedListener {
	
	private BrandFiltrateAdapter mAdapter;

	private LetterListView mLetterListView;
	private ListView mBrandListView;
	
	/**
	 * The adapter gets this same list in onCreate, so setData changes its contents in place rather
	 * than replacing it, and the adapter sees the new rows.
	 */
	private List<BrandInfo> mListData = new ArrayList<BrandInfo>();
	
	private BrandFiltrateAdapter.OnItemClickListener mOnItemClickListener;
	
	/**
	 * If the adapter is not built yet, onCreate passes the stored listener on later; otherwise it
	 * is forwarded at once.
	 */
	public void setOnItemClickListener(BrandFiltrateAdapter.OnItemClickListener listener) {
		mOnItemClickListener = listener;
		if (mAdapter != null) {
			mAdapter.setOnItemClickListener(listener);
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAdapter = new BrandFiltrateAdapter(getActivity(), mListData);
		mAdapter.setOnItemClickListener(mOnItemClickListener);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_brandfiltrate, container, false);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		mLetterListView = (LetterListView) v.findViewById(R.id.letterListView_fragment_brandfiltrate);
		mLetterListView.setOnTouchingLetterChangedListener(this);
		
		mBrandListView = (ListView) v.findViewById(R.id.brandListView_fragment_brandfiltrate);
		mBrandListView.setAdapter(mAdapter);
		
	}
	
	@Override
	public void onTouchingLetterChanged(String letter) {
		// The adapter returns -1 when no brand falls under the letter, and the list is then left
		// where it is.
		int letterPosition = mAdapter.getLetterPosition(letter);
        if (letterPosition != -1) {
        	mBrandListView.setSelection(letterPosition);
        }
	}
	
	/**
	 * Null data clears the list. The first brand whose id equals checkedId is scrolled into view,
	 * for example a match at index 5 calls setSelection(5); with no match the scroll position is
	 * unchanged.
	 */
	public void setData(List<BrandInfo> data, String checkedId) {
		mListData.clear();
		if (data != null) {
			mListData.addAll(data);
		}
		mAdapter.setCheckedId(checkedId);
		mAdapter.notifyDataSetChanged();
		
		if (mAdapter.getCount() > 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItem(i).id.equals(checkedId)) {
					mBrandListView.setSelection(i);
					break;
				}
			}
		}
	}
}
