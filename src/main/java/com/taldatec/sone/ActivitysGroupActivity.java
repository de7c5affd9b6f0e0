/*
 * Shows a paged list of activities fetched from the "activity/queryactivitylist" endpoint and
 * opens a tapped entry's url in Html5Activity. onCreate builds the views, binds the adapter to
 * mListData and loads the first page only when the logged-in user's priceVisible() is true.
 * Otherwise it shows the empty view and turns off pull-to-refresh. Pull-to-refresh and load-more
 * both go through loadData, whose callback replaces or appends rows, decides whether more pages
 * remain and updates the empty view.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.adapter.ActivitysGroupAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.ActivitysGroupParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.ActivitysGroup;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 活动列表
 */
public class ActivitysGroupActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
    AdapterView.OnItemClickListener {
	private final String TAG = "ActivitysGroupActivity";

	private XListView mListView;
	private ActivitysGroupAdapter mAdapter;
	private List<ActivitysGroup> mListData = new ArrayList<ActivitysGroup>();
	/**
	 * Page size sent with each request, and also used to work out the next page index from how
	 * many rows are already loaded.
	 */
	private final int mPageSize = 20;// 分页请求的条数

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_activities_group );
		initView();
		mAdapter = new ActivitysGroupAdapter( this, mListData );
		mListView.setAdapter( mAdapter );

		// Without price visibility no request is made at all, so the list stays empty and cannot
		// be pulled to refresh.
		if ( Global.currentLoginUser().priceVisible() ) {
			loadData( true );
		} else {
			showEmptyView();
			mListView.setRefreshEnable( false );
		}
	}

	private void initView() {
		findViewById( R.id.ivBack_common_title ).setOnClickListener( this );
		( (TextView) findViewById( R.id.tvTitle_common_title ) ).setText( "活动" );
		mListView = (XListView) findViewById( R.id.listview_activity_activitys_group );
		mListView.setXListViewListener( this );
		mListView.setLoadMoreType( new SharedPreferencesUtil( this ).getLoadMore() );
		mListView.setOnItemClickListener( this );
		mListView.setAdapter( mAdapter );

		mEmptyView = findViewById( R.id.list_empty_view );
		( (ImageView) mEmptyView.findViewById( R.id.ivIcon_listview_empty_layout ) )
			.setImageResource( R.drawable.activities_list_empty_icon );
		( (TextView) mEmptyView.findViewById( R.id.tvMsg_listview_empty_layout ) ).setText( "敬请期待" );
		mEmptyView.setVisibility( View.GONE );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.ivBack_common_title :
			finish();
			break;

		default :
			break;
		}
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// The row id given by the list is used directly as the index into mListData, so ids have
		// to match positions in the backing list.
		ActivitysGroup activitysGroup = mListData.get( (int) id );
		Intent intentHtml5 = new Intent( this, Html5Activity.class );
		intentHtml5.putExtra( "url", activitysGroup.url );
		intentHtml5.putExtra( "title", activitysGroup.name );
		startActivity( intentHtml5 );
	}

	@Override
	public void onLoadMore( XListView view ) {
		loadData( false );
	}

	@Override
	public void onRefresh( XListView view ) {
		loadData( true );
	}

	public void loadData( boolean isRefreshData ) {
		HttpRequest request = new HttpRequest( this );
		// Refresh always asks for page 0, while load-more derives the page from the rows held; for
		// example, 40 rows with a page size of 20 gives page 2.
		int page = isRefreshData ? 0 : mListData.size() / mPageSize;
		request.setPageParam( page, mPageSize );
		showProgressDialog( getString( R.string.loading ) );
		request.exec( "activity/queryactivitylist", new HttpRequest.OnCallbackListener() {

			@Override
			public void onCallback( String result, int errorCode, String errorMsg ) {
				dismissProgressDialog();
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if ( doDefaultCallback( result, errorCode, errorMsg ) ) {
					ActivitysGroupParser parser = new ActivitysGroupParser( result );
					errorCode = doDefaultParser( parser );
					// 2 = parsed successfully with data
					if ( errorCode == 2 ) {
						// Only a refresh replaces the list; a load-more result is appended after
						// the rows already shown.
						if ( isRefreshData ) {
							mListData.clear();
						}

						mListData.addAll( parser.data.body );
						mAdapter.notifyDataSetChanged();

						// Load-more stays on while fewer rows are held than the server's reported
						// total, and is turned off when no page info comes back.
						if ( parser.data.page != null
							&& mListData.size() < parser.data.page.total ) {
							mListView.setLoadMoreEnable( true );
						} else {
							mListView.setLoadMoreEnable( false );
						}
					}
				}

				// Runs after every callback, including failed ones, so the empty view always
				// matches what mListData holds now.
				showEmptyView();
			}
		} );
	}

	private View mEmptyView;

	private void showEmptyView() {
		mEmptyView.setVisibility( mListData.isEmpty() ? View.VISIBLE : View.GONE );
	}
}
