package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.model.ReturnMoneyDto;
import com.taldatec.sone.view.XListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Issue 11 (J47-J55): store credit, U-vault, credit records, credit bills and repayment. */
public class CreditTest extends AppTest {
    /** What the app last sent to {@code method} after "body": (with the closing brace), or null. */
    private String body(String method) {
        String s = sent(method);
        return s == null ? null : s.substring(s.indexOf("\"body\":") + 7);
    }

    /** The title's right-hand button ("账单管理", "立即还款"). */
    private static View more(Activity a) {
        return a.findViewById(R.id.flMore_common_title);
    }

    @SuppressWarnings("unchecked")
    private static List<ReturnMoneyDto> repayList(Intent i) {
        return (List<ReturnMoneyDto>) i.getSerializableExtra("returnMoneyList");
    }

    private static void assertRepay(Intent i, boolean editable, String dealerId, String billId, double money, double total) {
        assertStarts(RepayActivity.class, i);
        assertEquals(editable, i.getBooleanExtra("editable", !editable));
        ReturnMoneyDto d = repayList(i).get(0);
        assertEquals(dealerId, d.dealerId);
        assertEquals(billId, d.loansAccountId);
        assertEquals(money, d.money, 0.001);
        assertEquals(total, d.totalMoney, 0.001);
    }

    private static Intent repayIntent(boolean editable, ReturnMoneyDto... items) {
        ArrayList<ReturnMoneyDto> list = new ArrayList<>();
        for (ReturnMoneyDto d : items) {
            list.add(d);
        }
        return new Intent().putExtra("editable", editable).putExtra("returnMoneyList", list);
    }

    // J47 + J48: home module "信用/U金库" -> the hub; U-vault agreement, apply (refused, then accepted).
    @Test
    public void hubOpensFromHomeAndAppliesForUVault() throws Exception {
        MainActivity main = login();
        item(main, R.id.gridViewModul_fragment_home24, 2);
        CreditLoanTabActivity hub = follow(main);
        has(screen(hub), "[信用/U金库] [账单管理] [U金库] [信用] [我已阅读并同意以上协议] [申请开通]",
                "[杭州润通汽配有限公司] [16500.00] [可用额度] [3500.00] [已用额度]");
        assertEquals("{\"dealerIds\":[]}}", body("credit/queryusercreditlist"));
        ShadowWebView web = shadowOf((android.webkit.WebView) hub.findViewById(R.id.webView_fragment_sysdloan));
        assertEquals("http://portal.example:9080/thirdpartycredit/agreement.html", web.getLastLoadedUrl());

        // the page's file chooser asks for a picture; cancelling answers the page with null
        Uri[] chosen = {Uri.EMPTY};
        ((CustomWebChromeClient) web.getWebChromeClient()).openFileChooser(v -> chosen[0] = v);
        assertEquals("选择图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        assertNull(chosen[0]);

        click(hub, "申请开通");
        assertEquals("请先同意协议", lastToast());
        assertNull(body("thirdpartycredit/agreeagreement"));

        ((CheckBox) hub.findViewById(R.id.chkAgreement_fragment_sysdloan)).setChecked(true);
        answer("thirdpartycredit/agreeagreement", 1, "您所在地区暂未开通", "null");
        click(hub, "申请开通");
        assertEquals("您所在地区暂未开通", lastToast());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.llBottom_fragment_sysdloan).getVisibility());

        edit("thirdpartycredit/agreeagreement");
        click(hub, "申请开通");
        assertEquals(View.GONE, hub.findViewById(R.id.llBottom_fragment_sysdloan).getVisibility());
        assertEquals("http://portal.example:9080/thirdpartycredit/index.html", web.getLastLoadedUrl());

