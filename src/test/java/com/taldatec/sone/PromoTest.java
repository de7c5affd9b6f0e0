/*
 * Robolectric tests that drive the app's web page, share, advert, push, coupon, coin, invite and
 * promotion screens from login onward, using helpers inherited from AppTest. Each test navigates
 * by taps and follow(), then checks screen text, started intents and the JSON bodies the app sent.
 * The class-wide @Config swaps every WebView's shadow for PostingWebView, so posted page loads can
 * be read back. The private helpers read sent request bodies, pick a platform in the share dialog,
 * and call the WebChromeClient's onJsPrompt directly to see what a page's prompt() would get.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.model.CouponInfo;
import com.taldatec.sone.model.ShareItemInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 10: web pages and sharing, adverts, coupons, source coins, invite sharing, promotions (J14, J15, J40-J46). */
@Config(shadows = PromoTest.PostingWebView.class)
public class PromoTest extends AppTest {

    /** ShadowWebView records loadUrl only; this also records postUrl. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * URL of the latest postUrl call; stays null until a post happens, and each call
         * overwrites it.
         */
        String mPostedUrl;
        /**
         * Raw bytes exactly as passed to postUrl; the test decodes them as UTF-8 to compare with
         * the intent's postData string.
         */
        byte[] mPostData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            mPostedUrl = url;
            mPostData = postData;
        }
    }

    /** The "body" of what the app last sent to {@code method}. */
    private JSONObject body(String method) throws JSONException {
        // Checked first so a request that was never made fails with the method's name rather than
        // during JSON parsing.
        assertNotNull(method + " was not sent", sent(method));
        // The sent text must be a JSON object with a "body" object; getJSONObject throws
        // JSONException otherwise.
        return new JSONObject(sent(method)).getJSONObject("body");
    }

    /** Picks a platform in the share dialog that is showing. */
    private static void share(String platform) {
        // Works on the dialog returned by dialog(); asserting it is showing makes a missing share
        // dialog fail here.
        Dialog d = dialog();
        assertTrue(d.isShowing());
        GridView g = d.findViewById(R.id.gvPlatform_dialog_share);
        // Every adapter item is compared by ShareItemInfo.name, and each match is clicked with its
        // position used as both position and id; if nothing matches, no click happens and the
        // final check fails because the dialog is still up.
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (platform.equals(((ShareItemInfo) g.getAdapter().getItem(i)).name)) {
                g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
            }
        }
        // Choosing a platform must dismiss the share dialog.
        assertFalse(d.isShowing());
    }

    /** What a page's prompt(method, params) gets from the app. */
    private static JsPromptResult prompt(WebView wv, String method, String params) {
        // The confirm listener does nothing; the outcome is read back from the result and its
        // shadow.
        JsPromptResult r = new JsPromptResult(result -> { });
        // The page URL is the local template asset, so the app treats the prompt as coming from
        // its own page; the method name goes in as the message and the params as the default
        // value.
        shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "file:///android_asset/hd_template.html", method, params, r);
        return r;
    }

    private static boolean cancelled(JsPromptResult r) {
        // A cancelled result is how these tests see prompts that return no value: openGoodsDetail
        // acts and is still cancelled, as are unknown methods and prompts from another origin.
        return ((ShadowJsResult) Shadow.extract(r)).wasCancelled();
    }

    // J14: a news page (share on), its share dialog, and the JS bridge of the page.
    @Test
    public void newsPageIsSharedAndItsScriptOpensGoods() throws Exception {
        MainActivity main = login();
        tap(main, R.id.textSwitcherArea_fragment_home24);
        Activity news = follow(main);
        item(news, R.id.listview_fragment_news, 1);
        Html5Activity page = follow(news);
        has(screen(page), "[新闻详情]");
        // The news row's page URL is loaded into the page's WebView.
        assertEquals("http://h5.example:9080/news/901.html", url(page, R.id.webView_activity_html5));

        tap(page, R.id.flMore_common_title);
        // A WeChat friend share yields a chooser whose wrapped intent carries the title, a space,
        // then the page URL.
        share("微信好友");
        Intent chooser = started(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到微信", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("夏季高温，发动机机油如何选 http://h5.example:9080/news/901.html", send.getStringExtra(Intent.EXTRA_TEXT));
        // The menu is tapped again because choosing a platform dismissed the share dialog.
        tap(page, R.id.flMore_common_title);
        share("短信");
        Intent sms = started(page);
        // SMS uses ACTION_SENDTO with the same text in the "sms_body" extra instead of EXTRA_TEXT.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("夏季高温，发动机机油如何选 http://h5.example:9080/news/901.html", sms.getStringExtra("sms_body"));

        WebView wv = page.findViewById(R.id.webView_activity_html5);
        // links stay in the page's WebView; an SSL error is cancelled
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://h5.example:9080/news/902.html"));
        assertEquals("http://h5.example:9080/news/902.html", url(page, R.id.webView_activity_html5));
        // A one-element array lets the anonymous handler record the call from inside its body.
        final boolean[] sslCancelled = new boolean[1];
        shadowOf(wv).getWebViewClient().onReceivedSslError(wv, new SslErrorHandler() {
            @Override
            public void cancel() {
                sslCancelled[0] = true;
            }
        }, null);
        assertTrue(sslCancelled[0]);

        // Params are a JSON string; goodsBoughtType is a number and arrives as an int extra.
        JsPromptResult r = prompt(wv, "openGoodsDetail", "{\"goodsId\":\"103\",\"goodsBoughtType\":1,\"activityId\":\"801\",\"ruleId\":\"5\"}");
        assertTrue(cancelled(r));
        // peek leaves the intent queued, so follow() below can still open it as
        // GoodsDetailActivity.
        Intent goods = shadowOf(page).peekNextStartedActivity();
        assertEquals("103", goods.getStringExtra("goodsId"));
        assertEquals(1, goods.getIntExtra("goodsBoughtType", 0));
        assertEquals("801", goods.getStringExtra("activityId"));
        assertEquals("5", goods.getStringExtra("ruleId"));
        assertTrue(follow(page) instanceof GoodsDetailActivity);
        // the page may ask for the logged-in user; unknown prompts are cancelled
        assertTrue(prompt(wv, "getUserInfo", null).getStringResult().contains("\"company\":\"杭州明达汽车维修服务部\""));
        // a page from elsewhere (a link, a redirect) gets no user
        JsPromptResult other = new JsPromptResult(result -> { });
        // Same method, but from a non-template URL, so the user info is refused.
        shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://ads.other.com/p.html", "getUserInfo", null, other);
        assertTrue(cancelled(other));
        assertTrue(cancelled(prompt(wv, "closePage", null)));
    }

    // J14: a page's file input goes through the picture chooser; a posted page (SYSD pay) is posted.
    @Test
    public void fileInputUsesThePictureChooserAndPostedPagesArePosted() throws Exception {
        MainActivity main = login();
        // Banner 1 opens a plain Html5Activity, while banner 0 in the advert test opens
        // AdvDetailActivity.
        banner(main, 1);
        Html5Activity page = follow(main);
        has(screen(page), "[活动]");
        assertEquals("http://h5.example:9080/activity/summer.html", url(page, R.id.webView_activity_html5));

        WebView wv = page.findViewById(R.id.webView_activity_html5);
        final Uri[] chosen = new Uri[1];
        // Stores each value delivered, so a later null replaces the earlier file Uri; the camera
        // check relies on this.
        ValueCallback<Uri> input = value -> chosen[0] = value;
        ((CustomWebChromeClient) shadowOf(wv).getWebChromeClient()).openFileChooser(input, "image/*");
        // settle() lets the picture chooser dialog appear before it is read.
        settle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[拍照, 从相册选择]", java.util.Arrays.toString(shadowOf(chooser).getItems()));
        // Item 1 is "从相册选择", which starts ACTION_GET_CONTENT for a result.
        shadowOf(chooser).clickOnItem(1);
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering a stream makes the picked content Uri readable, with 3 bytes of content.
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // The app copies the picked content into a local file and hands the input a file: Uri; a
        // size of 3 shows every byte was copied.
        assertEquals("file", chosen[0].getScheme());
        assertEquals(3, Files.size(new java.io.File(chosen[0].getPath()).toPath()));
        // the camera given up: the input gets nothing
        ((CustomWebChromeClient) shadowOf(wv).getWebChromeClient()).openFileChooser(input, "image/*");
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture with no data makes the app deliver null to the input.
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // PayTypeActivity's SYSD channel opens its page with postLoad
        Intent post = new Intent(main, Html5Activity.class).putExtra("title", "").putExtra("url", "http://h5.example:9080/sysd/pay")
                .putExtra("postLoad", true).putExtra("postData", "orderNo=SO1001&amount=100");
        Html5Activity posted = start(Html5Activity.class, post);
        PostingWebView shadow = Shadow.extract(posted.findViewById(R.id.webView_activity_html5));
        assertEquals("http://h5.example:9080/sysd/pay", shadow.mPostedUrl);
        assertEquals("orderNo=SO1001&amount=100", new String(shadow.mPostData, StandardCharsets.UTF_8));
        // No loadUrl happened, so the page was only posted.
        assertNull(shadow.getLastLoadedUrl());
    }

    // J15: a banner's advert detail: queryone, then the template page asks for image and content.
    @Test
    public void advertDetailFeedsTheTemplatePage() throws Exception {
        MainActivity main = login();
        banner(main, 0);
        AdvDetailActivity adv = follow(main);
        // Banner 0 leads to a queryone request for advertising id "1".
        assertEquals("1", body("advertising/queryone").getString("advertisingId"));
        assertEquals("file:///android_asset/hd_template.html", url(adv, R.id.webview_activity_advdetail));
        WebView wv = adv.findViewById(R.id.webview_activity_advdetail);
        // The template asks through prompts; an empty params string is enough for these methods.
        assertEquals("http://api.example:9080/img/banner.png", prompt(wv, "getImageUrl", "").getStringResult());
        assertEquals("<p>新店开业，注册即送60源币，邀请好友下单再得奖励。</p>", prompt(wv, "getContent", "").getStringResult());
        assertTrue(prompt(wv, "getUserInfo", "").getStringResult().contains("\"introduceCode\":\"SN8A3K\""));

        // taken offline since the home page loaded: the server's message, no page
        table("adverts").remove(record("adverts", "1"));
        banner(main, 0);
        AdvDetailActivity gone = follow(main);
        // The server's message is shown as a toast, and no URL is loaded into the WebView.
        assertEquals("活动已下线", lastToast());
        assertNull(url(gone, R.id.webview_activity_advdetail));
    }

    // J15: push type 5 opens the H5 push page without a server call and marks the message read.
    @Test
    public void pushType5OpensItsH5Page() {
        MainActivity main = login();
        UMessage msg = new UMessage();
        // The custom payload is JSON; type "5" selects the H5 push page and dataId becomes the
        // page's id parameter.
        msg.custom = "{\"id\":\"m5\",\"userId\":1001,\"title\":\"夏季机油节开幕\",\"desc\":\"点击查看活动\",\"type\":\"5\",\"dataId\":\"77\"}";
        // The message goes straight into the push agent's handler, as a delivered push would.
        PushAgent.getInstance(main).getMessageHandler().dealWithCustomMessage(main, msg);
        settle();
        // The push is stored as one unread message.
        assertEquals(1, new MessageDao(main).getUnReadCount());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's tap intent is started by hand to open the page.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        AdvDetailActivity adv = start(AdvDetailActivity.class, tapped);
        // The URL is built from dataId and the session token, without a server request.
        assertEquals("http://h5.example:9080/o2o/pushMessage/detail?id=77&token=stub-token-0001", url(adv, R.id.webview_activity_advdetail));
        // Opening the page marks the message read, bringing the unread count back to 0.
        assertEquals(0, new MessageDao(main).getUnReadCount());
    }

    // J40: my coupons; a store-wide one opens its detail, another its goods, a used/expired one nothing.
    @Test
    public void myCouponsOpenTheirShopOrGoods() {
        MyCouponActivity coupons = myRow(R.id.llWdkb_fragment_my);
        has(screen(coupons), "[我的卡包]", "[50.00]", "[满500.0元可使用]", "[20.00]", "[无条件使用]", "[浙江驰安轮胎商行]");
        // Row 3 is the used or expired coupon, so tapping it starts nothing.
        item(coupons, R.id.listview_activity_mycoupon, 3);
        assertNull(started(coupons));
        item(coupons, R.id.listview_activity_mycoupon, 2);
        // A goods coupon opens its goods list with its id as resourceId and type 1.
        Intent goods = assertStarts(EnableGoodsActivity.class, started(coupons));
        assertEquals("302", goods.getStringExtra("resourceId"));
        assertEquals(1, goods.getIntExtra("type", 0));
        item(coupons, R.id.listview_activity_mycoupon, 1);
        // A store-wide coupon opens its detail, passing the CouponInfo as the serializable "data"
        // extra.
        ShopCouponDetailActivity detail = follow(coupons);
        assertEquals("301", ((CouponInfo) detail.getIntent().getSerializableExtra("data")).couponId);
        has(screen(detail), "[50.00]", "[杭州润通汽配有限公司]", "[店铺商品单笔满500.0可用]", "[使用时间：");
        tap(detail, R.id.btnToShop_activity_shopcoupon_detail);
        Intent shop = assertStarts(DealerMainActivity.class, started(detail));
        assertEquals("11", shop.getStringExtra("dealerId"));
    }

    @Test
    public void aFailedCouponListShowsTheMessageAndTheEmptyView() throws Exception {
        // The coupon list query answers with code 1, message "查询失败" and null data.
        answer("coupon/querycouponlist", 1, "查询失败", "null");
        MyCouponActivity coupons = myRow(R.id.llWdkb_fragment_my);
        assertEquals("查询失败", lastToast());
        // On failure the list's empty view is shown, with "暂无数据".
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.list_empty_view).getVisibility());
        has(screen(coupons), "[暂无数据]");
    }

    /** Taps the cart icon of goods row {@code i} and confirms the count dialog. */
    private static void addToCart(EnableGoodsActivity a, int i) {
        // getChildAt counts header rows, so the goods row index is shifted by the header count;
        // only rows that are laid out can be reached.
        ListView lv = a.findViewById(R.id.listview_activity_enablegoods);
        tap(lv.getChildAt(lv.getHeaderViewsCount() + i).findViewById(R.id.ivAddCart_adapter_goodslist24_layout));
        // The cart icon opens a count dialog, and the add request goes only after OK.
        tap(dialog().findViewById(R.id.btnOk_dialog_buycount));
    }

    // J43: a coupon's goods: the banner text, the search box, add to cart with the answer's desc;
    // a refused add shows the message and takes the progress dialog away.
    @Test
    public void couponGoodsAreSearchedAndAddedToTheCart() throws Exception {
        MyCouponActivity coupons = myRow(R.id.llWdkb_fragment_my);
        item(coupons, R.id.listview_activity_mycoupon, 2);
        EnableGoodsActivity goods = follow(coupons);
        has(screen(goods), "[可用商品]", "[以下商品可使用轮胎20元券]", "[速驰 205/55R16 轿车轮胎]");
        // The goods list is asked for with the coupon's id and type 1.
        JSONObject query = body("goods/querycouponsdiscount");
        assertEquals("302", query.getString("resourceId"));
        assertEquals(1, query.getInt("type"));

        tap(goods, R.id.llSearchHint_activity_enablegoods);
        EditText box = goods.findViewById(R.id.editSearch_activity_enablegoods);
        assertTrue(box.isShown());
        box.setText("速驰");
        // The IME search action repeats the query with goodsName, then hides and clears the box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("速驰", body("goods/querycouponsdiscount").getString("goodsName"));
        assertFalse(box.isShown());
        assertEquals("", box.getText().toString());

        addToCart(goods, 0);
        JSONObject add = body("cart/add");
        // sourceFlag 1 and couponId mark an add from a coupon; a rule's goods send sourceFlag 2
        // and no couponId.
        assertEquals(1, add.getInt("sourceFlag"));
        assertEquals("302", add.getString("couponId"));
        assertEquals("103", add.getJSONArray("goodss").getJSONObject(0).getString("goodsId"));
        assertEquals("已加入购物车", lastToast());
        // After an add, the banner text changes from "以下商品可使用…" to "结算时可使用…".
        has(screen(goods), "[结算时可使用轮胎20元券]");
        assertEquals(View.VISIBLE, goods.findViewById(R.id.ivMsgFlag_title_bar_more_layout).getVisibility());

        // taken off the shelf meanwhile: NetworkCartOperation reports the refusal through onAdd(false, null)
        set(record("goods", "103"), "shelves", 0);
        addToCart(goods, 0);
        assertEquals("商品已下架", lastToast());
        // The refusal shows the server's message and dismisses the progress dialog; the banner
        // keeps its text.
        assertFalse(dialog().isShowing());
        has(screen(goods), "[结算时可使用轮胎20元券]");
    }

    // J43: the goods of a multi-buy rule, from the cart's promotion row ("去凑单").
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void multiBuyRuleGoodsComeFromTheCart() throws Exception {
        MainActivity main = login();
        tap(main, R.id.rBtnCart_activity_main);
        Activity cart = follow(main);
        has(screen(cart), "[轮胎满4条享9.5折]");
        tap(row(cart.findViewById(R.id.expList_activity_cart31), "轮胎满4条享9.5折").findViewById(R.id.llFloorArea_adapter_cart_child_listitem));
        has(dialogText(), "[满4条享9.5折]");
        dialog().findViewById(R.id.btnAddGoods_dialog_activities).performClick();
        EnableGoodsActivity goods = follow(cart);
        JSONObject query = body("goods/querycouponsdiscount");
        assertEquals("51", query.getString("resourceId"));
        // A multi-buy rule is queried with its rule id and type 2, where a coupon uses type 1.
        assertEquals(2, query.getInt("type"));
        has(screen(goods), "[以下商品参加轮胎满4条享9.5折]", "[速驰 205/55R16 轿车轮胎]");
        // Goods outside the rule are not listed.
        assertFalse(screen(goods).contains("恒润"));
        addToCart(goods, 0);
        JSONObject add = body("cart/add");
        assertEquals(2, add.getInt("sourceFlag"));
        assertTrue(add.isNull("couponId"));
        assertEquals("已加入购物车", lastToast());
        has(screen(goods), "[结算时自动享受轮胎满4条享9.5折]");
    }

    // J44: my source coins, and an empty history.
    @Test
    public void myCoinsAndAnEmptyHistory() throws Exception {
        MainActivity main = login();
        tap(main, R.id.rBtnMy_activity_main);
        tap(main, R.id.llWdyb_fragment_my);
        MyCoinActivity coins = follow(main);
        has(screen(coins), "[我的源币]", "[60]", "[城西快修店]", "[已下单      +20]");
        assertFalse(screen(coins).contains("德胜汽车美容"));
        // The coin history asks for types [1], while the invitee list asks for [0,1].
        assertEquals("[1]", body("user/sourcecoin/querylist").getJSONArray("types").toString());

        // With the coin records cleared, the page reopens with "暂无明细" and the list hidden.
        table("coins").clear();
        tap(main, R.id.llWdyb_fragment_my);
        MyCoinActivity none = follow(main);
        has(screen(none), "[暂无明细]");
        assertEquals(View.GONE, none.findViewById(R.id.listview_activity_mycoin).getVisibility());
    }

    // J45: the invite code page, sharing the code, and whom I invited.
    @Test
    public void inviteCodeIsSharedAndInviteesListed() throws Exception {
        ShareCodeActivity code = myRow(R.id.llYhtjm_fragment_my);
        has(screen(code), "[用户推荐码]", "[SN8A3K]", "[分享给好友]");
        // The share-code page shows advert 3 through the same template page as the advert detail.
        assertEquals("3", body("advertising/queryone").getString("advertisingId"));
        assertEquals("file:///android_asset/hd_template.html", url(code, R.id.webview_activity_share_code));

        // The share text carries the user's invite code.
        String text = "注册填写邀请码SN8A3K，您的朋友叫你一起去赚钱啦!";
        tap(code, R.id.btnShare_activity_share_code);
        share("朋友圈");
        Intent chooser = started(code);
        // The Moments chooser is titled "分享到朋友圈".
        assertEquals("分享到朋友圈", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        tap(code, R.id.btnShare_activity_share_code);
        share("短信");
        assertEquals(text, started(code).getStringExtra("sms_body"));

        // The title bar's more button opens the list of invited users.
        tap(code, R.id.flMore_common_title);
        MyShareActivity invited = follow(code);
        has(screen(invited), "[我的分享]", "[城西快修店]", "[德胜汽车美容]", "[已注册/未下单]");
        assertEquals("[0,1]", body("user/sourcecoin/querylist").getJSONArray("types").toString());
    }

    // J46: the promotions list from the home module; a row opens its page.
    @Test
    public void promotionsListOpensAPromotionPage() throws Exception {
        MainActivity main = login();
        // Home module 3 opens the promotions list.
        item(main, R.id.gridViewModul_fragment_home24, 3);
        ActivitysGroupActivity list = follow(main);
        has(screen(list), "[活动]", "[夏季机油节]", "[轮胎换新季]");
        has(screen(list), "[活动时间：");
        item(list, R.id.listview_activity_activitys_group, 2);
        Html5Activity page = follow(list);
        has(screen(page), "[轮胎换新季]");
        // A promotion's page is on a different host from the news and banner pages.
        assertEquals("http://appport.example:9080/activity/802.html", url(page, R.id.webView_activity_html5));
    }

    @Test
    public void promotionsWaitForAnAuditedUser() throws Exception {
        set(me(), "userAuditStatus", "0");
        MainActivity main = login();
        item(main, R.id.gridViewModul_fragment_home24, 3);
        ActivitysGroupActivity list = follow(main);
        has(screen(list), "[敬请期待]");
        // Instead of the list, the page shows "敬请期待" and sends no list request.
        assertNull(sent("activity/queryactivitylist"));
    }
}
