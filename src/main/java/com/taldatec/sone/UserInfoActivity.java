/*
 * Shows the signed-in user's phone, verification state and one delivery address, and opens the
 * address list or the verification screen. onCreate fills the views from the cached login user and
 * requests the address list. onResume refreshes the user from the server and redraws the phone and
 * verification text when that succeeds. When the address list screen returns RESULT_OK the
 * addresses are requested again, so the shown address follows changes made there.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.AddressListParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AddressInfo;
import com.taldatec.sone.util.ViewClickDelayUtil;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener
{

    private final String TAG = "UserInfoActivity";
    /**
     * Matched in onActivityResult to recognise the result coming back from AddressListActivity.
     */
    private final int mRequestCodeForAddresss = 3001;
    
    private TextView mTvReceiveName;
    private TextView mTvReceivePhone;
    private TextView mTvReceiveAddress;
    
    private TextView mTvPhone;
    private TextView mTvAuthent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_userinfo);
            initView();
            loadListData();
            
            // Draws from the cached user at once; onResume redraws after the server refresh
            // completes.
            initInfo();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        refreshUserInfo(new BaseActivity.OnRefreshListener(){

            @Override
            public void onRefresh(boolean isSuccess)
            {   
                if(isSuccess){
                    initInfo();
                }
            }});
        
    }
    
    private void initInfo(){
        mTvPhone.setText(Global.currentLoginUser().phone);
        
        // Counts as verified only when the ID card, licence and store statuses are all "2"; any
        // other value, including null, shows the prompt to verify.
        if("2".equals(Global.currentLoginUser().idcardStatus) 
                && "2".equals(Global.currentLoginUser().licenceStatus) 
                && "2".equals(Global.currentLoginUser().storeStatus)){
            
            mTvAuthent.setText("已认证");
        }else{
            mTvAuthent.setText("立即认证");
        }
    }
    
    
    
    private void initView()
    {   
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("个人信息");
        
        findViewById(R.id.llAddress_activity_userinfo).setOnClickListener(this);
        mTvReceiveName = (TextView) findViewById(R.id.tvReceiveName_activity_userinfo);
        mTvReceivePhone = (TextView) findViewById(R.id.tvReceivePhone_activity_userinfo);
        mTvReceiveAddress = (TextView) findViewById(R.id.tvReceiveAddress_activity_userinfo);
        
        mTvPhone = (TextView) findViewById(R.id.tvPhone_activity_userinfo);
        mTvAuthent = (TextView) findViewById(R.id.tvAuthent_activity_userinfo);
        findViewById(R.id.llAuthent_activity_userinfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        ViewClickDelayUtil.clickDelay(this, v);
        
        if(v.getId() == R.id.ivBack_common_title){
            finish(); 
        }
        else if(v.getId() == R.id.llAddress_activity_userinfo){
            Intent intent = new Intent(this , AddressListActivity.class);
            startActivityForResult(intent, mRequestCodeForAddresss);
        } 
        else if(v.getId() == R.id.llAuthent_activity_userinfo){
            Intent intent = new Intent(this , RegistActivity3.class);
            intent.putExtra("opt", 1);
            startActivity(intent);
        }
    }
    
    //加载收货地址，显示默认地址
    private void loadListData(){
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("userId", Global.currentLoginUser().id+"");
        // The dialog is dismissed first thing in the callback, so it closes on failure as well as
        // on success.
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("user/deliveryaddress/query", new HttpRequest.OnCallbackListener(){

            @Override
            public void onCallback(String data, int status, String error)
            {
                dismissProgressDialog();
                
                if(doDefaultCallback(data, status, error)){
                    AddressListParser parser = new AddressListParser(data);
                    int code = doDefaultParser(parser);
                    // Code 2 with a non-empty body means addresses exist: the one marked isDefault
                    // "1" is chosen, otherwise the first; with three addresses where only the
                    // second is "1", the second is shown.
                    if(code == 2 && !parser.data.body.isEmpty()){
                        AddressInfo addrInfo = null;
                        for(AddressInfo ai : parser.data.body){
                            if("1".equals(ai.isDefault)){
                                addrInfo = ai;
                                break;
                            }
                        }
                        if(addrInfo == null){
                            addrInfo = parser.data.body.get(0);
                        } 
                        
                        mTvReceiveName.setText(addrInfo.receiver);
                        mTvReceivePhone.setText(addrInfo.phone);
                        // The four parts are joined with no separator between them.
                        mTvReceiveAddress.setText(addrInfo.province + addrInfo.city+addrInfo.county+addrInfo.address);
                    } else if(code != 0){//地址已全部删除
                        mTvReceiveName.setText("");
                        mTvReceivePhone.setText("");
                        mTvReceiveAddress.setText("");
                    }
                }
            }});
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled result or one for another request code keeps the address currently shown.
        if(requestCode == mRequestCodeForAddresss && resultCode == RESULT_OK){
            loadListData();
        }
    }
}
