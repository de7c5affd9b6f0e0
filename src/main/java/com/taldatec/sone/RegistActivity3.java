/*
 * Runs the third registration step, and the later re-upload of rejected pictures, for three
 * pictures: ID card, business licence and store photo. The opt intent extra picks the mode. With
 * 0, the earlier steps' intent extras and the three uploaded paths go to user/register. With 1,
 * the current user's pictures and audit states are loaded, and only re-set paths go to user/audit.
 * Tapping a slot's add view records the slot in mSetImg and opens the picker inherited from
 * EditPictureActivity; onPictureBack then uploads the file in the background and stores the
 * returned server path as the tag of that slot's delete view, where the commit handler looks for
 * it.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.MultHttpHelper;
import com.taldatec.sone.http.RegistParser;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.http.UploadFileParser;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.UploadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册流程页3：
 * 上传身份证、营业执照、门店照片并提交审核
 * 注册成功后跳转邀请码页
 */
public class RegistActivity3 extends EditPictureActivity implements View.OnClickListener{
    /*************************************************************
     * 传参定义
     *************************************************************/
    public static final class ExtraKeyName {
        //注册时传进来的信息
        public static final String Phone = "phone"; // 手机号码
        /**
         * Read raw by submitRegist, which sends only its MD5 hash, and passed on unhashed to
         * InviteCodeActivity.
         */
        public static final String Pwd = "pwd";    //密码
        public static final String Company = "companyName";//公司名称
        public static final String LinkMan = "linkMan";// 联系人
        /**
         * The only key here that submitRegist reads through this class; the other extras are read
         * with string literals of the same values, so changing a value here means changing those
         * literals too.
         */
        public static final String IDcard = "idCard"; //身份证号码
        public static final String AreaCode = "areaCode"; // 城市编码
        public static final String Street = "street"; // 街道
    }

