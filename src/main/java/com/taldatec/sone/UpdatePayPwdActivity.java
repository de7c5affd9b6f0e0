/*
 * Lets the signed-in user set or reset a payment password together with a security question and
 * answer. The "payStatus" extra read in onCreate chooses the mode: 1 means reset, which changes
 * the title, the endpoint and the success message, and any other value means set. The question
 * view's tag carries the chosen question index from the picker dialog to submit. submit checks the
 * form, posts the MD5 of the password and, on success, marks the cached login user as having a
 * payment password, saves that user and returns RESULT_OK.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.SingChoiceDialog;

/**<br>功能简述:设置支付密码和重置支付密码
 */
public class UpdatePayPwdActivity extends BaseActivity implements View.OnClickListener
{
    private final String TAG = "UpdatePayPwdActivity";
    
    //标记是设置支付密码还是重置支付密码
    private int mPayStatus;
    
    private TextView mTvQuestion;
    private EditText mEtAnswer;
    private EditText mEtPayPwd1;
    private EditText mEtPayPwd2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_update_paypwd);
            // A missing extra gives 0, so the screen opens in set mode unless the caller passes 1.
            mPayStatus = getIntent().getIntExtra("payStatus",0);
            
            initView();
    }

    private void initView()
    {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        
        //根据支付状态显示不同的标题
        if(mPayStatus == 1){
            ((TextView)findViewById(R.id.tvTitle_common_title)).setText("重置支付密码");
        }else{
            ((TextView)findViewById(R.id.tvTitle_common_title)).setText("设置支付密码");
        }
        
        //初始化数据
        mTvQuestion = (TextView) findViewById(R.id.tvQuestion_activity_update_paypwd);
        mTvQuestion.setOnClickListener(this);
        // The tag starts as the string "-1" so parseInt in onClick gets a number before any
        // question is chosen; that value goes to SingChoiceDialog as the checked index.
        mTvQuestion.setTag("-1");
        
        mEtAnswer = (EditText) findViewById(R.id.etAnswer_activity_update_paypwd);
        mEtPayPwd1 = (EditText) findViewById(R.id.etPayPwd1_activity_update_paypwd);
        mEtPayPwd2 = (EditText) findViewById(R.id.etPayPwd2_activity_update_paypwd);
        
        findViewById(R.id.btnSubmit_activity_update_paypwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
       ViewClickDelayUtil.clickDelay(this, v);
        
        if(v.getId() == R.id.ivBack_common_title){
            finish(); 
            
        }
        else if(v.getId() == R.id.tvQuestion_activity_update_paypwd){
            // 选择密保问题
            final String[] items = new String[] { "你父亲的名字", "你母亲的名字"};
            
            // The tag is the String "-1" at first and an Integer after a choice, and toString
            // makes parseInt work for both.
            int checkid = Integer.parseInt(mTvQuestion.getTag().toString());
            
            SingChoiceDialog dialog = new SingChoiceDialog(this);
            dialog.setTitle("设置问题");
            dialog.setItems(checkid, items);
            dialog.setOnItemClickListener(new SingChoiceDialog.OnItemClickListener(){
                @Override
                public void onItemClick(SingChoiceDialog dialog, View v, int position)
                {
                    mTvQuestion.setText(items[position]);
                    // Stores the index, 0 or 1, which submit later sends as questionType.
                    mTvQuestion.setTag(position);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else if(v.getId() == R.id.btnSubmit_activity_update_paypwd){
            submit();
        }
    }
    
    /**
     * <br>功能简述:提交数据
     */
    private void submit()
    {
        //校验数据
        String question = mTvQuestion.getText().toString();
        if(TextUtils.isEmpty(question)){
            SToast.makeText(this, "请设置问题", SToast.LENGTH_SHORT).show();
            mTvQuestion.requestFocus();
            return;
        }
        String answer = mEtAnswer.getText().toString().trim();
        if(TextUtils.isEmpty(answer)){
            SToast.makeText(this, "请输入答案", SToast.LENGTH_SHORT).show();
            mEtAnswer.requestFocus();
            return;
        }
        String payPwd1 = mEtPayPwd1.getText().toString().trim();
        // Rejects an empty entry or one shorter than six characters; for example "12345" stops
        // here, while "123456" passes.
        if(TextUtils.isEmpty(payPwd1)||payPwd1.length()<6){
            SToast.makeText(this, "请设置6位数字支付密码", SToast.LENGTH_SHORT).show();
            mEtPayPwd1.requestFocus();
            return;
        }
        String payPwd2 = mEtPayPwd2.getText().toString().trim();
        if(TextUtils.isEmpty(payPwd2)){
            SToast.makeText(this, "请再次设置6位数字支付密码", SToast.LENGTH_SHORT).show();
            mEtPayPwd2.requestFocus();
            return;
        }
        if(!payPwd1.equals(payPwd2)){
            SToast.makeText(this, "两次密码输入不一致，请重新输入", SToast.LENGTH_SHORT).show();
            // Selects the whole second entry so the user can type straight over it.
            mEtPayPwd2.setSelection(0, mEtPayPwd2.length());
            mEtPayPwd2.requestFocus();
            return;
        }
        
        //提交数据
        String method = "user/setpay";
        // Mode 1 only switches the endpoint; the body parameters are the same in both modes.
        if(mPayStatus == 1){
            method = "user/resetpay";
        }
        
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("userId", Global.currentLoginUser().id+"");
        // Sends the question index from the tag, not the displayed question text.
        httpRequest.addBodyParam("questionType", mTvQuestion.getTag().toString());
        httpRequest.addBodyParam("answer", answer);
        //payPassword
        httpRequest.addBodyParam("payPassword", MD5Utils.getMD5(payPwd1));
        httpRequest.exec(method, new HttpRequest.OnCallbackListener(){

            @Override
            public void onCallback(String data, int status, String error)
            {
                // doDefaultCallback gates on the transport result, then doDefaultParser yields a
                // code, and any non-zero code is handled as success here.
                if(doDefaultCallback(data, status, error)){
                    SimpleParser parser = new SimpleParser(data);
                    int code = doDefaultParser(parser);
                    if(code != 0){
                        if(mPayStatus == 1){
                            SToast.makeText(UpdatePayPwdActivity.this, "重置密码成功", SToast.LENGTH_SHORT).show();
                        }else{
                            SToast.makeText(UpdatePayPwdActivity.this, "设置密码成功", SToast.LENGTH_SHORT).show();
                        }
                        
                        //重新设置当前登录用户信息
                        Global.currentLoginUser().payStatus = 1;
                        
                        // Persists the updated user so payStatus 1 is kept in storage, before
                        // RESULT_OK tells the caller the password now exists.
                        new SerializableDataUtil<>().serializableObj(Global.currentLoginUser(), SharedPreferencesUtil.Key.Current_Login_user);
                        
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                
            }});
    }
}
