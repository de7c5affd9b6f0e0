/*
 * Covers news, the stored message list, push handling, the shop owner's order page with its QR
 * scan, the bank-card form, repay by amount, and the full-screen image viewer. Push messages are
 * handed straight to the message handler the app registered. Tests then read back the stored
 * MessageDao rows, the notifications posted through NotificationManager, and the last badge-count
 * broadcast. Screens are driven by taps and checked by their rendered text, toasts, dialogs and
 * the intents they start.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.model.PushMessageInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

/** News, in-app messages, push notifications, the shop owner's orders with QR scan, and the screens nothing opens. */
public class MessagesTest extends AppTest {

    /** A custom push message handed to the handler the app registered (MainActivity.onResume). */
    private static void push(String id, String type, String title, String desc, String dataId) {
        Context ctx = RuntimeEnvironment.getApplication();
        UMessage m = new UMessage();
        // Text goes raw between quotes, so arguments must not contain a double quote; userId 1001
        // is the logged-in user, and the clock's time makes lists read "0 minutes ago".
        m.custom = "{\"id\":\"" + id + "\",\"userId\":1001,\"title\":\"" + title + "\",\"desc\":\"" + desc + "\",\"type\":\"" + type
                + "\",\"timestamp\":" + ShadowSystem.currentTimeMillis() + ",\"dataId\":\"" + dataId + "\"}";
        // The handler is called directly; settle then lets whatever it posted finish.
        PushAgent.getInstance(ctx).getMessageHandler().dealWithCustomMessage(ctx, m);
        settle();
    }

