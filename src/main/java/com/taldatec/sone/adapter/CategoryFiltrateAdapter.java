/*
 * Feeds an expandable list for a two-level goods category filter. Each GoodsCategory in the list
 * is a group, and the entries in its children list are the rows beneath it. Group rows show the
 * name and an expand or collapse icon that follows the expanded flag. Child rows show the name,
 * and show a check mark and highlight color when their categoryId equals the id given to
 * setCheckedId; showChildLineView also sets a dot and a divider style for each child. Both kinds
 * of row reuse recycled views through a holder stored as the view's tag.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.GoodsCategory;

import java.util.List;

/**
 * 类 名：CategoryFiltrateAdapter
 * <p/>
 * 描 述：商品分类二级筛选适配器
 * <p/>
 */
public class CategoryFiltrateAdapter extends BaseExpandableListAdapter {
    /**
     * Top-level categories; a null list reports zero groups.
     */
    private List<GoodsCategory> mListData = null;
    /**
     * Compared with each child's categoryId while binding; null matches no row.
     */
    private String mCheckedId;
    private Context mContext;

    public class GroupHolderView {
        public TextView tvName;
        public ImageView ivExpandIcon;

    }

    public class ChildHolderView {
        public TextView tvName;
        public ImageView ivChecked;
        public View vLineBottom;
        public View ivPoint;

    }

    public CategoryFiltrateAdapter(Context cxt, List<GoodsCategory> listData) {
        mContext = cxt;
        mListData = listData;
    }

    /**
     * Only stores the id and does not refresh the list, so rows show the new mark the next time
     * they are bound.
     */
    public void setCheckedId(String id) {
        mCheckedId = id;
    }

    @Override
    public int getGroupCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getChildrenCount(int group) {
        // A group whose children field is null counts as having no child rows.
        return mListData.get(group).children != null ? mListData.get(group).children.size() : 0;
    }

    @Override
    public GoodsCategory getGroup(int group) {
        return mListData.get(group);
    }

    @Override
    public GoodsCategory getChild(int group, int child) {
        return mListData.get(group).children.get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Every group and child reports id 0, which is why hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int group, int child) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupHolderView holderView = null;

        // A new view is inflated and its sub-views are looked up once; a recycled view carries the
        // same holder in its tag, so the lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_filtrate_group_listitem, null);
            holderView = new GroupHolderView();
            holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_category_filtrate_group_listitem);
            holderView.ivExpandIcon = (ImageView) convertView.findViewById(R.id.ivExpandIcon_category_filtrate_group_listitem);
            convertView.setTag(holderView);
        } else {
            holderView = (GroupHolderView) convertView.getTag();
        }

        // The icon is set in both branches because a recycled row may still show the previous
        // group's state.
        if (isExpanded) {
            holderView.ivExpandIcon.setImageResource(R.drawable.group_expand);
        } else {
            holderView.ivExpandIcon.setImageResource(R.drawable.group_close);
        }
        holderView.tvName.setText(getGroup(group).name);
        return convertView;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildHolderView holderView = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_filtrate_child_listitem, null);
            holderView = new ChildHolderView();
            holderView.vLineBottom = convertView.findViewById(R.id.vLineBottom_category_filtrate_clild_listitem);
            holderView.ivPoint = convertView.findViewById(R.id.ivPoint_category_filtrate_child_listitem);
            holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_category_filtrate_child_listitem);
            holderView.ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked_category_filtrate_child_listitem);
            convertView.setTag(holderView);
        } else {
            holderView = (ChildHolderView) convertView.getTag();
        }
        showChildLineView(holderView, child, isLastChild, getChild(group, child));

        holderView.tvName.setText(getChild(group, child).name);
        // equals is called on the child's id, so when mCheckedId is null no row is marked.
        if (getChild(group, child).categoryId.equals(mCheckedId)) {
            // Both branches reset visibility and color because recycled rows keep the last row's
            // look; INVISIBLE keeps the check mark's space in the row.
            holderView.ivChecked.setVisibility(View.VISIBLE);
            holderView.tvName.setTextColor(Color.parseColor("#C2170D"));
        } else {
            holderView.ivChecked.setVisibility(View.INVISIBLE);
            holderView.tvName.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    /**
     * Level 1 categories hide the dot and every other level shows it. The last child of a group
     * gets a plain divider color, and the other children get the divider drawable.
     */
    private void showChildLineView(ChildHolderView holderView, int position, boolean isLastChild, GoodsCategory category) {
        if (category.level == 1) {
            holderView.ivPoint.setVisibility(View.GONE);
        } else {
            holderView.ivPoint.setVisibility(View.VISIBLE);
        }

        if (isLastChild) {
            holderView.vLineBottom.setBackgroundColor(mContext.getResources().getColor(R.color.category_filter_item_divider));
        } else {
            holderView.vLineBottom.setBackgroundResource(R.drawable.category_filtrate_child_divider);
        }
    }
}
