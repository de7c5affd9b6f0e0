/*
 * Lists locally stored push messages filtered by a tab, with an edit mode for deleting several
 * messages at once. Each tab sets mType, and loadData queries MessageDao again and resets edit
 * mode and the selection each time. It also runs in onResume, so the list reloads when a detail
 * screen closes. In edit mode (adapter show model 1), tapping an item toggles its ID in the
 * adapter's mListChecked, and a select-all checkbox is kept in step. In normal mode a tap opens a
 * screen chosen by the message's type string. Delete asks for confirmation, removes the checked
 * IDs, reloads and refreshes the launcher badge.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldatec.sone.adapter.MessageListAdapter;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.model.PushMessageInfo;
import com.taldatec.sone.util.BadgeUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
	private ListView mListView;
    private MessageListAdapter mAdapter;
    private List<PushMessageInfo> mListData = new ArrayList<PushMessageInfo>();
    private TextView mTvMore;
    private View mEmptyView;
    private View mViewChkAllArea;
    private CheckBox mChkAll;
    /**
     * -1 is both the starting value and the value of the first tab, so the first load uses the
     * same filter as that tab.
     */
    private int mType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initView();
		mAdapter = new MessageListAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        loadData(mType);
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("消息");
        mTvMore = (TextView) findViewById(R.id.tvMore_common_title);
        mTvMore.setText("编辑");
        findViewById(R.id.flMore_common_title).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView_activity_message_list);
        mListView.setOnItemClickListener(this);
        // The view is also kept in mEmptyView because loadData sets the visibility of the list and
        // the empty view itself.
        mListView.setEmptyView(findViewById(R.id.list_empty_view));
        mEmptyView = findViewById(R.id.list_empty_view);
        findViewById(R.id.ivIcon_listview_empty_layout).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无消息");
        ((RadioGroup) findViewById(R.id.rGroupTab_activity_message_list)).setOnCheckedChangeListener(this);
        mViewChkAllArea = findViewById(R.id.llBottomView_activity_messagelist);
        mViewChkAllArea.setVisibility(View.GONE);
        mChkAll = (CheckBox) findViewById(R.id.chkAll_activity_messagelist);
        mChkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag works as a one-shot flag. onItemClick sets it before changing the box
				// from code, so this branch skips rebuilding the selection. The tag is cleared on
				// every call, so the next user click is handled normally.
				if (mChkAll.getTag() == null) {
					if (isChecked) {
						mAdapter.mListChecked.clear();
						for (PushMessageInfo msg : mListData) {
							// IDs are stored as strings built the same way onItemClick builds
							// them, so its contains and remove calls match these entries.
							mAdapter.mListChecked.add(msg._id + "");
						}
					} else {
						mAdapter.mListChecked.clear();
					}
					mAdapter.notifyDataSetChanged();
				}
				mChkAll.setTag(null);
			}
		});
        findViewById(R.id.btnDel_activity_messagelist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            // Show model 0 is the normal list and 1 is edit mode. Each press toggles between them,
            // switching the button label and the bottom select-all bar.
            if (mAdapter.getShowModel() == 0) {
            	mAdapter.setShowModel(1);
            	mTvMore.setText("取消");
            	mViewChkAllArea.setVisibility(View.VISIBLE);
            } else {
            	mAdapter.setShowModel(0);
            	mTvMore.setText("编辑");
            	mViewChkAllArea.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btnDel_activity_messagelist) {
        	// With nothing selected, only a toast asking the user to pick a message appears and no
        	// dialog opens.
        	if (mAdapter.mListChecked.isEmpty()) {
        		SToast.makeText(this, "请选择消息", SToast.LENGTH_SHORT).show();
        	} else {
                AlertDialog dialog = new AlertDialog(this);
                dialog.setTitle("提示");
                dialog.setMessage("是否删除？");
                dialog.setLeftButtonClickListener("是", new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(AlertDialog dialog) {
                    	delMessage();
                        dialog.dismiss();
                    }
                });
                dialog.setRightButtonClickListener("否", null);
                dialog.show();
        	}
        }
    }
    
    private void delMessage() {
    	MessageDao msgDao = new MessageDao(this);
    	// The reload right after the delete clears the selection and leaves edit mode. The badge
    	// is recomputed because deleted unread messages lower the unread count.
    	msgDao.delMessage(mAdapter.mListChecked);
    	loadData(mType);
        //显示角标
        int unReadCount = msgDao.getUnReadCount();
        if (unReadCount > 0) {
        	BadgeUtil.setBadgeCount(this, unReadCount);
        } else {
        	BadgeUtil.resetBadgeCount(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	PushMessageInfo msgInfo = mListData.get(position);
    	if (mAdapter.getShowModel() == 1) {
    		String _id = msgInfo._id + "";
    		if (mAdapter.mListChecked.contains(_id)) {
    			mAdapter.mListChecked.remove(_id);
    		} else {
    			mAdapter.mListChecked.add(_id);
    		}
    		// The condition is true when the "all selected" state and the checkbox disagree.
    		// Example with 3 messages: 2 are checked and the box is off. Tapping the third gives
    		// (3 == 3) == !false, which is true == true, so the box is turned on without the
    		// listener rebuilding the list. Unticking one while the box is on gives (2 == 3) ==
    		// !true, which is false == false, so the box is turned off.
    		if ((mAdapter.mListChecked.size() == mListData.size()) == !mChkAll.isChecked()) {
    			mChkAll.setTag("don't check change");
    			mChkAll.setChecked(mAdapter.mListChecked.size() == mListData.size());
    		}
    		mAdapter.notifyDataSetChanged();
    	} else {
	        // Each type string opens its own screen. Every branch passes the local _id as "id",
	        // and most also pass dataId. Types not listed here do nothing when tapped.
	        if ("0".equals(msgInfo.type)) {
	        	Intent intent = new Intent(this, SysMsgDetailActivity.class);
                intent.putExtra("id", msgInfo._id);
                intent.putExtra("dataId", msgInfo.dataId);
	            startActivity(intent);
	        } else if ("1".equals(msgInfo.type)) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("id", msgInfo._id);
                intent.putExtra("orderId", msgInfo.dataId);
                startActivity(intent);
	        } else if ("2".equals(msgInfo.type)) {
                Intent intent = new Intent(this, AdvDetailActivity.class);
                intent.putExtra("id", msgInfo._id);
                intent.putExtra("dataId", msgInfo.dataId);
                startActivity(intent);
	        } else if ("3".equals(msgInfo.type)) {
                Intent intent = new Intent(this, RegistActivity3.class);
                intent.putExtra("opt", 1);
                intent.putExtra("id", msgInfo._id);
                startActivity(intent);
	        } else if ("4".equals(msgInfo.type)) {
                Intent intent = new Intent(this, CreditBillDetailActivity.class);
                intent.putExtra("dataId", msgInfo.dataId);
                intent.putExtra("id", msgInfo._id);
                startActivity(intent);
	        } else if ("5".equals(msgInfo.type)) {
                Intent intent = new Intent(this, AdvDetailActivity.class);
                intent.putExtra("id", msgInfo._id);
                intent.putExtra("dataId", msgInfo.dataId);
                intent.putExtra("dataType", msgInfo.type);
                startActivity(intent);
	        } else if ("6".equals(msgInfo.type)) {
                Intent intent = new Intent(this, MyCouponActivity.class);
                intent.putExtra("id", msgInfo._id);
                startActivity(intent);
	        }
    	}
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tab order does not follow the type values: tabs 3 and 4 map to 2 and 1. An unmatched
        // id keeps the previous mType but still reloads.
        if (checkedId == R.id.rbtnTab01_activity_message_list) {
            mType = -1;
        } else if (checkedId == R.id.rbtnTab02_activity_message_list) {
            mType = 0;
        } else if (checkedId == R.id.rbtnTab03_activity_message_list) {
            mType = 2;
        } else if (checkedId == R.id.rbtnTab04_activity_message_list) {
            mType = 1;
        } else if (checkedId == R.id.rbtnTab05_activity_message_list) {
            mType = 4;
        }
        loadData(mType);
    }

    /**
     * Clearing the selection and edit mode before the query means IDs chosen under the previous
     * filter cannot be deleted under the new one.
     */
    private void loadData(int type) {
        mListData.clear();
        mAdapter.mListChecked.clear();
   	 	mAdapter.setShowModel(0);
	 	mTvMore.setText("编辑");
	 	// Unchecking the box from code, without the tag, fires the listener only if the box was
	 	// checked. The listener then clears the already-empty selection and refreshes the adapter.
	 	mChkAll.setChecked(false);
	 	mTvMore.setVisibility(View.GONE);
	 	mViewChkAllArea.setVisibility(View.GONE);
    	MessageDao msgDao = new MessageDao(this);
        mListData.addAll(msgDao.getMessageByType(type));
        mAdapter.notifyDataSetChanged();
        // The Edit button becomes visible only when the list has items, so edit mode cannot be
        // entered on an empty list.
        if (mListData.isEmpty()) {
        	mListView.setVisibility(View.GONE);
        	mEmptyView.setVisibility(View.VISIBLE);
        } else {
        	mListView.setVisibility(View.VISIBLE);
        	mEmptyView.setVisibility(View.GONE);
        	mTvMore.setVisibility(View.VISIBLE);
        }
    }
}