        tap(more(hub));
        assertStarts(CreditBillActivity.class, started(hub));
    }

    // J48: a user who has agreed goes straight to the SYSD page; J49 entry when the U-vault is not offered.
    @Test
    public void agreedUserSeesSysdPageAndOthersGetStoreCredit() throws Exception {
        edit("user/login", "\"thirdPartyCreditAgreement\": \"0\"", "\"thirdPartyCreditAgreement\": \"1\"");
        MainActivity main = login();
        item(main, R.id.gridViewModul_fragment_home24, 2);
        CreditLoanTabActivity hub = follow(main);
        assertEquals(View.GONE, hub.findViewById(R.id.llBottom_fragment_sysdloan).getVisibility());
        assertEquals("http://portal.example:9080/thirdpartycredit/index.html", url(hub, R.id.webView_fragment_sysdloan));

        edit("user/login", "\"thirdPartyCreditAgreement\": \"0\"", "\"thirdPartyCreditAgreement\": \"1\"", "\"thirdPartyCreditAreaFlag\": \"1\"", "\"thirdPartyCreditAreaFlag\": \"0\"");
        item(main, R.id.gridViewModul_fragment_home24, 2);
        CreditManagerListActivity list = follow(main);
        has(screen(list), "[店铺信用] [账单管理]", "[浙江驰安轮胎商行]");
        assertEquals("{}}", body("credit/queryusercreditlist"));
    }

    // J49: My page "店铺信用": rows and their three actions, batch repay with its checks, reload after paying.
    @Test
    public void storeCreditPerDealer() throws Exception {
        CreditManagerListActivity a = myRow(R.id.llDpxy_fragment_my);
        LinearLayout rows = a.findViewById(R.id.lLCreditArea_fragment_credit_managerlist);
        assertEquals(2, rows.getChildCount());
        View row0 = rows.getChildAt(0);

        tap(row0.findViewById(R.id.tvOptionLeft_adapter_credit_manager_listitem));
        Intent dealer = assertStarts(DealerMainActivity.class, started(a));
        assertEquals("11", dealer.getStringExtra("dealerId"));
        tap(row0.findViewById(R.id.llLoansArea_adapter_credit_manager_listitem));
        Intent detail = assertStarts(RepaymentActivity.class, started(a));
        assertEquals("杭州润通汽配有限公司", detail.getStringExtra("titleName"));
        tap(row0.findViewById(R.id.tvOptionRight_adapter_credit_manager_listitem));
        assertRepay(started(a), true, "11", null, 3500, 3500);

        tap(more(a));
        assertStarts(CreditBillActivity.class, started(a));

        click(a, "批量还款");
        has(screen(a), "[还款金额：] [3500.00] [/3500.00]", "[全选] [合计：￥00.0] [取消] [确认]");
        click(a, "确认");
        assertEquals("请选择店铺", lastToast());
        rows = a.findViewById(R.id.lLCreditArea_fragment_credit_managerlist);
        tap(rows.getChildAt(0).findViewById(R.id.llCompanyArea_adapter_credit_manager_listitem));
        has(screen(a), "[合计：￥3500.00]");
        EditText amount = rows.getChildAt(0).findViewById(R.id.edPay_adapter_credit_manager_listitem);
        amount.setText("4000");
        click(a, "确认");
        assertEquals("输入金额不能大于需还金额", lastToast());
        amount.setText("1000.456");
        assertEquals("1000.45", amount.getText().toString());
        has(screen(a), "[合计：￥1000.45]");
        click(a, "确认");
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertRepay(pay.intent, false, "11", null, 1000.45, 3500);
        assertEquals(1, repayList(pay.intent).size());

        answer("credit/queryusercreditlist", 100, "成功", "[]");
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        settle();
        has(screen(a), "[对不起，您暂时没有信用额度]");
        assertFalse(screen(a).contains("杭州润通汽配有限公司"));
    }

    // J50 (and the mend: the title shows "账单管理" and opens the bills): one dealer's credit and fund movements.
    @Test
    public void dealerCreditAndFundMovements() throws Exception {
        CreditManagerListActivity list = myRow(R.id.llDpxy_fragment_my);
        tap(list, R.id.llLoansArea_adapter_credit_manager_listitem);
        RepaymentActivity a = follow(list);
        has(screen(a), "[杭州润通汽配有限公司] [账单管理] [已用信用额度（元）] [3500.00] [还款]",
                "[20000.00] [信用总额度]", "[16500.00] [剩余信用额度]", "[1个月] [账单周期] [每月10日] [账单还款日]",
                "[资金明细]", "[2026.07.10] [订单] [-1344.00]");
        assertEquals("{\"dealerIds\":[\"11\"]}}", body("credit/queryuselist"));

        tap(more(a));
        assertStarts(CreditBillActivity.class, started(a));

        tap(a, R.id.btnPay_activity_repayment);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertRepay(pay.intent, true, "11", null, 3500, 3500);
        answer("credit/creditandaccountperiodinfo", 100, "成功",
                "{\"dealerId\":\"11\",\"loans\":20000.0,\"loansUsed\":0.0,\"loansFrozen\":0.0,\"accountPeriod\":\"\",\"accountPaymentDay\":null}");
        answer("credit/queryuselist", 100, "成功", "[]");
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        settle();
        has(screen(a), "[不限] [账单周期] [不限] [账单还款日]", "[暂无资金明细]");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnPay_activity_repayment).getVisibility());

        answer("credit/creditandaccountperiodinfo", 100, "成功", "null");
        start(RepaymentActivity.class, new Intent().putExtra("dealerId", "11").putExtra("titleName", "x"));
        assertEquals("未知错误", lastToast());
    }

    // J51 (and the mend: rows of the second tab open their order too): credit records in two tabs.
    @Test
    public void creditRecordsInBothTabs() throws Exception {
        CreditRecordActivity a = myRow(R.id.llXyjl_fragment_my);
        has(screen(a), "[信用记录] [账单管理] [信用] [U金库]", "[杭州润通汽配有限公司] [2026-07-10] [-1344.00]", "[2026-07-08] [+1000.00]");
        assertEquals("{\"types\":[1,2]}}", body("credit/queryuselist"));
        item(a, R.id.listview1_activity_credit_record, 1);
        assertEquals("SN2026071000101", started(a).getStringExtra("orderNo"));

        answer("credit/queryuselist", 100, "成功",
                "[{\"type\":0,\"money\":800.0,\"orderNo\":\"SN2026060100301\",\"dealerName\":\"杭州润通汽配有限公司\",\"createTime\":\"2026-06-01 10:00:00\"}]");
        click(a, "U金库");
        assertEquals("{\"types\":[0]}}", body("credit/queryuselist"));
        has(screen(a), "[杭州润通汽配有限公司] [2026-06-01] [￥800.00]");
        item(a, R.id.listview2_activity_credit_record, 1);
        Intent order = assertStarts(OrderDetailActivity.class, started(a));
        assertEquals("SN2026060100301", order.getStringExtra("orderNo"));

        answer("credit/queryuselist", 100, "成功", "[]");
        click(a, "信用");
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyView1_activity_credit_record).getVisibility());
        has(screen(a), "[暂无记录]");
        tap(more(a));
        assertStarts(CreditBillActivity.class, started(a));
    }

    // J52 + J53: bills by year (year dialog), a month's bill cards, single and batch repay, cancel, reload.
    @Test
    public void billsByYearAndAMonthsBills() throws Exception {
        CreditRecordActivity records = myRow(R.id.llXyjl_fragment_my);
        tap(more(records));
        CreditBillActivity bills = follow(records);
        has(screen(bills), "[信用账单] [账单年份] [选择年份] [▼]", "[7月信用账单] [￥：2500.00] [6月信用账单] [无欠款]");

        tap(bills, R.id.tvYear_activity_credit_bill);
        AdapterView<?> years = dialog().findViewById(R.id.lvItems_dialog_singchoice);
        assertTrue(dialogText(), dialogText().startsWith(" [选择年份] [" + Calendar.getInstance().get(Calendar.YEAR) + "]"));
        assertEquals("2015", years.getAdapter().getItem(years.getCount() - 1));
        String last = (String) years.getAdapter().getItem(1);
        item(years, 1);
        assertEquals(last, text(bills, R.id.tvYear_activity_credit_bill));
        assertEquals("{\"year\":\"" + last + "\"}}", body("credit/creditbillsmanage"));

        item(bills, R.id.listView_activity_credit_bill, 1);
        CreditBillListActivity a = follow(bills);
        assertEquals("{\"month\":\"7\",\"year\":\"" + last + "\",\"type\":1}}", body("credit/creditbillslist"));
        has(screen(a), "[7月信用账单] [杭州润通汽配有限公司] [3500.00] [账单金额] [1000.00] [已还金额] [2500.00] [待还金额] [还款日期:2026-08-09] [还款]",
                "[浙江驰安轮胎商行] [800.00]", "[批量还款]");
        LinearLayout cards = a.findViewById(R.id.lLCreditArea_activity_bill_list);
        tap(cards.getChildAt(0).findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem));
        assertRepay(started(a), true, "11", "401", 2500, 2500);
        tap(cards.getChildAt(0).findViewById(R.id.llLoansArea_adapter_repay_creditbill_listitem));
        assertEquals("401", started(a).getStringExtra("dataId"));

        // 取消 with nothing focused (it used to throw an NPE here)
        click(a, "批量还款");
        assertNull(a.getCurrentFocus());
        click(a, "取消");
        has(screen(a), "[批量还款]");
        assertEquals(View.GONE, a.findViewById(R.id.lLSubmitArea_activity_bill_list).getVisibility());

        click(a, "批量还款");
        has(screen(a), "[还款金额：] [0.00] [/3500.00]", "[全选] [合计：￥00.0] [取消] [还款]");
        tap(a, R.id.btnSubmit_activity_bill_list);
        assertEquals("请选择店铺", lastToast());
        cards = a.findViewById(R.id.lLCreditArea_activity_bill_list);
        ((EditText) cards.getChildAt(1).findViewById(R.id.edPay_adapter_repay_creditbill_listitem)).setText("900");
        tap(a, R.id.btnSubmit_activity_bill_list);
        assertEquals("输入金额不能大于需还金额", lastToast());
        ((EditText) cards.getChildAt(1).findViewById(R.id.edPay_adapter_repay_creditbill_listitem)).setText("800");
        ((EditText) cards.getChildAt(0).findViewById(R.id.edPay_adapter_repay_creditbill_listitem)).setText("500");
        click(a, "全选");
        has(screen(a), "[合计：￥1300.00]");
        tap(a, R.id.btnSubmit_activity_bill_list);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertRepay(pay.intent, false, "11", "401", 500, 2500);
        assertEquals(800, repayList(pay.intent).get(1).money, 0.001);

        answer("credit/creditbillslist", 100, "成功", "[]");
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        settle();
        has(screen(a), "[暂无数据]");

        answer("credit/creditbillsmanage", 100, "成功", "[]");
        tap(bills, R.id.tvYear_activity_credit_bill);
        item((AdapterView<?>) dialog().findViewById(R.id.lvItems_dialog_singchoice), 0);
        has(screen(bills), "[暂无信用账单]");
    }

    // J53: a bill with nothing owed has its 还款 disabled, and shown grey instead of red.
    @Test
    public void aPaidBillsRepayIsGrey() throws Exception {
        edit("credit/creditbillslist", "\"repayment\": 0.0", "\"repayment\": 800.0");
        CreditRecordActivity records = myRow(R.id.llXyjl_fragment_my);
        tap(more(records));
        CreditBillActivity bills = follow(records);
        item(bills, R.id.listView_activity_credit_bill, 1);
        CreditBillListActivity a = follow(bills);
        LinearLayout cards = a.findViewById(R.id.lLCreditArea_activity_bill_list);
        View owed = cards.getChildAt(0).findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem);
        View paid = cards.getChildAt(1).findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem);
        assertFalse(paid.isEnabled());
        assertEquals(0xFFD32E12, ((ColorDrawable) owed.getBackground().getCurrent()).getColor());
        assertEquals(0xFF757575, ((ColorDrawable) paid.getBackground().getCurrent()).getColor());
    }

    // J53 from the credit reminder on the home screen: the reminded dealers' bills.
    @Test
    public void reminderOpensTheRemindedDealersBills() throws Exception {
        edit("user/login", "\"loansremindFlag\": 0", "\"loansremindFlag\": 1", "\"remindDealerIds\": []", "\"remindDealerIds\": [\"12\"]");
        MainActivity main = login();
        has(dialogText(), "[您使用的信用额度即将到期\n请尽快处理，以免给您的使用带来不便。]");
        dialogTap("立即处理");
        CreditBillListActivity a = follow(main);
        has(sent("credit/creditbillslist"), "\"dealerIds\":[\"12\"]");
        has(sent("credit/creditbillslist"), "\"type\":2");
        has(screen(a), "[信用账单] [杭州润通汽配有限公司]");
    }

    // J54: a bill's detail, its two tabs, an order row, "立即还款"; a paid bill has no repay button.
    @Test
    public void billDetail() throws Exception {
        CreditRecordActivity records = myRow(R.id.llXyjl_fragment_my);
        tap(more(records));
        CreditBillActivity bills = follow(records);
        item(bills, R.id.listView_activity_credit_bill, 1);
        CreditBillListActivity list = follow(bills);
        tap(list, R.id.llLoansArea_adapter_repay_creditbill_listitem);
        CreditBillDetailActivity a = follow(list);
        assertEquals("{\"accountId\":\"401\"}}", body("credit/creditbillinfo"));
        has(screen(a), "[账单详情] [立即还款] [账单金额] [3500.00] [已还金额] [1000.00] [未还金额] [2500.00] [还款日期：2026-08-09] [消费明细] [还款明细]",
                "[2026.07.09] [-￥1344.00] [订单编号：SN2026071000101]");
        has(sent("credit/creditbillsdetaillist"), "\"type\":");

        XListView spent = null;
        ViewGroup pager = a.findViewById(R.id.pager_activity_creditbill_detail);
        for (int i = 0; i < pager.getChildCount() && spent == null; i++) {
            XListView l = pager.getChildAt(i).findViewById(R.id.listview_fragment_creditbill_detail_list);
            if (texts(l, new StringBuilder()).indexOf("订单编号") >= 0) {
                spent = l;
            }
        }
        item(spent, 1);
        assertEquals("SN2026071000101", started(a).getStringExtra("orderNo"));
        click(a, "还款明细");
        has(screen(a), "[+￥1344.00]");

        tap(more(a));
        assertRepay(started(a), true, "11", "401", 2500, 2500);

        answer("credit/creditbillinfo", 100, "成功", "{\"id\":\"402\",\"dealerId\":\"11\",\"amount\":2800.0,\"repayment\":2800.0,\"repaymentTime\":1783612800000}");
        answer("credit/creditbillsdetaillist", 100, "成功", "[]");
        CreditBillDetailActivity paid = start(CreditBillDetailActivity.class, new Intent().putExtra("dataId", "402"));
        assertEquals(View.INVISIBLE, more(paid).getVisibility());
        has(screen(paid), "[未还金额] [0.00]", "[暂无记录]");
    }

    // J55: from a dealer's "还款" to the bank page and back; the status query answers unpaid.
    @Test
    public void repayByBankPage() throws Exception {
        CreditManagerListActivity list = myRow(R.id.llDpxy_fragment_my);
        tap(list, R.id.tvOptionRight_adapter_credit_manager_listitem);
        RepayActivity a = follow(list);
        has(screen(a), "[还款] [您当前应还金额为3500.00元] [还款金额（元）] [请输入还款金额] [选择支付方式] [银联支付] [支付宝支付] [微信支付] [立即还款]");
        type(a, R.id.etMoney_activity_repay, "1000");
        click(a, "立即还款");
        assertEquals("{\"returnMoneyList\":[{\"dealerId\":\"11\",\"money\":1000.0}],\"payChannel\":3}}", body("returns/save"));
        ShadowActivity.IntentForResult bank = shadowOf(a).getNextStartedActivityForResult();
        assertStarts(Html5Activity.class, bank.intent);
        assertEquals("http://api.example:9080/pay/bank.html?orderNo=RT2026071000001", bank.intent.getStringExtra("url"));

        shadowOf(a).receiveResult(bank.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("{\"orderNo\":\"RT2026071000001\"}}", body("returns/querystatus"));
        assertEquals(" [温馨提示] [请确认是否还款成功？] [重新还款] [还款成功]", dialogText());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        dialogTap("还款成功");
        assertTrue(a.isFinishing());
    }

    // J55: several bills at once (amount fixed); Alipay and WeChat stand-ins answer unpaid; a paid status.
    @Test
    public void repayByAlipayAndWeChat() throws Exception {
        Intent two = repayIntent(false, new ReturnMoneyDto("11", "401", 500, 2500), new ReturnMoneyDto("12", "403", 800, 800));
        RepayActivity a = start(RepayActivity.class, two);
        EditText money = a.findViewById(R.id.etMoney_activity_repay);
        assertEquals("1300.00", money.getText().toString());
        assertFalse(money.isEnabled());
        has(screen(a), "[您当前应还金额为3300.00元]");

        PayTask.setPaidForTest(false);
        tap(a, R.id.llPayTypeAlipay_pay_channel_layout);
        click(a, "立即还款");
        has(sent("returns/save"), "\"payChannel\":1");
        has(sent("returns/save"), "{\"dealerId\":\"12\",\"loansAccountId\":\"403\",\"money\":800.0}");
        assertEquals(" [温馨提示] [请确认是否还款成功？] [重新还款] [还款成功]", dialogText());
        dialogTap("重新还款");
        assertTrue(a.isFinishing());
        controller(a).pause().stop().destroy();

        answer("returns/querystatus", 100, "成功", "{\"status\":\"1\"}");
        WXAPIFactory.setPaidForTest(false);
        RepayActivity b = start(RepayActivity.class, two);
        tap(b, R.id.llPayTypeWx_pay_channel_layout);
        click(b, "立即还款");
        has(sent("returns/save"), "\"payChannel\":2");
        Intent wx = shadowOf(b).peekNextStartedActivity();
        assertEquals("com.taldatec.sone.wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
        follow(b);
        assertEquals(" [温馨提示] [还款成功！] [确定]", dialogText());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        dialogTap("确定");
        assertTrue(b.isFinishing());
    }

    // J55 rules: wrong arguments, the amount checks, and the server refusing or answering without a body.
    @Test
    public void repayChecks() throws Exception {
        RepayActivity bad = start(RepayActivity.class, repayIntent(true, new ReturnMoneyDto("11", "401", 1, 1), new ReturnMoneyDto("12", "403", 1, 1)));
        assertEquals("参数错误", lastToast());
        assertTrue(bad.isFinishing());
        assertTrue(start(RepayActivity.class, repayIntent(true)).isFinishing());

        RepayActivity a = start(RepayActivity.class, repayIntent(true, new ReturnMoneyDto("11", null, 0, 3500)));
        EditText money = a.findViewById(R.id.etMoney_activity_repay);
        click(a, "立即还款");
        assertEquals("请输入还款金额", lastToast());
        money.setText("0");
        tap(a, R.id.btnPay_activity_repay);
        assertEquals("请输入还款金额", lastToast());
        money.setText("3500.01");
        tap(a, R.id.btnPay_activity_repay);
        assertEquals("还款金额大于已用额度", lastToast());
        assertNull(body("returns/save"));

        money.setText("3500");
        answer("returns/save", 127, "还款金额超过已用金额", "null");
        tap(a, R.id.btnPay_activity_repay);
        assertEquals("还款金额超过已用金额", lastToast());
        answer("returns/save", 100, "成功", "null");
        tap(a, R.id.btnPay_activity_repay);
        assertEquals("未知错误", lastToast());
        answer("returns/save", 100, "成功", "{\"orderNo\":\"RT1\",\"params\":\"\"}");
        tap(a, R.id.llPayTypeAlipay_pay_channel_layout);
        tap(a, R.id.btnPay_activity_repay);
        assertEquals("未知错误", lastToast());
        assertNull(started(a));
        assertFalse(a.isFinishing());
    }
}
