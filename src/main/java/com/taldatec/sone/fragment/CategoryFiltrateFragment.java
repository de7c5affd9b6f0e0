/*
 * Shows goods categories as an expandable list in which each first-level category is a group and
 * its second- and third-level categories are laid flat, in order, as that group's children.
 * setData builds copies of the tree into the list shared with the adapter, finds the group and
 * flattened child index of the checked id, expands only that group and selects the child. Child
 * clicks pass the adapter's child at that position to the registered OnItemClickListener.
 */
package com.taldatec.sone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.CategoryFiltrateAdapter;
import com.taldatec.sone.model.GoodsCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryFiltrateFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener {
	
	private CategoryFiltrateAdapter mAdapter;

	private ExpandableListView mExpListView;
	
	/**
	 * Shared with the adapter from onCreate; setData refills it in place.
	 */
	private List<GoodsCategory> mListData = new ArrayList<GoodsCategory>();
	
	/**
	 * When null, child clicks reach no one but are still reported as handled.
	 */
	private OnItemClickListener mOnItemClickListener;
	
	/**
     * 定义一个点击分类条目时的回调接口
     */
	public interface OnItemClickListener {
		public void onItemClick(GoodsCategory category);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAdapter = new CategoryFiltrateAdapter(getActivity(), mListData);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_categoryfiltrate, container, false);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		mExpListView = (ExpandableListView) v.findViewById(R.id.expListView_fragment_categoryfiltrate);
		mExpListView.setAdapter(mAdapter);
		mExpListView.setOnChildClickListener(this);
		
	}
	
	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
								int childPosition, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(mAdapter.getChild(groupPosition, childPosition));
		}
		// Returning true tells the list the click is consumed.
		return true;
	}
	
	/**
	 * Rebuilds mListData from copies, so the caller's tree is left untouched. If checkedId matches
	 * nothing, group 0 is expanded and its child 0, if it has one, selected.
	 */
	public void setData(List<GoodsCategory> data, String checkedId) {
		mListData.clear();
		// Both stay 0 when checkedId matches no category, which selects the first group's first
		// child.
		int checkedGroup = 0;
		int checkedChild = 0;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				
				GoodsCategory gc01 = data.get(i);
				// 首先拷贝一下，二、三级分类平铺到一级分类的children中
                GoodsCategory newC01 = gc01.copy();
                // A fresh list, so the flat children never alias the caller's tree and are never
                // null when read below.
                newC01.children = new ArrayList<GoodsCategory>();
                
				if(gc01.children != null){
					// Counts positions in the flattened children: a second-level entry, then each
					// of its third-level entries. For children A (with A1, A2) and B, the indexes
					// are A=0, A1=1, A2=2, B=3. If checkedId matches more than once, the last
					// match wins.
					int mChildIndex = -1;
					for (GoodsCategory gc02 : gc01.children) {
						mChildIndex++;
						GoodsCategory newC02 = gc02.copy();
                        newC01.children.add(newC02);
						if (newC02.categoryId.equals(checkedId)) {
							checkedGroup = i;
							checkedChild = mChildIndex;
						}
						
						if(gc02.children != null){
							for (GoodsCategory gc03 : gc02.children) {
								mChildIndex++;
								GoodsCategory newC03 = gc03.copy();
		                        newC01.children.add(newC03);
		                        
		                        if (newC03.categoryId.equals(checkedId)) {
									checkedGroup = i;
									checkedChild = mChildIndex;
								}
							}
						}
					}
				}
				mListData.add(newC01);
				
			}
		}
		
		mAdapter.setCheckedId(checkedId);
		mAdapter.notifyDataSetChanged();
		
		// Only the checked group is expanded; every other group is collapsed.
		if (mAdapter.getGroupCount() > 0) {
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				if (i == checkedGroup) {
					mExpListView.expandGroup(i);
				} else {
					mExpListView.collapseGroup(i);
				}
            }
		}
			
		// Guards the selection: with empty data group 0 does not exist, and a group without
		// children has no child 0, so nothing is selected in those cases.
		if (checkedGroup < mListData.size() && checkedChild < mListData.get(checkedGroup).children.size()) {
			mExpListView.setSelectedChild(checkedGroup, checkedChild, true);
		}
	}
}
