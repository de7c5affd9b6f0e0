/*
 * Runs the main tab screen. The Home and My tabs swap fragments inside one container, while the
 * Collect and Cart tabs open separate activities. When one of those activities returns, the tab of
 * the fragment still on screen is checked again. On creation it also posts a system notification
 * for each stored message not yet notified, updates the launcher badge from the unread count, and
 * may show a repayment reminder based on the logged-in user's flag. Back presses go to ExitUtil.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.fragment.Home24Fragment;
import com.taldatec.sone.fragment.MyFragment;
import com.taldatec.sone.model.PushMessageInfo;
import com.taldatec.sone.util.BadgeUtil;
import com.taldatec.sone.util.ExitUtil;
import com.taldatec.sone.util.NotificationUtil;
import com.taldatec.sone.util.UMengPushUtil;
import com.taldatec.sone.view.AlertIconDialog;

import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private final String TAG = "MainActivity";
	private ExitUtil mExitUtil;
	private RadioGroup mRGroupTab;
	private RadioButton mRbtnHome;
	private RadioButton mRbtnCollect;
	private RadioButton mRbtnCart;
	private RadioButton mRbtnMy;
	private Fragment mCurFragment;
	private Home24Fragment mHomeFragment;
	private MyFragment mMyFragment;
	/**
	 * Both the Collect and Cart launches use this one request code, so onActivityResult reacts the
	 * same way whichever of them returns.
	 */
	private final int mRequestCodeForOpenActivity = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mExitUtil = new ExitUtil(this);
		initView();
		// After a recreation (a rotation) the fragment manager has restored the tabs' fragments:
		// take them over (the restored tab's check then makes its fragment the current one).
		mHomeFragment = (Home24Fragment) getSupportFragmentManager().findFragmentByTag("home");
		mMyFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag("my");
		// Calls the listener directly rather than checking the button, so Home is shown without
		// changing the radio group's state. mCurFragment is still null here, so nothing is
		// detached by this call.
		onCheckedChanged(mRGroupTab, R.id.rBtnHome_activity_main);
        MessageDao msgDao = new MessageDao(this);
        List<PushMessageInfo> msgs = msgDao.getUnNotifyMessage();
        if (!msgs.isEmpty()) {
        	NotificationUtil notificationUtil = new NotificationUtil(this);
        	// Every unnotified message is posted first. updateNotify then runs once, and only when
        	// the list was non-empty.
        	for (PushMessageInfo msg : msgs) {
        		notificationUtil.sendNotication(msg);
        	}
        	msgDao.updateNotify();
        }
        int unReadCount = msgDao.getUnReadCount();
        // A count of zero or less clears the badge instead of setting it.
        if (unReadCount > 0) {
        	BadgeUtil.setBadgeCount(this, unReadCount);
        } else {
        	BadgeUtil.resetBadgeCount(this);
        }
        
        showRepayRemindDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//重新打开推送功能
		UMengPushUtil.enable(this);
	}
	
	private void initView() {
		mRGroupTab = (RadioGroup) findViewById(R.id.rGroupTab_activity_main);
		mRGroupTab.setOnCheckedChangeListener(this);
		mRbtnHome = (RadioButton) findViewById(R.id.rBtnHome_activity_main);
		mRbtnCollect = (RadioButton) findViewById(R.id.rBtnCollect_activity_main);
		mRbtnCart = (RadioButton) findViewById(R.id.rBtnCart_activity_main);
		mRbtnMy = (RadioButton) findViewById(R.id.rBtnMy_activity_main);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Home and My share one pattern. The current fragment is detached, not removed, so it
		// stays in the manager. The target is added with its tag on first use and attached after
		// that. The tag is what onCreate looks up after a recreation.
		if (checkedId == R.id.rBtnHome_activity_main) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (mCurFragment != null) {
				// When the target is already current, for example when Home is re-checked, the
				// same fragment is detached and re-attached in one transaction.
				ft.detach(mCurFragment);
			}
			if (mHomeFragment == null) {
				mHomeFragment = new Home24Fragment();
				ft.add(R.id.flContainer_activity_main, mHomeFragment, "home");
			} else {
				ft.attach(mHomeFragment);
			}
			mCurFragment = mHomeFragment;
			ft.commit();
		} else if (checkedId == R.id.rBtnCollect_activity_main) {
			// The Collect and Cart branches leave mCurFragment and the container untouched, so the
			// previous fragment stays underneath while the other activity is in front.
			Intent intent = new Intent(this, CollectActivity.class);
			startActivityForResult(intent, mRequestCodeForOpenActivity);
		} else if (checkedId == R.id.rBtnCart_activity_main) {
			Intent intent = new Intent(this, Cart31Activity.class);
			startActivityForResult(intent, mRequestCodeForOpenActivity);
		} else if (checkedId == R.id.rBtnMy_activity_main) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (mCurFragment != null) {
				ft.detach(mCurFragment);
			}
			if (mMyFragment == null) {
				mMyFragment = new MyFragment();
				ft.add(R.id.flContainer_activity_main, mMyFragment, "my");
			} else {
				ft.attach(mMyFragment);
			}
			mCurFragment = mMyFragment;
			ft.commit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCodeForOpenActivity) {
			// mCurFragment is always set by the forced Home switch in onCreate. Checking its
			// button here fires onCheckedChanged again, which moves the checked state off Collect
			// or Cart and re-runs that fragment's transaction.
			if (mCurFragment instanceof Home24Fragment) {
				mRbtnHome.setChecked(true);
			} else if (mCurFragment instanceof MyFragment) {
				mRbtnMy.setChecked(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so whether the activity closes is left entirely to ExitUtil.
		mExitUtil.exit();
	}
	
	/**
	 * 显示还款提醒dialog
	 */
	private void showRepayRemindDialog() {
		// Only flag values 1 and 2 show the dialog, and their messages differ only in the first
		// line. Any other value shows nothing.
		if (Global.currentLoginUser().loansremindFlag == 1
				|| Global.currentLoginUser().loansremindFlag == 2) {
			AlertIconDialog dialog = new AlertIconDialog(this);
			dialog.setIcon(R.drawable.hint2_icon);
			if (Global.currentLoginUser().loansremindFlag == 1) {
				dialog.setMessage(Html.fromHtml("您使用的信用额度即将到期<br/><font color='#999999'>请尽快处理，以免给您的使用带来不便。</font>"));
			} else if (Global.currentLoginUser().loansremindFlag == 2) {
				dialog.setMessage(Html.fromHtml("您使用的信用额度已经到期<br/><font color='#999999'>请尽快处理，以免给您的使用带来不便。</font>"));
			}
			dialog.setLeftButtonClickListener("再看看", new AlertIconDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(AlertIconDialog dialog) {
					dialog.dismiss();
				}
			});
			// The right button opens the credit bill list with a fixed type of 2 and the user's
			// remindDealerIds, then dismisses. The left button only dismisses.
			dialog.setRightButtonClickListener("立即处理", new AlertIconDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(AlertIconDialog dialog) {
					Intent intent = new Intent(MainActivity.this, CreditBillListActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("dealerIds", Global.currentLoginUser().remindDealerIds);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