    /*************************************************************
     * 成员定义
     *************************************************************/
    private final String TAG="RegistActivity3";
    /**
     * Created anew in each upload's onPreExecute and dismissed in onPostExecute, so it always
     * references the most recent upload's dialog.
     */
    private UploadingDialog mUploadingDialog;
    /**
     * Read from the opt extra with default 0; any other nonzero value still loads pictures in
     * initView, which tests mOpt != 0, but then the commit handler matches neither branch and does
     * nothing.
     */
    private int mOpt; // mOpt 0注册,1更新图片
    /**
     * Slot picked by the last add or delete tap: 1 ID card, 2 licence, 3 store. uploadImg reads it
     * twice, in the background thread to choose the pathName and after the upload to choose which
     * views to update.
     */
    private int mSetImg;
    /**
     * 三张图片按钮:加载，图片，状态
     */
    private ImageView mIvIDCardAdd; // 加号,点击设置图片
    private ImageView mIvIDCardShow; // 图片显示
    private ImageView mIvIDCardState; // 审核状态
    private TextView mTvIDCardFail; // 审核失败原因
    /**
     * Its tag holds this slot's uploaded server path; null means no picture set, which is exactly
     * what the commit handler checks.
     */
    private ImageView mIvIDCardDel;
    private ImageView mIvLicenseAdd; // 加号,点击设置图片
    private ImageView mIvLicenseShow; // 图片显示
    private ImageView mIvLicenseState; // 审核状态
    private TextView mTvLicenseFail; // 审核失败原因
    /**
     * Same tag rule as the ID card delete view: the uploaded licence path, or null when none is
     * set.
     */
    private ImageView mIvLicenseDel;
    private ImageView mIvStoreAdd; // 加号,点击设置图片
    private ImageView mIvStoreShow; // 图片显示
    private ImageView mIvStoreState; // 审核状态
    private TextView mTvStoreFail; // 审核失败原因
    /**
     * Same tag rule for the store photo: the uploaded path, or null when none is set.
     */
    private ImageView mIvStoreDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist3);
        mOpt= getIntent().getIntExtra("opt",0); // 0注册,1更新图片
        // initView reads mOpt for the title and mode, so the extra has to be read before it.
        initView();
        if(mOpt==1&&this.getIntent().hasExtra("id")){ // 更新图片-有未读,直接设置为已读
            int id = this.getIntent().getIntExtra("id", 0);
            setMessageReaded(id);
        }
    }



    /**
     * 初始界面
     */
    private void initView(){
        //标题
        this.findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.tvTitle_common_title)).setText(mOpt==1?"真实信息认证":"注册");

        //提示内容
        this.findViewById(R.id.tvNotice_activity_regist3).setOnClickListener(this);
        // Each slot's add and delete views share this activity as click listener; the show, state
        // and failure views get none.
        mIvIDCardAdd = (ImageView) this.findViewById(R.id.ivIDCardAdd_activity_regist3);
        mIvIDCardShow = (ImageView) this.findViewById(R.id.ivIDCardShow_activity_regist3);
        mIvIDCardState = (ImageView) this.findViewById(R.id.ivIDCardState_activity_regist3);
        mTvIDCardFail = (TextView) this.findViewById(R.id.tvIDCardFail_activity_regist3);
        mIvIDCardDel = (ImageView) this.findViewById(R.id.ivIDCardDel_activity_regist3);
        mIvIDCardAdd.setOnClickListener(this);
        mIvIDCardDel.setOnClickListener(this);
        mIvLicenseAdd = (ImageView) this.findViewById(R.id.ivLicenseAdd_activity_regist3);
        mIvLicenseShow = (ImageView) this.findViewById(R.id.ivLicenseShow_activity_regist3);
        mIvLicenseState = (ImageView) this.findViewById(R.id.ivLicenseState_activity_regist3);
        mTvLicenseFail = (TextView) this.findViewById(R.id.tvLicenseFail_activity_regist3);
        mIvLicenseDel = (ImageView) this.findViewById(R.id.ivLicenseDel_activity_regist3);
        mIvLicenseAdd.setOnClickListener(this);
        mIvLicenseDel.setOnClickListener(this);
        mIvStoreAdd = (ImageView) this.findViewById(R.id.ivStoreAdd_activity_regist3);
        mIvStoreShow = (ImageView) this.findViewById(R.id.ivStoreShow_activity_regist3);
        mIvStoreState = (ImageView) this.findViewById(R.id.ivStoreState_activity_regist3);
        mTvStoreFail = (TextView) this.findViewById(R.id.tvStoreFail_activity_regist3);
        mIvStoreDel = (ImageView) this.findViewById(R.id.ivStoreDel_activity_regist3);
        mIvStoreAdd.setOnClickListener(this);
        mIvStoreDel.setOnClickListener(this);
        // State, failure and delete views of every slot start hidden; in register mode only the
        // add views remain visible, while update mode hides those too until the user's audit state
        // arrives.
        mIvIDCardState.setVisibility(View.INVISIBLE);
        mTvIDCardFail.setVisibility(View.INVISIBLE);
        mIvIDCardDel.setVisibility(View.INVISIBLE);
        mIvLicenseState.setVisibility(View.INVISIBLE);
        mTvLicenseFail.setVisibility(View.INVISIBLE);
        mIvLicenseDel.setVisibility(View.INVISIBLE);
        mIvStoreState.setVisibility(View.INVISIBLE);
        mTvStoreFail.setVisibility(View.INVISIBLE);
        mIvStoreDel.setVisibility(View.INVISIBLE);
        //加载图片
        if(mOpt!=0){ // 更新图片
            mIvIDCardAdd.setVisibility(View.INVISIBLE);
            mIvLicenseAdd.setVisibility(View.INVISIBLE);
            mIvStoreAdd.setVisibility(View.INVISIBLE);
            this.findViewById(R.id.llProtocolArea_activity_regist3).setVisibility(View.GONE); // 没有注册协议
            // If the listener receives false, nothing is drawn, and every slot stays blank with
            // its add view hidden.
            this.refreshUserInfo(new OnRefreshListener() {
                @Override
                public void onRefresh(boolean result) {
                    if (result) {
                        // Each slot is drawn from the refreshed Global.currentLoginUser(). For
                        // status "3", showImg exposes the add and delete views, but the delete tag
                        // stays null, so commit still demands a new upload for that slot.
                        showImg(mIvIDCardAdd, mIvIDCardShow, mIvIDCardState, mTvIDCardFail,
                                mIvIDCardDel, Global.currentLoginUser().idcardPath, Global.currentLoginUser().idcardStatus,
                                Global.currentLoginUser().idcardReason);
                        showImg(mIvLicenseAdd, mIvLicenseShow, mIvLicenseState, mTvLicenseFail,
                                mIvLicenseDel, Global.currentLoginUser().licencePath, Global.currentLoginUser().licenceStatus,
                                Global.currentLoginUser().licenceReason);
                        showImg(mIvStoreAdd, mIvStoreShow, mIvStoreState, mTvStoreFail,
                                mIvStoreDel, Global.currentLoginUser().storePath, Global.currentLoginUser().storeStatus,
                                Global.currentLoginUser().storeReason);
                        //没有审核失败的图片,不能再提交
                        if(!"3".equals(Global.currentLoginUser().idcardStatus)&&!"3".equals(Global.currentLoginUser().licenceStatus)
                                &&!"3".equals(Global.currentLoginUser().storeStatus)){
                            // Example: statuses "2", "0", "2" hide the button, while any single
                            // "3" keeps it.
                            findViewById(R.id.btnCommit_activity_regist3).setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        // Attached in both modes; in update mode the refresh callback may later hide the button.
        this.findViewById(R.id.btnCommit_activity_regist3).setOnClickListener(this);
    }

    /**==========================================================================================
     * 事件处理
     ===========================================================================================*/

    @Override
    public void onClick(View v) {
        //延迟处理
        ViewClickDelayUtil.clickDelay(this,v);
        // Every tap first passes through ViewClickDelayUtil.clickDelay, and the branches then
        // match on view id.
        if (v.getId() == R.id.ivBack_common_title) { // 返回
            finish();
        } else if (v.getId() == R.id.tvNotice_activity_regist3) { // 授信说明
            Intent it = new Intent(this, Html5Activity.class);
            it.putExtra("title", "授信说明");
            // Opens a local asset page in Html5Activity through its title and url extras.
            it.putExtra("url", "file:///android_asset/credit.html");
            startActivity(it);
        } else if (v.getId() == R.id.ivIDCardAdd_activity_regist3) { // 选择身份证
            // mSetImg has to be set before the picker opens, since the upload that follows the
            // returned picture targets whichever slot it names.
            this.mSetImg=1;
            showDefaultHeadFromDialog("身份证");
        } else if (v.getId() == R.id.ivIDCardDel_activity_regist3) { //身份证删除
            // Deleting only resets the views and clears the tag locally; nothing reaches the
            // server until commit.
            this.mSetImg=1;
            delImage(mIvIDCardAdd, mIvIDCardShow, mIvIDCardState, mTvIDCardFail, mIvIDCardDel);
        } else if (v.getId() == R.id.ivLicenseAdd_activity_regist3) { // 选择营业执照
            this.mSetImg=2;
            showDefaultHeadFromDialog("营业执照");
        } else if (v.getId() == R.id.ivLicenseDel_activity_regist3) { // 营业执照删除
            this.mSetImg=2;
            delImage(mIvLicenseAdd, mIvLicenseShow, mIvLicenseState, mTvLicenseFail, mIvLicenseDel);
        } else if (v.getId() == R.id.ivStoreAdd_activity_regist3) { // 门店照片
            this.mSetImg=3;
            showDefaultHeadFromDialog("门店照片");
        } else if (v.getId() == R.id.ivStoreDel_activity_regist3) { //门店照片删除
            this.mSetImg=3;
            delImage(mIvStoreAdd, mIvStoreShow, mIvStoreState, mTvStoreFail, mIvStoreDel);
        } else if (v.getId() == R.id.btnCommit_activity_regist3) { // 提交
            // Slots are checked in ID card, licence, store order, so only the first missing
            // picture is reported; with only the licence set, the toast asks for the ID card.
            if(mOpt==0){ // 注册,三张图片都必须设置
                if(mIvIDCardDel.getTag()!=null){
                    String idcard = mIvIDCardDel.getTag().toString();
                    if(mIvLicenseDel.getTag()!=null){
                        String licence = mIvLicenseDel.getTag().toString();
                        if(mIvStoreDel.getTag()!=null){
                            String store = mIvStoreDel.getTag().toString();
                            submitRegist(idcard,store,licence);
                        }else{
                            SToast.makeText(this, "请设置门店照片", SToast.LENGTH_SHORT).show();
                        }
                    }else{
                        SToast.makeText(this, "请设营业执照照片", SToast.LENGTH_SHORT).show();
                    }
                }else{
                    SToast.makeText(this, "请设置身份证照片", SToast.LENGTH_SHORT).show();
                }
            }else if (mOpt == 1) {
                //状态是3,必须重新设置
                String idcard=null; //不传代表没修改
                // Only a slot with status "3" demands a new upload; any other slot leaves its
                // variable null.
                if("3".equals(Global.currentLoginUser().idcardStatus)){
                    if(mIvIDCardDel.getTag()!=null){
                        idcard = mIvIDCardDel.getTag().toString();
                    }else{
                        SToast.makeText(this, "请重新设置身份证照片", SToast.LENGTH_SHORT).show();
                        // Returning stops at the first rejected slot without a new upload, so no
                        // request is sent.
                        return;
                    }
                }
                String licence=null; //不传代表没修改
                if("3".equals(Global.currentLoginUser().licenceStatus)){
                    if(mIvLicenseDel.getTag()!=null){
                        licence = mIvLicenseDel.getTag().toString();
                    }else{
                        SToast.makeText(this, "请重新设营业执照照片", SToast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String store=null; //不传代表没修改
                if("3".equals(Global.currentLoginUser().storeStatus)){
                    if(mIvStoreDel.getTag()!=null){
                        store = mIvStoreDel.getTag().toString();
                    }else{
                        SToast.makeText(this, "请重新设置门店照片", SToast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Example: only the licence was rejected and re-uploaded, so idcard and store are
                // null and only licencePath carries a path.
                submitUpdate(idcard, store,licence);
            }
        }
    }

    /**
     * 更新图片
     * @param idcard 可不传
     * @param store 可不传
     * @param licence 可不传
     */
    private void submitUpdate(String idcard,String store,String licence){
        // 请求数据
        HttpRequest req = new HttpRequest(this);
        req.addBodyParam("idcardPath",idcard); // 身份证图片,可不传(没有修改)
        req.addBodyParam("storePath",store); // 门店照片,可不传(没有修改)
        req.addBodyParam("licencePath",licence);// 营业执照,可不传(没有修改)
        // The dialog stays up until the refresh below reports back, so each branch that does not
        // start a refresh falls through to the dismiss at the end.
        showProgressDialog(getString(R.string.loading));

        req.exec(
            "user/audit",
            new HttpRequest.OnCallbackListener() {
                @Override
                public void onCallback(String data, int code, String error) {
                    // doDefaultCallback and doDefaultParser are inherited. Here any nonzero parser
                    // result counts as accepted, and the page closes only when the user refresh
                    // that follows also reports true.
                    if(doDefaultCallback(data, code, error)){
                        SimpleParser parser = new SimpleParser(data);
                        int result = doDefaultParser(parser);
                        if(result!=0){
                            // 刷新用户信息后再dismiss
                            refreshUserInfo(new OnRefreshListener() {
                                @Override
                                public void onRefresh(boolean result) {
                                    dismissProgressDialog();
                                    if(result){ // 更新信息后关闭页面
                                        SToast.makeText(RegistActivity3.this, "操作成功", SToast.LENGTH_SHORT).show();
                                        RegistActivity3.this.finish();
                                    }
                                }
                            });
                            // Returning skips the dismiss below; the refresh listener dismisses
                            // instead.
                            return;
                        }
                    }
                    dismissProgressDialog();
                }
            });
    }

    /**
     * 提交申请-所有条件都满足,异步通知结果
     * @param idcard
     * @param store
     * @param licence
     */
    private void submitRegist(String idcard,String store,String licence){

        // 请求数据
        HttpRequest req = new HttpRequest(this);
        // Every field except the three picture paths comes from this activity's intent extras.
        req.addBodyParam("phone",this.getIntent().getStringExtra("phone"));
        req.addBodyParam("company",this.getIntent().getStringExtra("companyName"));
        req.addBodyParam("linkName",this.getIntent().getStringExtra("linkMan"));
        req.addBodyParam("idcardNo",this.getIntent().getStringExtra(ExtraKeyName.IDcard));
        req.addBodyParam("areaCode",this.getIntent().getStringExtra("areaCode"));
        req.addBodyParam("idcardPath",idcard);
        req.addBodyParam("storePath",store);
        req.addBodyParam("licencePath",licence);
        req.addBodyParam("address",this.getIntent().getStringExtra("street"));
        req.addBodyParam("password", MD5Utils.getMD5(this.getIntent().getStringExtra("pwd")));
        showProgressDialog("正在注册");

        req.exec(
            "user/register",
            new HttpRequest.OnCallbackListener() {
                @Override
                public void onCallback(String data, int code, String error) {
                    // Dismissed before any result handling, so the dialog closes on every outcome,
                    // including a failed callback.
                    dismissProgressDialog();
                    if(doDefaultCallback(data, code, error)){
                        RegistParser parser = new RegistParser(data);
                        // Result 2 counts as success and 1 as failure with a toast; any other
                        // value shows nothing here.
                        int result = doDefaultParser(parser);
                        if(result==2){
                            SToast.makeText(RegistActivity3.this, "注册成功", SToast.LENGTH_SHORT).show();
                            //到邀请码页
                            Intent it = new Intent(RegistActivity3.this, InviteCodeActivity.class);
                            // parser.data.body from RegistParser is handed on as the userId extra.
                            it.putExtra("userId",parser.data.body);
                            it.putExtra("phone",RegistActivity3.this.getIntent().getStringExtra("phone"));
                            it.putExtra("pwd",RegistActivity3.this.getIntent().getStringExtra("pwd"));
                            startActivity(it);
                            // Broadcast with no extras, after InviteCodeActivity is started and
                            // before this page finishes.
                            sendBroadcast(new Intent("regist_success"));
                            finish();
                        }else if(result==1){
                            SToast.makeText(RegistActivity3.this, "注册失败", SToast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    }

    /****************************************************************************************
     * 界面更新
     ***************************************************************************************/
    // 删除图片
    private void delImage(ImageView ivAdd,ImageView ivShow,ImageView ivState,
                          TextView tvFail,ImageView ivDel){
        // Returns a slot to its empty state: add view visible, every other view hidden, and the
        // delete tag cleared so commit sees no picture.
        ivAdd.setVisibility(View.VISIBLE);
        ivDel.setTag(null);
        ivShow.setVisibility(View.INVISIBLE);
        ivState.setVisibility(View.INVISIBLE);
        tvFail.setVisibility(View.INVISIBLE);
        ivDel.setVisibility(View.INVISIBLE);
    }

    //显示图片url地址-则显示
    private void showImg(ImageView ivAdd,ImageView ivShow,ImageView ivState,
                         TextView tvFail,ImageView ivDel,String url){
        // Used after a fresh upload: loads the picture through AQuery with a target width of 300
        // and hides the state, failure and delete views; the add view keeps its visibility, and
        // the caller shows the delete view afterwards.
        ImageOptions opt=new ImageOptions();
        opt.targetWidth=300;

        new AQuery(this).id(ivShow).image(url,opt);
        // The show view's tag also receives the path, apart from the delete view's tag that commit
        // reads.
        ivShow.setTag(url);
        ivShow.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.INVISIBLE);
        tvFail.setVisibility(View.INVISIBLE);
        ivDel.setVisibility(View.INVISIBLE);
    }

    // 显示且带删除和状态
    private void showImg(ImageView ivAdd,ImageView ivShow,ImageView ivState,TextView tvFail,ImageView ivDel,
                         String url,String audit,String reason){
        // The add view is hidden first and shown again only for a rejected picture.
        ivAdd.setVisibility(View.INVISIBLE);
        // With no url the show view is not touched, so it keeps whatever image and visibility it
        // already has.
        if(TextUtils.isEmpty(url)){ // 没有上传图片
            ivState.setVisibility(View.INVISIBLE);
            tvFail.setVisibility(View.INVISIBLE);
            ivDel.setVisibility(View.INVISIBLE);
        }else{
            ImageOptions opt=new ImageOptions();
            opt.targetWidth=300;
            new AQuery(this).id(ivShow).image(url,opt);
            // Status "3" shows the reason text, or a default when the reason is empty, and exposes
            // add and delete so the picture can be replaced.
            if("3".equals(audit)){ // 失败
                ivState.setVisibility(View.INVISIBLE);
                tvFail.setText(TextUtils.isEmpty(reason)?"审核不通过":reason);
                tvFail.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.VISIBLE);
                ivDel.setVisibility(View.VISIBLE);
            }else{ // 审核中或已通过
                tvFail.setVisibility(View.INVISIBLE);
                ivDel.setVisibility(View.INVISIBLE);
                ivState.setVisibility(View.VISIBLE);
                // Statuses "0" and "1" share the in-progress icon and "2" gets the passed icon;
                // any other value shows the state view with whatever image it already held.
                if("0".equals(audit)||"1".equals(audit)){
                    ivState.setImageResource(R.drawable.verify_voucher_state_ing);
                }else if("2".equals(audit)){
                    ivState.setImageResource(R.drawable.verify_voucher_state_ok);
                }
            }

        }
    }

    /**==========================================================================================
     * 取图片回调
     ===========================================================================================*/
    @Override
    public void onPictureBack(String localPath) { // 上传图片
        // An empty or null path uploads nothing and shows no toast.
        if(!TextUtils.isEmpty(localPath)){
            uploadImg(localPath);
        }
    }
    //上传图片
    private void uploadImg(final String localFile){
        // doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it,
        // so only those two touch views and the dialog.
        new AsyncTask<String, String, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mUploadingDialog = new UploadingDialog(RegistActivity3.this);
                mUploadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) { // 上传文件
                // Example: after tapping the licence add view, mSetImg is 2, so pathName is
                // "licence"; any value outside 1 to 3 leaves it empty.
                String type="";
                if(mSetImg==1){
                    type="idcard";
                }else if(mSetImg==2){
                    type="licence";
                }else if(mSetImg==3){
                    type="store";
                }

                MultHttpHelper http = new MultHttpHelper();
                Map<String, String> fileMap =new HashMap<String, String>();
                fileMap.put("file", localFile);
                Map<String, String> paramMap =new HashMap<String, String>();
                paramMap.put("pathName", type);
                // upload receives the local file under key file and pathName as a parameter; its
                // string return is what onPostExecute parses.
                String json = http.upload("http://upload-host.example:9080/upload",fileMap,paramMap);
                return  json;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Dismissed before parsing, so the dialog closes whatever the outcome.
                if(mUploadingDialog!=null&&mUploadingDialog.isShowing()){
                    mUploadingDialog.dismiss();
                }
                // An empty response, a parser result other than 2, or an exception while parsing
                // all end at the failure toast below.
                if(!TextUtils.isEmpty(result)){
                    try {
                        UploadFileParser parser = new UploadFileParser(result);
                        int code = doDefaultParser(parser);
                        if(code==2){ //上传成功
                            // This server path becomes the value commit later sends for the slot.
                            String upResult = parser.data.body.path;
                            LogHelper.d(TAG,"上传图片返回url="+upResult);
                            // The six-argument showImg hides the delete view, so it is made
                            // visible again right after, and its tag receives the path.
                            if(mSetImg==1){ // 修改录入框图片,并保存tag
                                showImg(mIvIDCardAdd,mIvIDCardShow,mIvIDCardState,mTvIDCardFail,mIvIDCardDel,upResult);
                                mIvIDCardDel.setVisibility(View.VISIBLE);
                                mIvIDCardDel.setTag(upResult);
                            }else if(mSetImg==2){
                                showImg(mIvLicenseAdd,mIvLicenseShow,mIvLicenseState,mTvLicenseFail,mIvLicenseDel,upResult);
                                mIvLicenseDel.setVisibility(View.VISIBLE);
                                mIvLicenseDel.setTag(upResult);
                            }else if(mSetImg==3) {
                                showImg(mIvStoreAdd,mIvStoreShow,mIvStoreState,mTvStoreFail,mIvStoreDel,upResult);
                                mIvStoreDel.setVisibility(View.VISIBLE);
                                mIvStoreDel.setTag(upResult);
                            }
                            SToast.makeText(RegistActivity3.this, "上传成功", SToast.LENGTH_SHORT).show();
                            // Returning skips the failure toast.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SToast.makeText(RegistActivity3.this, "上传失败", SToast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