    private static int badge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from newest to oldest, so only the latest badge update counts; -1 means none was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification lastNotification() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // The newest notification, or null when none is posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static ListView messageList(Activity a) {
        return a.findViewById(R.id.listView_activity_message_list);
    }

    // ---- J60 news ----

    @Test
    public void newsTypeTabsListTheirOwnNews() {
        MainActivity main = login();
        // The ticker area on the home page opens the news.
        tap(main, R.id.textSwitcherArea_fragment_home24);
        NewsActivity news = follow(main);
        String s = screen(news);
        has(s, "[新闻资讯] [行业资讯] [养护知识]");
        has(s, "[夏季高温，发动机机油如何选] [高温天气下机油粘度的选择要点。] [浏览量：356]");
        click(news, "养护知识");
        // Tabs come from the news types; the second one sends newsTypeId 2 and lists its own
        // stories.
        has(sent("news/querylist"), "\"newsTypeId\":\"2\"");
        has(screen(news), "[蓄电池冬季保养要点]");

        // turned: the restored pages still know their news type
        Activity turned = controller(news).recreate().get();
        settle();
        // The recreated pages each reload their own type's stories.
        has(screen(turned), "[行业资讯] [养护知识]", "[夏季高温，发动机机油如何选]", "[蓄电池冬季保养要点]");
    }

    @Test
    public void newsWithoutTypesOrStories() throws Exception {
        MainActivity main = login();
        answer("news/typequerylist", 100, "成功", "null");
        tap(main, R.id.textSwitcherArea_fragment_home24);
        NewsActivity news = follow(main);
        assertEquals("未知错误", lastToast());
        // A null body for the type list leaves only the title, with the unknown-error toast.
        assertEquals("NewsActivity: [新闻资讯]", screen(news));

        answer("news/typequerylist", null);
        table("news").clear();
        settle();
        tap(main, R.id.textSwitcherArea_fragment_home24);
        NewsActivity empty = follow(main);
        // With the answer restored but no news stored, the tabs return, each list reports no data,
        // and no view counts show.
        has(screen(empty), "暂无数据");
        has(screen(empty), "[行业资讯] [养护知识]");
        assertFalse(screen(empty), screen(empty).contains("浏览量"));
    }

    // ---- J61 messages ----

    @Test
    public void messageTabsReadStateAndOpeningByType() {
        MainActivity main = login();
        push("m1", "0", "系统维护通知", "7月15日凌晨维护", "1");
        push("m2", "1", "订单已发货", "订单SO1001已发货", "501");
        push("m3", "2", "夏季促销", "机油满减", "21");
        push("m4", "4", "7月账单", "本月账单已出", "401");
        // Four pushes of types 0, 1, 2 and 4 raise the badge to 4, one per unread message.
        assertEquals(4, badge());
        tap(main, R.id.flMsg_fragment_home24);
        MessageListActivity list = follow(main);
        String s = screen(list);
        // Newest first: the bill pushed last heads the list.
        has(s, "[消息] [编辑] [全部] [系统] [活动] [订单] [账单] [7月账单] [0 minutes ago] [本月账单已出] [夏季促销]");

        click(list, "订单");
        assertTrue(screen(list), screen(list).endsWith("[账单] [订单已发货] [0 minutes ago] [订单SO1001已发货]"));
        click(list, "活动");
        assertTrue(screen(list), screen(list).endsWith("[账单] [夏季促销] [0 minutes ago] [机油满减]"));
        click(list, "账单");
        assertTrue(screen(list), screen(list).endsWith("[账单] [7月账单] [0 minutes ago] [本月账单已出]"));
        click(list, "全部");

        // each type opens its own screen with the local id
        ListView lv = messageList(list);
        // Position 0 is m4, a type 4 bill with local id 4, down to m1, a type 0 system message
        // with id 1; hence 4 - i.
        String[] targets = {"CreditBillDetailActivity", "AdvDetailActivity", "OrderDetailActivity", "SysMsgDetailActivity"};
        for (int i = 0; i < 4; i++) {
            item(lv, i);
            Intent next = started(list);
            assertEquals(targets[i], next.getComponent().getShortClassName().substring(1));
            assertEquals(4 - i, next.getIntExtra("id", 0));
        }

        // reading the advert marks it read: grey on return, one less on the badge
        item(lv, 1);
        // The loop above only started intents, but follow creates the advert screen, which marks
        // it read: the badge drops from 4 to 3.
        Activity adv = follow(list);
        assertEquals(3, badge());
        tap(adv, R.id.ivBack_common_title);
        // Pause and resume refresh the list; the read title is grey 0xFFCCCCCC, the unread one
        // 0xFF333333.
        controller(list).pause().resume();
        settle();
        TextView read = lv.getChildAt(1).findViewById(R.id.tvTitle_adapter_messge_listitem);
        TextView unread = lv.getChildAt(0).findViewById(R.id.tvTitle_adapter_messge_listitem);
        assertEquals(0xFFCCCCCC, read.getCurrentTextColor());
        assertEquals(0xFF333333, unread.getCurrentTextColor());
    }

    @Test
    public void editModeSelectsAllAndDeletes() {
        MainActivity main = login();
        push("m1", "0", "系统维护通知", "7月15日凌晨维护", "1");
        push("m2", "1", "订单已发货", "订单SO1001已发货", "501");
        tap(main, R.id.flMsg_fragment_home24);
        MessageListActivity list = follow(main);
        // The title button enters edit mode: it reads 取消, each row shows a check mark, and the
        // footer offers select-all and delete.
        tap(list, R.id.flMore_common_title);
        assertTrue(screen(list), screen(list).contains("[消息] [取消]") && screen(list).endsWith("[全选] [删除]"));
        assertEquals(View.VISIBLE, messageList(list).getChildAt(0).findViewById(R.id.ivCheck_adapter_message_listitem).getVisibility());

        tap(list, R.id.btnDel_activity_messagelist);
        // Delete with nothing picked only shows a toast.
        assertEquals("请选择消息", lastToast());

        item(messageList(list), 0);
        item(messageList(list), 1); // both picked by hand: select-all follows
        assertTrue(((android.widget.CheckBox) list.findViewById(R.id.chkAll_activity_messagelist)).isChecked());
        click(list, "全选"); // off: nothing picked
        tap(list, R.id.btnDel_activity_messagelist);
        assertEquals("请选择消息", lastToast());

        click(list, "全选");
        tap(list, R.id.btnDel_activity_messagelist);
        has(dialogText(), "[提示] [×] [是否删除？] [是] [否]");
        // Confirming empties the list and the database and sets the badge to 0.
        dialogTap("是");
        assertEquals("MessageListActivity: [消息] [全部] [系统] [活动] [订单] [账单] [暂无消息]", screen(list));
        assertEquals(0, badge());
        assertTrue(new MessageDao(list).getMessageByType(-1).isEmpty());
    }

    // ---- J62 system message ----

    @Test
    public void systemMessageOpensItsDetail() {
        MainActivity main = login();
        push("m1", "0", "系统维护通知", "7月15日凌晨维护", "1");
        push("m2", "3", "门店照片未通过", "请重新上传", "");
        tap(main, R.id.flMsg_fragment_home24);
        MessageListActivity list = follow(main);
        click(list, "系统"); // system messages include type 3
        has(screen(list), "[门店照片未通过]", "[系统维护通知]");

        item(messageList(list), 1);
        SysMsgDetailActivity detail = follow(list);
        // Position 1 under the system tab is m1, since type 3 is newer; its detail shows only the
        // title.
        assertEquals("SysMsgDetailActivity: [消息详情]", screen(detail));
        // no url: the local template shows the content and image that the page asks for
        assertEquals("file:///android_asset/hd_template.html", url(detail, R.id.webview_activity_sysmsg_detail));
        // Opening marks the row read; getMessageByType(0) holds both system messages, m1 at index
        // 1, and one unread is left.
        assertEquals(1, new MessageDao(detail).getMessageByType(0).get(1).isRead);
        assertEquals(1, badge());
    }

    // ---- J63 push ----

    @Test
    public void pushIsStoredBroadcastNotifiedAndCounted() {
        MainActivity main = login();
        // The home message flag is hidden until a message arrives.
        assertEquals(View.GONE, main.findViewById(R.id.ivMsgFlag_fragment_home24).getVisibility());
        push("m1", "1", "订单已发货", "订单SN2026071000101已发货", "201");

        PushMessageInfo stored = new MessageDao(main).getMessageByType(1).get(0);
        assertEquals("订单已发货", stored.title);
        assertEquals(1, stored.notification);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivMsgFlag_fragment_home24).getVisibility());
        assertEquals(1, badge());
        // The handler stores the message with notification 1, shows the flag and posts a
        // notification whose id is the row's _id, with the push's title and text.
        Notification n = shadowOf(notifications()).getNotification(stored._id);
        assertEquals("订单已发货", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("订单SN2026071000101已发货", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapping it opens the order; reading clears the notification and the badge
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's saved intent carries dataId as orderId; opening the order clears
        // every notification and the badge.
        assertEquals("201", tap.getStringExtra("orderId"));
        OrderDetailActivity order = start(OrderDetailActivity.class, tap);
        has(screen(order), "[订单号：SN2026071000101]");
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, badge());
        // closing it returns to the running MainActivity
        tap(order, R.id.ivBack_common_title);
        // With MainActivity still running, back starts nothing.
        assertNull(started(order));

        // each notification opens its own message; with MainActivity gone, closing that screen starts it
        push("m2", "0", "系统维护通知", "7月15日凌晨维护", "1");
        push("m3", "0", "新功能上线", "支持扫码收货", "2");
        controller(main).pause().stop().destroy();
        // After MainActivity is destroyed, notification 2 (m2) opens its system message with
        // dataId 1 and local id 2, and that screen's back has to start MainActivity.
        Intent older = shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent();
        assertEquals("1", older.getStringExtra("dataId"));
        assertEquals(2, older.getIntExtra("id", 0));
        SysMsgDetailActivity sys = start(SysMsgDetailActivity.class, older);
        tap(sys, R.id.ivBack_common_title);
        assertStarts(MainActivity.class, started(sys));
    }

    @Test
    public void messagesStoredWhileLoggedOutAreNotifiedWhenMainOpens() {
        MainActivity main = login();
        BaseActivity.logout(main, false); // as after code 101
        settle();
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        push("m1", "1", "订单已发货", "订单SO1001已发货", "501");
        // stored unnotified, and for an order nothing is announced while logged out
        assertEquals(0, shadowOf(notifications()).size());
        // While logged out, the message is stored without a notification, and the broadcast count
        // stays the same.
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        MainActivity again = login(follow(main));
        // Logging in again from the screen logout opened posts the pending notification, sets the
        // badge to 1 and marks the row notified.
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("订单已发货", lastNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, badge());
        assertEquals(1, new MessageDao(again).getMessageByType(1).get(0).notification);
    }

    // ---- J64 shop owner's orders and the QR scan ----

    @Test
    public void shopOrdersAndAScannedCode() {
        ShopOrderActivity shop = myRow(R.id.llMddd_fragment_my);
        assertEquals("ShopOrderActivity: [门店订单]", screen(shop));
        // The shop page is loaded with the session token appended.
        assertEquals("http://api.shop.example:9080/o2o/shop/myOrders.html?token=stub-token-0001", url(shop, R.id.webview_activity_shop_order));

        tap(shop, R.id.flMore_common_title);
        Intent scan = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals("com.obrino.library.zxing.android.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(shop).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "soneinf://o2o/shop/orderDetail.html?orderNo=SO1001"));
        Intent page = started(shop);
        // A code in the app's own scheme is rewritten to the shop host, gets the token added, and
        // is opened in Html5Activity.
        assertEquals("http://api.shop.example:9080/o2o/shop/orderDetail.html?orderNo=SO1001&token=stub-token-0001", page.getStringExtra("url"));
        Html5Activity h5 = start(Html5Activity.class, page);
        assertEquals(page.getStringExtra("url"), url(h5, R.id.webView_activity_html5));
    }

    @Test
    public void scanWithoutACodeAndNoShopOwner() throws Exception {
        MainActivity main = login();
        ShopOrderActivity shop = start(ShopOrderActivity.class, null);
        tap(shop, R.id.flMore_common_title);
        Intent scan = started(shop);
        shadowOf(shop).receiveResult(scan, Activity.RESULT_CANCELED, null); // the scanner closed
        // A cancelled scanner result starts nothing.
        assertNull(started(shop));
        shadowOf(shop).receiveResult(scan, Activity.RESULT_OK, new Intent()); // no code read
        // RESULT_OK without codedContent gives the invalid-code toast and starts nothing.
        assertEquals("无效的二维码", lastToast());
        assertNull(started(shop));

        // the row is there only for shop owners
        set(me(), "shopOwner", false);
        click(main, "我的");
        // With shopOwner false, the My page hides the shop-orders row.
        assertEquals(View.GONE, main.findViewById(R.id.llMddd_fragment_my).getVisibility());
    }

    // ---- J65 bank-card form, J66 repay by amount, J67 image viewer ----

    @Test
    public void bankCardPaymentFormChecks() {
        login();
        PayActivity pay = start(PayActivity.class, null);
        assertEquals("PayActivity: [支付] [银行] [请选择银行] [银行卡号] [请输入银行卡号] [持卡人] [张明] [身份证号] [请输入身份证号码] [手机号码] [请输入银行预留手机号] [确认支付]", screen(pay));
        View submit = pay.findViewById(R.id.btnSubmit_activity_pay);
        submit.performClick();
        // Submit checks the fields from the top, bank first, then card number.
        assertEquals("选择银行", lastToast());
        tap(pay, R.id.tvBank_activity_pay);
        // OK accepts the dialog's preselected bank.
        dialog().findViewById(R.id.btnOK_dialog_bank).performClick();
        submit.performClick();
        assertEquals("请输入银行卡号", lastToast());

        tap(pay, R.id.tvCardNum_activity_pay);
        EditText card = dialog().findViewById(R.id.etCount_dialog_bankcode);
        dialogTap("确定");
        assertEquals("请输入银行卡号", lastToast());
        card.setText("6222021234");
        dialogTap("确定");
        // The card dialog refuses an empty number and one under 15 digits: the 10-digit number
        // fails, the 16-digit one passes.
        assertEquals("银行卡号不能<15位", lastToast());
        card.setText("6222021234567890");
        dialogTap("确定");
        submit.performClick();
        assertEquals("请输银行预留手机号", lastToast());

        tap(pay, R.id.tvPhone_activity_pay);
        ((EditText) dialog().findViewById(R.id.etInput_dialog_input)).setText("12345");
        dialogTap("确定");
        assertEquals("请输入11有效的手机号码", lastToast());
        ((EditText) dialog().findViewById(R.id.etInput_dialog_input)).setText("13812345678");
        dialogTap("确定");
        // The card is shown with only its first and last four digits.
        has(screen(pay), "[华夏银行] [银行卡号] [6222  ****  ****  7890] [持卡人] [张明]");
        // The phone dialog refused 5 digits and took 11, shown masked.
        has(screen(pay), "[1381****678]");

        type(pay, R.id.etName_activity_pay, "");
        submit.performClick();
        // Name and ID number are checked after the dialog fields.
        assertEquals("请输入开户人姓名", lastToast());
        type(pay, R.id.etName_activity_pay, "张明");
        submit.performClick();
        assertEquals("请输入开户人身份证号码", lastToast());
        type(pay, R.id.etIDCard_activity_pay, "330106198001011234");
        submit.performClick();
        // no payment password yet (payStatus 0): set it first, then type it
        Intent setPwd = assertStarts(UpdatePayPwdActivity.class, started(pay));
        // RESULT_OK from setting the password opens the password dialog: empty and 3 digits are
        // refused, 6 digits go on, and the next start carries success true.
        shadowOf(pay).receiveResult(setPwd, Activity.RESULT_OK, null);
        has(dialogText(), "[支付密码]");
        dialogTap("确定");
        assertEquals("请输入支付密码", lastToast());
        ((EditText) dialog().findViewById(R.id.etInput_dialog_input)).setText("123");
        dialogTap("确定");
        assertEquals("支付密码必须是6位", lastToast());
        ((EditText) dialog().findViewById(R.id.etInput_dialog_input)).setText("123456");
        dialogTap("确定");
        assertEquals("验证码支付密码", lastToast());
        assertTrue(started(pay).getBooleanExtra("success", false));
    }

    @Test
    public void repayCreditBillByAmount() throws Exception {
        MainActivity main = login();
        RepayCreditBillActivity repay = start(RepayCreditBillActivity.class, new Intent().putExtra("id", "401"));
        // Bill 401 shows its 2500 owed, and this repayment's total of used credit is 3500 + 760 =
        // 4260.
        assertEquals("RepayCreditBillActivity: [还款] [7需还金额] [￥2500.00] [最后还款时间：2026-08-09] [还款金额（元）] [请输入还款金额] [本次还款：] [￥4260.00] [银联支付] [支付宝支付] [微信支付] [立即还款]", screen(repay));

        type(repay, R.id.etMoney_activity_repay_creditbill, "1000");
        PayTask.setPaidForTest(true);
        tap(repay, R.id.llPayTypeAlipay_pay_channel_layout);
        tap(repay, R.id.btnPay_activity_repay_creditbill);
        // Alipay reporting paid brings the success dialog.
        has(dialogText(), "[温馨提示]", "[还款成功！]");
        // the oldest bill still owed took it
        has(screen(start(RepayCreditBillActivity.class, new Intent().putExtra("id", "401"))), "[7需还金额] [￥1500.00]", "[本次还款：] [￥3260.00]");
    }

    @Test
    public void repayChecksOverpaymentAndAnUnconfirmedPayment() throws Exception {
        MainActivity main = login();
        RepayCreditBillActivity repay = start(RepayCreditBillActivity.class, new Intent().putExtra("id", "401"));
        EditText money = repay.findViewById(R.id.etMoney_activity_repay_creditbill);
        View pay = repay.findViewById(R.id.btnPay_activity_repay_creditbill);
        pay.performClick();
        assertEquals("请输入还款金额", lastToast());
        money.setText("0");
        pay.performClick();
        assertEquals("请输入还款金额", lastToast());
        money.setText("4300");
        pay.performClick();
        // Empty, 0 and 4300, which is over the 4260 total, are refused before any request.
        assertEquals("还款金额大于使用总额度", lastToast());

        // meanwhile 760 has been repaid elsewhere: the server refuses and tells what is used now
        table("credits").forEach(k -> set(k, "loansUsed", "12".equals(k.get("dealerId").getAsString()) ? 0.0 : k.get("loansUsed").getAsDouble()));
        money.setText("4000");
        tap(pay);
        assertEquals("还款金额超过已用金额", lastToast());
        // The screen still allows 4000; the server refuses, and the total updates to 3500, dealer
        // 11 alone now that dealer 12's use is 0.
        has(screen(repay), "[本次还款：] [￥3500.00]");
        answer("returns/save", 130, "超过已用额度", "null");
        money.setText("3400");
        tap(pay);
        // A refusal with code 130 shows the server's message, and the total stays at 3500.
        assertEquals("超过已用额度", lastToast());
        has(screen(repay), "[本次还款：] [￥3500.00]");

        answer("returns/save", null);
        money.setText("1000");
        tap(pay);
        shadowOf(repay).receiveResult(started(repay), Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled pay page leads to the confirm dialog.
        has(dialogText(), "请确认是否还款成功？", "[重新还款] [还款成功]");
    }

    @Test
    public void goodsImagesOpenFullScreen() {
        MainActivity main = login();
        item(main, R.id.gridViewGoods_fragment_home24, 0);
        GoodsDetailActivity detail = follow(main);
        android.support.v4.view.ViewPager images = detail.findViewById(R.id.viewPageAdv_goods_detail_top_layout);
        images.getChildAt(0).performClick();
        ViewPagerImageActivity viewer = follow(detail);
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.viewPager_activity_viewpagerimage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Tapping the first image opens the viewer on item 0 of two, both pages laid out.
        assertEquals(2, pager.getChildCount());
        // a swipe to the left shows the next image
        long t = SystemClock.uptimeMillis();
        // Ten moves of 8% of the width, 20 ms apart, drag 80% across in 200 ms, enough for the
        // pager to go to the next page.
        float x = pager.getWidth() - 10, step = pager.getWidth() * 0.08f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * step, 100, 0));
        }
        // UP ends the drag where the last move left it; settle lets the scroll finish before the
        // index is read.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 10 * step, 100, 0));
        settle();
        assertEquals(1, pager.getCurrentItem());
    }
}
