/*
 * Lists the user's delivery addresses from "user/deliveryaddress/query" in one of two modes taken
 * from the "opt" extra: 0 to manage them, 1 to pick one. In manage mode, the title-bar button and
 * row taps open EditAddressActivity to add or edit an address. A successful edit reloads the list
 * and marks this screen's result OK. In pick mode, a row tap returns that address, and the
 * title-bar button opens a second instance of this screen in manage mode. Going back from pick
 * mode returns the earlier address if it still exists, else the default one. loadListData is the
 * only code that fills mListData, which the adapter reads.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.adapter.AddressAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.AddressListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AddressInfo;
import com.taldatec.sone.util.ViewClickDelayUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 收货地址页面
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
	private final String TAG = "AddressListActivity";
	private int mOpt = 0;// 0=管理 1=选择地址

	/**
	 * Request codes for onActivityResult: edits started from manage mode, and the manage-mode copy
	 * of this screen started from pick mode.
	 */
	private final int mRequestCodeForEdit = 0;
	private final int mRequestCodeForManager = 1;

	private ListView mListView;
	private AddressAdapter mAdapter;

	private List<AddressInfo> mListData = new ArrayList<AddressInfo>();

	private View mEmptyView;
	private TextView mTvTitle;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_addresslist );

		mOpt = getIntent().getIntExtra( "opt", 0 );
		initView();

		mAdapter = new AddressAdapter( this, mListData, mOpt );
		mListView.setAdapter( mAdapter );

		// In pick mode the caller's current address is handed to the adapter so it can be shown as
		// selected.
		if ( mOpt == 1 ) {
			AddressInfo address = (AddressInfo) getIntent().getSerializableExtra( "address" );
			mAdapter.setCheckdAddress( address );
		}

		loadListData();

	}

	private void initView() {
		findViewById( R.id.ivBack_common_title ).setOnClickListener( this );
		mTvTitle = (TextView) findViewById( R.id.tvTitle_common_title );
		FrameLayout flMore = (FrameLayout) findViewById( R.id.flMore_common_title );
		flMore.setOnClickListener( this );
		if ( mOpt == 1 ) {
			mTvTitle.setText( "选择地址" );
			TextView tvMore = (TextView) findViewById( R.id.tvMore_common_title );
			tvMore.setText( "管理" );
			tvMore.setVisibility( View.VISIBLE );
		} else {
			mTvTitle.setText( "管理地址" );
			// Manage mode replaces the text button with an inflated add icon in the same frame.
			flMore.removeAllViews();
			View moreView = getLayoutInflater().inflate( R.layout.title_bar_more_layout, null );
			ImageView ivMore = (ImageView) moreView.findViewById( R.id.ivMsg_title_bar_more_layout );
			flMore.addView( moreView );
			ivMore.setImageResource( R.drawable.title_bar_add_icon );
		}

		mListView = (ListView) findViewById( R.id.listview_activity_addresslist );
		mListView.setOnItemClickListener( this );

		mEmptyView = findViewById( R.id.list_empty_view );

		( (TextView) findViewById( R.id.tvMsg_listview_empty_layout ) ).setText( "暂无收货地址" );

	}

	@Override
	public void onClick( View v ) {
		ViewClickDelayUtil.clickDelay( this, v );
		int ID = v.getId();
		if ( ID == R.id.ivBack_common_title ) {
			onBackPressed();
		} else if ( ID == R.id.flMore_common_title ) {
			if ( mOpt == 0 ) {
				Intent i = new Intent( this, EditAddressActivity.class );
				i.putExtra( "opt", 0 );
				startActivityForResult( i, mRequestCodeForEdit );
			} else {
				// No "opt" extra is put, so the new instance starts in manage mode (0).
				Intent intent = new Intent( this, AddressListActivity.class );
				startActivityForResult( intent, mRequestCodeForManager );
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Pick mode always sets RESULT_OK on back, even when no row was tapped, so the caller
		// still gets an address back.
		if ( mOpt == 1 ) {
			boolean isDel = true;
			AddressInfo checkedAddress = (AddressInfo) getIntent().getSerializableExtra( "address" ); // 之前使用的地址

			AddressInfo defaultAddressInfo = null;

			for ( AddressInfo obj : mListData ) {
				// Matching by id swaps in the freshly loaded object, so changes made in manage
				// mode reach the caller.
				if ( checkedAddress != null && checkedAddress.id.equals( obj.id ) ) {
					checkedAddress = obj;
					isDel = false;
				}
				// If several rows are marked default, the last one in the list wins; if there is
				// none and the old address is gone, null is returned.
				if ( "1".equals( obj.isDefault ) ) {
					defaultAddressInfo = obj;
				}
			}

			Intent intent = new Intent();
			if ( isDel )
				intent.putExtra( "data", defaultAddressInfo );
			else
				intent.putExtra( "data", checkedAddress );
			setResult( RESULT_OK, intent );
		}

		finish();
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		AddressInfo addressInfo = mListData.get( position );
		if ( mOpt == 0 ) {
			Intent intent = new Intent( this, EditAddressActivity.class );
			intent.putExtra( "opt", 1 );
			intent.putExtra( "data", addressInfo );
			// Deleting is offered only while more than one address exists, so the last address
			// cannot be removed from here.
			intent.putExtra( "canDel", ( mListData.size() > 1 ) );
			startActivityForResult( intent, mRequestCodeForEdit );
		} else {
			Intent intent = new Intent();
			intent.putExtra( "data", addressInfo );
			setResult( RESULT_OK, intent );
			finish();
		}

	}

	private void loadListData() {
		HttpRequest httpRequest = new HttpRequest( this );
		httpRequest.addBodyParam( "userId", "" + Global.currentLoginUser().id );
		showProgressDialog( getString( R.string.loading ) );
		httpRequest.exec( "user/deliveryaddress/query", new HttpRequest.OnCallbackListener() {

			@Override
			public void onCallback( String result, int errorCode, String errorMsg ) {
				dismissProgressDialog();
				if ( doDefaultCallback( result, errorCode, errorMsg ) ) {
					AddressListParser parser = new AddressListParser( result );
					errorCode = doDefaultParser( parser );
					// 0 = failed, 2 = parsed successfully with data
					if ( errorCode != 0 ) {
						mListData.clear();

						if ( errorCode == 2 )
							mListData.addAll( parser.data.body );

						mAdapter.notifyDataSetChanged();
						if ( mListData.isEmpty() ) {
							mListView.setVisibility( View.GONE );
							mEmptyView.setVisibility( View.VISIBLE );
						} else {
							mListView.setVisibility( View.VISIBLE );
							mEmptyView.setVisibility( View.GONE );
						}

					}
				}
			}
		} );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if ( requestCode == mRequestCodeForEdit ) {
			if ( resultCode == RESULT_OK ) {
				// Passes the change up the chain: when this manage screen was opened from pick
				// mode, the pick screen gets RESULT_OK and reloads as well.
				setResult( RESULT_OK );
				loadListData();
			}
		} else if ( requestCode == mRequestCodeForManager ) {
			if ( resultCode == RESULT_OK ) {
				loadListData();
			}
		}

	}
}
