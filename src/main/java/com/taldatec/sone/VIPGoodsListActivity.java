/*
 * Lists VIP goods in a paged pull-to-refresh list and lets the user open a product or add it to
 * the cart. The adapter shares mListData with the activity, so loadData changes that list in place
 * and then calls notifyDataSetChanged. Refresh clears and reloads from page 0, load-more asks for
 * the next page derived from how many items are already held, and each reply turns load-more on or
 * off by comparing that count with the server total. Adding to the cart runs through a quantity
 * dialog, NetworkCartOperation and a flying-image animation, and the title bar's cart icon shows a
 * flag when the cart is known to hold items.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.adapter.VIPGoodsListAdapter;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.common.NetworkCartOperation;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.VipListParser;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.view.AddToCartAnim;
import com.taldatec.sone.view.BuyCountDialog;
import com.taldatec.sone.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:VIP商品列表界面
 */
public class VIPGoodsListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,VIPGoodsListAdapter.OnItemClickListener
{
    private final String TAG = "VIPGoodsListActivity";
    
    private ImageView mIvMoreFlag;
    private VIPGoodsListAdapter mAdapter;
    private XListView mListView;
    private View mEmptyView;
    
    /**
     * The adapter holds this same list instance, so it is cleared and filled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<GoodsInfo> mListData = new ArrayList<GoodsInfo>();//数据源
    /**
     * Used both as the request's page size and to compute the next page number.
     */
    private final int mPageSize = 20;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_goodslist);
        
        initView();
        
        mAdapter = new VIPGoodsListAdapter(this, mListData);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        
        loadData(true);       
    }
    
    @Override
    protected void onResume()
    {
        // After the super call the cart flag is refreshed on every return to this screen, but only
        // for users whose prices are visible; otherwise the flag keeps its previous state.
        super.onResume();
        
        // 刷新购物车数量标记
        if(Global.currentLoginUser().priceVisible())
            loadCartCount();
    }
    
    private void initView()
    {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("VIP专享优惠");
        
        FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
        // Clears the title bar's right-hand area before inserting the cart icon layout.
        flMore.removeAllViews();
        View moreView = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
        ((ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout)).setImageResource(R.drawable.title_bar_cart);
        
        // Flag inside the cart icon, set by loadCartCount and shown after a successful add.
        mIvMoreFlag = (ImageView) moreView.findViewById(R.id.ivMsgFlag_title_bar_more_layout);
        
        flMore.addView(moreView);
        // Clicks anywhere in the frame open the cart.
        flMore.setOnClickListener(this);
        
        mListView = (XListView) findViewById(R.id.listview_activity_vip_goodslist);
        mListView.setXListViewListener(this);
        
        mEmptyView = findViewById(R.id.list_empty_view);
        ((TextView) findViewById(R.id.tvMsg_listview_empty_layout)).setText("暂无数据");
    }

    @Override
    public void onClick(View v)
    {   
        if(v.getId()==R.id.ivBack_common_title){
            finish();
        }else if(v.getId()==R.id.flMore_common_title){
            Intent intent = new Intent(this,Cart31Activity.class);
            startActivity(intent);
        }                              
    }
    
    @Override
    public void onItemClick(int type, final int position)
    {   
        // Type 0 opens the product details; any other type opens the quantity dialog.
        GoodsInfo gInfo = mListData.get(position);
        if(type==0){
            Intent intent = new Intent(this,GoodsDetailActivity.class);
            intent.putExtra("goodsId", gInfo.id);
            intent.putExtra("goodsBoughtType", 1);
            startActivity(intent);
        }else{
            //弹出购物车选择数量dialog
            BuyCountDialog dialog = new BuyCountDialog(this);
            // The position rides on the dialog's tag and is parsed back in onConfirm.
            dialog.setTag(position);
            dialog.setOnConfirmListener(new BuyCountDialog.OnConfirmListener(){
                @Override
                public void onConfirm(BuyCountDialog dialog, int count)
                {   
                    final int index = Integer.parseInt(dialog.getTag().toString());
                    GoodsInfo goods = mListData.get(index);
                    // Builds a one-item cart request with the chosen count and the goods' activity
                    // and rule ids.
                    AddCarParamInfo goodsParam = new AddCarParamInfo(goods.id, count, 1,goods.activityId,goods.ruleId);
                    List<AddCarParamInfo> param = new ArrayList<AddCarParamInfo>();
                    param.add(goodsParam);
                    
                    showProgressDialog(getString(R.string.loading));
                    NetworkCartOperation.add(VIPGoodsListActivity.this, 0,param, new NetworkCartOperation.OnResultListener() {
                        @Override
                        public void onAdd(boolean success) {
                            dismissProgressDialog();
                            
                            // On failure only the progress dialog closes; no message is shown
                            // here.
                            if (success) {
                                SToast.makeText(VIPGoodsListActivity.this, "已加入购物车",Toast.LENGTH_SHORT).show();
                                mIvMoreFlag.setVisibility(View.VISIBLE);
                                
                                addToCartAnim(index);
                            }
                        }
                    });
                }
                
                private void addToCartAnim(int position){
                    
                    // The back icon's minimum height is used as the title bar height in the layout
                    // math below.
                    int titleBarHeight = getResources().getDrawable(R.drawable.back_icon).getMinimumHeight();
                    int contentHeight = mListView.getHeight();
                    int contentWidth = mListView.getWidth();
                    
                    int imgWidth = contentWidth/2;
                    // Width to height is 9 to 11; with a 1080x1600 list and a 96 title height,
                    // imgWidth is 540, imgHeight 660, x is 270 and y is (1600+96-660)/2 = 518, so
                    // the image starts centred over the list.
                    int imgHeight = (int) ((double)imgWidth/9*11);
                    int x = (contentWidth-imgWidth)/2;
                    int y = (contentHeight+titleBarHeight - imgHeight)/2;
                    
                    AddToCartAnim anim = new AddToCartAnim(VIPGoodsListActivity.this);
                    anim.setLocation(x, y, imgWidth, imgHeight);
                    // With the same numbers the image moves 540-48 = 492 right and 800 up, toward
                    // the upper right of the screen.
                    anim.setToDelta(contentWidth/2-titleBarHeight/2, -contentHeight/2);
                    anim.setImagePath(mListData.get(position).smallPath);
                    anim.show();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onRefresh(XListView v)
    {
        loadData(true);
    }

    @Override
    public void onLoadMore(XListView v)
    {
        loadData(false);
    }
    
    /**
     * <br>功能简述: 获取购物车数量信息，更新标记
     */
    private void loadCartCount(){
        NetworkCartOperation.getCount(this, new NetworkCartOperation.OnResultListener(){
            @Override
            public void onGetCount(boolean success, int count)
            {
                if(count>0){//购物车有数据
                    mIvMoreFlag.setVisibility(View.VISIBLE);
                }else{
                    mIvMoreFlag.setVisibility(View.GONE);
                }
            }
        });
    }

    /***
     * <br>功能简述: 加载数据源
     */
    private void loadData(final boolean isRefresh)
    {
        HttpRequest httpRequest = new HttpRequest(this);
        // Refresh asks for page 0; otherwise the page is the item count divided by the page size,
        // so with 40 items held load-more asks for page 2 of 20.
        httpRequest.setPageParam(isRefresh ? 0 : mListData.size() / mPageSize, mPageSize);
        
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("vip/querylist", new HttpRequest.OnCallbackListener()
        {   
            @Override
            public void onCallback(String data, int status, String error)
            {   
                dismissProgressDialog();
                
                // Both loading indicators stop, whichever action started the request.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                
                if (doDefaultCallback(data, status, error))
                {
                    VipListParser parser = new VipListParser(data);
                    
                    int code = doDefaultParser(parser);
                    
                    // Code 0 leaves the list untouched; any other code is handled as a reply, and
                    // on refresh the old items are cleared even when no body follows.
                    if (code != 0)
                    {
                        if(isRefresh){
                            mListData.clear();
                        }  
                        
                        // Only code 2 carries items to append.
                        if(code == 2){
                            mListData.addAll(parser.data.body);
                        }
                        mAdapter.notifyDataSetChanged();

                        // With 40 items held and a total of 53, load-more stays on; at 53, or with
                        // no page block, it turns off.
                        if (parser.data.page != null && mListData.size() < parser.data.page.total)
                        {
                            mListView.setLoadMoreEnable(true);
                        }
                        else{
                            mListView.setLoadMoreEnable(false);
                        }
                        
                    }
                }
                
                // Runs after every reply, failures included, so the empty view always matches the
                // list as it now stands.
                showEmptyView();
            }
        });
    }
    
    /**
     * <br>功能简述: 显示数据为空状态UI
     */
    private void showEmptyView()
    {  
        if (mListData.isEmpty()){
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else{
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
