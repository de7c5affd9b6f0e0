/*
 * Drives the credit screens and checks what they show, what they send and what they start. The
 * screens covered are the credit hub from the home grid, per-dealer store credit from the My page,
 * credit records, yearly and monthly bills, a bill's detail, and the repay screen with its three
 * pay channels. Each test logs in or starts an activity directly, then taps through it. The checks
 * cover rendered text, the request bodies the app sent, toasts, dialogs and started intents. Tests
 * edit the "credits", "bills" and "records" tables mid-flow so that a later reload has to show the
 * change.
 */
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

import com.google.gson.JsonObject;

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
        // Null when nothing was sent to that method.
        String s = sent(method);
        // Skips the 7 characters of "body": so the result starts at the body's own brace and runs
        // to the end of the sent text, envelope brace included; that is why every expected body
        // ends in "}}", e.g. {"dealerIds":[]}}.
        return s == null ? null : s.substring(s.indexOf("\"body\":") + 7);
    }

    /** The title's right-hand button ("账单管理", "立即还款"). */
    private static View more(Activity a) {
        // Every credit screen uses the common title layout, so this one id serves all of them; on
        // the bill detail it turns INVISIBLE once nothing is owed.
        return a.findViewById(R.id.flMore_common_title);
    }

    /**
     * The extra is read back as Serializable, and the unchecked cast assumes each element is a
     * ReturnMoneyDto, as repayIntent and the app put them.
     */
    @SuppressWarnings("unchecked")
    private static List<ReturnMoneyDto> repayList(Intent i) {
        return (List<ReturnMoneyDto>) i.getSerializableExtra("returnMoneyList");
    }

    /**
     * Compares only the first list entry; money is the amount to pay now and total what is still
     * owed, both doubles compared within 0.001.
     */
    private static void assertRepay(Intent i, boolean editable, String dealerId, String billId, double money, double total) {
        assertStarts(RepayActivity.class, i);
        // The default is !editable, so an intent lacking the extra returns the wrong value and
        // fails instead of passing by default.
        assertEquals(editable, i.getBooleanExtra("editable", !editable));
        ReturnMoneyDto d = repayList(i).get(0);
        assertEquals(dealerId, d.dealerId);
        assertEquals(billId, d.loansAccountId);
        assertEquals(money, d.money, 0.001);
        assertEquals(total, d.totalMoney, 0.001);
    }

    /** The stand-in's credit line of the user at {@code dealerId}. */
    private JsonObject credit(String dealerId) {
        // Linear search by dealerId; get() throws NoSuchElementException for a dealer without a
        // credit line, so callers pass ids that exist, such as 11.
        return table("credits").stream().filter(k -> dealerId.equals(k.get("dealerId").getAsString())).findFirst().get();
    }

    /** Picks {@code year} in the bills' year dialog. */
    private static void year(CreditBillActivity bills, String year) {
        tap(bills, R.id.tvYear_activity_credit_bill);
        AdapterView<?> years = dialog().findViewById(R.id.lvItems_dialog_singchoice);
        // The year list starts at the current year and counts down, so the row is the difference:
        // with current year Y, year Y-2 is row 2.
        item(years, Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year));
    }

    /**
     * Builds the extras RepayActivity reads: the flag plus an ArrayList of the items in the given
     * order; with no items the list is empty, which repayChecks expects to finish the screen.
     */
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
        // Grid cell 2 opens the hub here; once thirdPartyCreditAreaFlag is 0 the same cell opens
        // the store-credit list instead.
        item(main, R.id.gridViewModul_fragment_home24, 2);
        CreditLoanTabActivity hub = follow(main);
        has(screen(hub), "[信用/U金库] [账单管理] [U金库] [信用] [我已阅读并同意以上协议] [申请开通]",
                "[杭州润通汽配有限公司] [1000.00] [可用额度] [3500.00] [已用额度]");
        // The hub asks for all the user's credit lines with an empty dealer list.
        assertEquals("{\"dealerIds\":[]}}", body("credit/queryusercreditlist"));
        ShadowWebView web = shadowOf((android.webkit.WebView) hub.findViewById(R.id.webView_fragment_sysdloan));
        // Before agreeing, the web view shows the agreement page.
        assertEquals("http://portal.example:9080/thirdpartycredit/agreement.html", web.getLastLoadedUrl());

        // the page's file chooser asks for a picture; cancelling answers the page with null
        Uri[] chosen = {Uri.EMPTY};
        ((CustomWebChromeClient) web.getWebChromeClient()).openFileChooser(v -> chosen[0] = v);
        assertEquals("选择图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        assertNull(chosen[0]);

        click(hub, "申请开通");
        // With the checkbox unticked the refusal is local: a toast and no agreeagreement request
        // at all.
        assertEquals("请先同意协议", lastToast());
        assertNull(body("thirdpartycredit/agreeagreement"));

        ((CheckBox) hub.findViewById(R.id.chkAgreement_fragment_sysdloan)).setChecked(true);
        // An answer with code 1 and a message shows that message as a toast and keeps the bottom
        // bar with checkbox and button.
        answer("thirdpartycredit/agreeagreement", 1, "您所在地区暂未开通", "null");
        click(hub, "申请开通");
        assertEquals("您所在地区暂未开通", lastToast());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.llBottom_fragment_sysdloan).getVisibility());

        // Passing null to answer restores the normal reply; on success the bar goes and the web
        // view moves to the index page with user id 1001.
        answer("thirdpartycredit/agreeagreement", null);
        click(hub, "申请开通");
        assertEquals(View.GONE, hub.findViewById(R.id.llBottom_fragment_sysdloan).getVisibility());
        assertEquals("http://portal.example:9080/thirdpartycredit/index.html?userId=1001", web.getLastLoadedUrl());

        tap(more(hub));
        assertStarts(CreditBillActivity.class, started(hub));
    }

    // J48: a user who has agreed goes straight to the SYSD page; J49 entry when the U-vault is not offered.
    @Test
    public void agreedUserSeesSysdPageAndOthersGetStoreCredit() throws Exception {
        set(me(), "thirdPartyCreditAgreement", "1");
        MainActivity main = login();
        item(main, R.id.gridViewModul_fragment_home24, 2);
        CreditLoanTabActivity hub = follow(main);
        // thirdPartyCreditAgreement "1" marks the agreement as accepted, so the bar is gone and
        // the index page loads at once.
        assertEquals(View.GONE, hub.findViewById(R.id.llBottom_fragment_sysdloan).getVisibility());
        assertEquals("http://portal.example:9080/thirdpartycredit/index.html?userId=1001", url(hub, R.id.webView_fragment_sysdloan));

        set(me(), "thirdPartyCreditAreaFlag", "0");
        item(main, R.id.gridViewModul_fragment_home24, 2);
        CreditManagerListActivity list = follow(main);
        has(screen(list), "[店铺信用] [账单管理]", "[浙江驰安轮胎商行]");
        // The store-credit list sends no dealerIds field at all, unlike the hub.
        assertEquals("{}}", body("credit/queryusercreditlist"));
    }

    // J49: My page "店铺信用": rows and their three actions, batch repay with its checks, reload after paying.
    @Test
    public void storeCreditPerDealer() throws Exception {
        CreditManagerListActivity a = myRow(R.id.llDpxy_fragment_my);
        LinearLayout rows = a.findViewById(R.id.lLCreditArea_fragment_credit_managerlist);
        // One row per entry in the credits table.
        assertEquals(3, rows.getChildCount());
        View row0 = rows.getChildAt(0);

        // The row's three targets: the left option opens the dealer's shop, the loans area its
        // credit detail, and the right option an editable repay of the whole used amount.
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

        // Batch mode adds a per-row amount field preset to the used amount, and a footer whose
        // total stays zero until rows are picked.
        click(a, "批量还款");
        has(screen(a), "[还款金额：] [3500.00] [/3500.00]", "[全选] [合计：￥00.0] [取消] [确认]");
        click(a, "确认");
        assertEquals("请选择店铺", lastToast());
        // Looked up afresh so taps and edits reach the rows shown in batch mode.
        rows = a.findViewById(R.id.lLCreditArea_fragment_credit_managerlist);
        tap(rows.getChildAt(0).findViewById(R.id.llCompanyArea_adapter_credit_manager_listitem));
        // Selecting the row adds its preset amount to the total.
        has(screen(a), "[合计：￥3500.00]");
        EditText amount = rows.getChildAt(0).findViewById(R.id.edPay_adapter_credit_manager_listitem);
        amount.setText("4000");
        click(a, "确认");
        // 4000 is more than the 3500 owed, so confirm is refused.
        assertEquals("输入金额不能大于需还金额", lastToast());
        amount.setText("1000.456");
        // The field keeps two decimals by cutting, not rounding: 1000.456 becomes 1000.45, not
        // 1000.46, and the total follows.
        assertEquals("1000.45", amount.getText().toString());
        has(screen(a), "[合计：￥1000.45]");
        click(a, "确认");
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        // Batch repay starts RepayActivity for a result, not editable, with the one picked row:
        // 1000.45 to pay of 3500 used.
        assertRepay(pay.intent, false, "11", null, 1000.45, 3500);
        assertEquals(1, repayList(pay.intent).size());

        // the list reloads: meanwhile the credit lines have been withdrawn
        table("credits").clear();
        // RESULT_OK makes the list reload, so the emptied table shows the no-credit text and none
        // of the old rows.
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
                "[4500.00] [信用总额度]", "[1000.00] [剩余信用额度]", "[1个月] [账单周期] [每月10日] [账单还款日]",
                "[资金明细]", "[2026.07.10] [订单] [-1344.00]");
        // The detail asks for the movements of this one dealer only.
        assertEquals("{\"dealerIds\":[\"11\"]}}", body("credit/queryuselist"));

        tap(more(a));
        assertStarts(CreditBillActivity.class, started(a));

        tap(a, R.id.btnPay_activity_repayment);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        // The pay button opens an editable repay of the full 3500 used; after RESULT_OK the screen
        // reloads and, with nothing changed, still shows 3500.
        assertRepay(pay.intent, true, "11", null, 3500, 3500);
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        settle();
        has(screen(a), "[3500.00] [还款]");

        // a dealer whose credit has no term and is unused: nothing to repay, no movements
        tap(((ViewGroup) list.findViewById(R.id.lLCreditArea_fragment_credit_managerlist)).getChildAt(2)
                .findViewById(R.id.llLoansArea_adapter_credit_manager_listitem));
        RepaymentActivity none = follow(list);
        has(screen(none), "[南京恒达汽配商行]", "[不限] [账单周期] [不限] [账单还款日]", "[暂无资金明细]");
        // Row 2's dealer has no term and no use: period and due day read as unlimited, and the pay
        // button is INVISIBLE, keeping its space.
        assertEquals(View.INVISIBLE, none.findViewById(R.id.btnPay_activity_repayment).getVisibility());
        // a dealer that gives no credit
        start(RepaymentActivity.class, new Intent().putExtra("dealerId", "99").putExtra("titleName", "x"));
        // Dealer 99 has no credit line, and the screen answers with the generic unknown-error
        // toast.
        assertEquals("未知错误", lastToast());
    }

    // J51 (and the mend: rows of the second tab open their order too): credit records in two tabs.
    @Test
    public void creditRecordsInBothTabs() throws Exception {
        CreditRecordActivity a = myRow(R.id.llXyjl_fragment_my);
        has(screen(a), "[信用记录] [账单管理] [信用] [U金库]", "[杭州润通汽配有限公司] [2026-07-10] [-1344.00]", "[2026-07-08] [+1000.00]");
        // The credit tab asks for use types 1 and 2; the U-vault tab below asks for type 0, and
        // each list shows only its own rows.
        assertEquals("{\"types\":[1,2]}}", body("credit/queryuselist"));
        item(a, R.id.listview1_activity_credit_record, 1);
        // Position 1 of the list passes that record's order number on.
        assertEquals("SN2026071000101", started(a).getStringExtra("orderNo"));

        click(a, "U金库");
        assertEquals("{\"types\":[0]}}", body("credit/queryuselist"));
        has(screen(a), "[杭州润通汽配有限公司] [2026-06-20] [￥460.00]");
        assertFalse(screen(a).contains("1344"));
        item(a, R.id.listview2_activity_credit_record, 1);
        Intent order = assertStarts(OrderDetailActivity.class, started(a));
        assertEquals("SN2026062000103", order.getStringExtra("orderNo"));

        table("records").clear();
        click(a, "信用");
        // With the records table emptied, switching back to the credit tab reloads it and shows
        // its empty view.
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
        // The screen opens on the current year's monthly cards; a month with nothing owed says so
        // instead of an amount.
        has(screen(bills), "[信用账单] [账单年份] [选择年份] [▼]", "[7月信用账单] [￥：3260.00] [6月信用账单] [无欠款]");

        tap(bills, R.id.tvYear_activity_credit_bill);
        AdapterView<?> years = dialog().findViewById(R.id.lvItems_dialog_singchoice);
        assertTrue(dialogText(), dialogText().startsWith(" [选择年份] [" + Calendar.getInstance().get(Calendar.YEAR) + "]"));
        // The dialog runs from the current year down to 2015, the order year() relies on when it
        // turns a year into a row.
        assertEquals("2015", years.getAdapter().getItem(years.getCount() - 1));
        item(years, years.getCount() - 1);
        // Picking 2015 sends that year and, with no bills then, shows the empty text.
        assertEquals("{\"year\":\"2015\"}}", body("credit/creditbillsmanage"));
        has(screen(bills), "[暂无信用账单]");
        year(bills, "2026");
        assertEquals("2026", text(bills, R.id.tvYear_activity_credit_bill));

        item(bills, R.id.listView_activity_credit_bill, 1);
        CreditBillListActivity a = follow(bills);
        // The month's list is asked for by month, year and type 1; the reminder path sends type 2
        // with dealer ids.
        assertEquals("{\"month\":\"7\",\"year\":\"2026\",\"type\":1}}", body("credit/creditbillslist"));
        has(screen(a), "[7月信用账单] [杭州润通汽配有限公司] [3500.00] [账单金额] [1000.00] [已还金额] [2500.00] [待还金额] [还款日期:2026-08-09] [还款]",
                "[浙江驰安轮胎商行] [760.00]", "[批量还款]");
        LinearLayout cards = a.findViewById(R.id.lLCreditArea_activity_bill_list);
        tap(cards.getChildAt(0).findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem));
        // A card's repay is editable for bill 401, both amounts being what is still owed: 3500
        // billed minus 1000 repaid is 2500.
        assertRepay(started(a), true, "11", "401", 2500, 2500);
        tap(cards.getChildAt(0).findViewById(R.id.llLoansArea_adapter_repay_creditbill_listitem));
        // The card body opens the bill's detail by its id.
        assertEquals("401", started(a).getStringExtra("dataId"));

        // 取消 with nothing focused (it used to throw an NPE here)
        click(a, "批量还款");
        // Cancel is checked with no view focused; afterwards the batch button is back and the
        // submit area is GONE.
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
        // 900 on the second card is more than its 760 owed, so submit is refused.
        assertEquals("输入金额不能大于需还金额", lastToast());
        ((EditText) cards.getChildAt(1).findViewById(R.id.edPay_adapter_repay_creditbill_listitem)).setText("760");
        ((EditText) cards.getChildAt(0).findViewById(R.id.edPay_adapter_repay_creditbill_listitem)).setText("500");
        click(a, "全选");
        // Select-all picks both cards and sums the typed amounts: 500 + 760 = 1260.
        has(screen(a), "[合计：￥1260.00]");
        tap(a, R.id.btnSubmit_activity_bill_list);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        // One fixed-amount RepayActivity start carries both bills, in card order.
        assertRepay(pay.intent, false, "11", "401", 500, 2500);
        assertEquals(760, repayList(pay.intent).get(1).money, 0.001);

        // the list reloads: meanwhile the bills have been closed
        table("bills").clear();
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        settle();
        // RESULT_OK reloads the month, which now has no bills.
        has(screen(a), "[暂无数据]");
    }

    // J53: a bill with nothing owed has its 还款 disabled, and shown grey instead of red.
    @Test
    public void aPaidBillsRepayIsGrey() throws Exception {
        set(record("bills", "403"), "repayment", 760.0);
        CreditRecordActivity records = myRow(R.id.llXyjl_fragment_my);
        tap(more(records));
        CreditBillActivity bills = follow(records);
        item(bills, R.id.listView_activity_credit_bill, 1);
        CreditBillListActivity a = follow(bills);
        LinearLayout cards = a.findViewById(R.id.lLCreditArea_activity_bill_list);
        View owed = cards.getChildAt(0).findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem);
        View paid = cards.getChildAt(1).findViewById(R.id.tvOptionRight_adapter_repay_creditbill_listitem);
        // Bill 403 has 760 repaid of 760, so nothing is owed and its repay view is disabled.
        assertFalse(paid.isEnabled());
        // getCurrent() gives the drawable for the view's present state, so the owing card reads
        // red and the paid one grey.
        assertEquals(0xFFD32E12, ((ColorDrawable) owed.getBackground().getCurrent()).getColor());
        assertEquals(0xFF757575, ((ColorDrawable) paid.getBackground().getCurrent()).getColor());
    }

    // J53 from the credit reminder on the home screen: the reminded dealers' bills.
    @Test
    public void reminderOpensTheRemindedDealersBills() throws Exception {
        set(me(), "loansremindFlag", 1, "remindDealerIds", new String[] {"12"});
        MainActivity main = login();
        // loansremindFlag 1 on the user makes login raise the reminder dialog.
        has(dialogText(), "[您使用的信用额度即将到期\n请尽快处理，以免给您的使用带来不便。]");
        dialogTap("立即处理");
        CreditBillListActivity a = follow(main);
        has(sent("credit/creditbillslist"), "\"dealerIds\":[\"12\"]");
        // Its action opens the bills of the reminded dealer ids with type 2, so only dealer 12's
        // card shows.
        has(sent("credit/creditbillslist"), "\"type\":2");
        has(screen(a), "[信用账单] [浙江驰安轮胎商行] [760.00]");
        assertFalse(screen(a).contains("杭州润通汽配有限公司"));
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
        // The detail is fetched by the bill's accountId.
        assertEquals("{\"accountId\":\"401\"}}", body("credit/creditbillinfo"));
        has(screen(a), "[账单详情] [立即还款] [账单金额] [3500.00] [已还金额] [1000.00] [未还金额] [2500.00] [还款日期：2026-08-09] [消费明细] [还款明细]",
                "[2026.07.10] [-￥1344.00] [订单编号：SN2026071000101]");
        has(sent("credit/creditbillsdetaillist"), "\"type\":");

        XListView spent = null;
        ViewGroup pager = a.findViewById(R.id.pager_activity_creditbill_detail);
        // The pages are searched for the list showing order numbers, as a ViewPager's child order
        // need not match its tab order.
        for (int i = 0; i < pager.getChildCount() && spent == null; i++) {
            XListView l = pager.getChildAt(i).findViewById(R.id.listview_fragment_creditbill_detail_list);
            if (texts(l, new StringBuilder()).indexOf("订单编号") >= 0) {
                spent = l;
            }
        }
        item(spent, 1);
        assertEquals("SN2026071000101", started(a).getStringExtra("orderNo"));
        click(a, "还款明细");
        has(screen(a), "[+￥1000.00]");

        tap(more(a));
        // The title button opens an editable repay of the 2500 still owed.
        assertRepay(started(a), true, "11", "401", 2500, 2500);
        // repaid in full meanwhile: back on the detail, the repay button is gone
        set(record("bills", "401"), "repayment", 3500.0);
        // Pause and resume reload the detail; with 3500 of 3500 repaid nothing is owed and the
        // title button turns INVISIBLE.
        controller(a).pause().resume();
        settle();
        assertEquals(View.INVISIBLE, more(a).getVisibility());

        CreditBillDetailActivity paid = start(CreditBillDetailActivity.class, new Intent().putExtra("dataId", "402"));
        assertEquals(View.INVISIBLE, more(paid).getVisibility());
        // Bill 402 is paid from the start: no button, 0.00 unpaid and no records.
        has(screen(paid), "[未还金额] [0.00]", "[暂无记录]");

        // turned: the restored pages still list this bill's spending and its repayments
        Activity turned = controller(a).recreate().get();
        settle();
        has(screen(turned), "[-￥1344.00] [订单编号：SN2026071000101]", "[+￥1000.00]");
        // The recreated pages fetch again with accountId 401 and show both the spending and the
        // repayment.
        has(sent("credit/creditbillsdetaillist"), "\"accountId\":\"401\"");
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
        // With no channel tapped the request carries payChannel 3, and the entry has a dealer but
        // no bill id.
        assertEquals("{\"returnMoneyList\":[{\"dealerId\":\"11\",\"money\":1000.0}],\"payChannel\":3}}", body("returns/save"));
        ShadowActivity.IntentForResult bank = shadowOf(a).getNextStartedActivityForResult();
        assertStarts(Html5Activity.class, bank.intent);
        String url = bank.intent.getStringExtra("url");
        // The saved order number, RT and 13 digits, goes into the bank page opened in
        // Html5Activity for a result.
        assertTrue(url, url.matches("http://api\\.example:9080/pay/bank\\.html\\?orderNo=RT\\d{13}"));

        shadowOf(a).receiveResult(bank.intent, Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled return still queries the status of that order number, cut from the URL at
        // "RT".
        assertEquals("{\"orderNo\":\"" + url.substring(url.indexOf("RT")) + "\"}}", body("returns/querystatus"));
        assertEquals(" [温馨提示] [请确认是否还款成功？] [重新还款] [还款成功]", dialogText());
        // The query answers unpaid, so the user is asked to confirm, and RESULT_OK is already set
        // before any button is tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        dialogTap("还款成功");
        assertTrue(a.isFinishing());
    }

    // J55: several bills at once (amount fixed); Alipay answers unpaid; WeChat pays, and the credit shows it.
    @Test
    public void repayByAlipayAndWeChat() throws Exception {
        Intent two = repayIntent(false, new ReturnMoneyDto("11", "401", 500, 2500), new ReturnMoneyDto("12", "403", 760, 760));
        RepayActivity a = start(RepayActivity.class, two);
        EditText money = a.findViewById(R.id.etMoney_activity_repay);
        // Two fixed bills: the field shows the sum of the amounts, 500 + 760 = 1260.00, and is
        // disabled, while the owed line sums the totals, 2500 + 760 = 3260.00.
        assertEquals("1260.00", money.getText().toString());
        assertFalse(money.isEnabled());
        has(screen(a), "[您当前应还金额为3260.00元]");

        PayTask.setPaidForTest(false);
        tap(a, R.id.llPayTypeAlipay_pay_channel_layout);
        click(a, "立即还款");
        // The Alipay channel sends payChannel 1, and each entry carries its bill's loansAccountId.
        has(sent("returns/save"), "\"payChannel\":1");
        has(sent("returns/save"), "{\"dealerId\":\"12\",\"loansAccountId\":\"403\",\"money\":760.0}");
        assertEquals(" [温馨提示] [请确认是否还款成功？] [重新还款] [还款成功]", dialogText());
        dialogTap("重新还款");
        // After the unpaid answer, 重新还款 finishes the screen too.
        assertTrue(a.isFinishing());
        controller(a).pause().stop().destroy();

        WXAPIFactory.setPaidForTest(true);
        RepayActivity b = start(RepayActivity.class, two);
        tap(b, R.id.llPayTypeWx_pay_channel_layout);
        click(b, "立即还款");
        has(sent("returns/save"), "\"payChannel\":2");
        // WeChat sends payChannel 2 and hands over to the app's WXPayEntryActivity; follow runs
        // it, and the paid result brings a plain success dialog.
        Intent wx = shadowOf(b).peekNextStartedActivity();
        assertEquals("com.taldatec.sone.wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
        follow(b);
        assertEquals(" [温馨提示] [还款成功！] [确定]", dialogText());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        dialogTap("确定");
        assertTrue(b.isFinishing());
        // dealer 11 has 500 less used, dealer 12 nothing; the bill of July has those repayments
        has(screen(start(CreditManagerListActivity.class, null)), "[杭州润通汽配有限公司] [1500.00] [可用额度] [3000.00] [已用额度]",
                "[浙江驰安轮胎商行] [10000.00] [可用额度] [0.00] [已用额度]");
        // Dealer 11's use drops from 3500 to 3000, so its available rises to 1500; bill 401 shows
        // 1000 + 500 = 1500 repaid and 2500 - 500 = 2000 left.
        has(screen(start(CreditBillDetailActivity.class, new Intent().putExtra("dataId", "401"))), "[已还金额] [1500.00] [未还金额] [2000.00]");
    }

    // J55 rules: wrong arguments, the amount checks, and the server refusing or answering without a body.
    @Test
    public void repayChecks() throws Exception {
        RepayActivity bad = start(RepayActivity.class, repayIntent(true, new ReturnMoneyDto("11", "401", 1, 1), new ReturnMoneyDto("12", "403", 1, 1)));
        assertEquals("参数错误", lastToast());
        // An editable repay accepts one entry only: two give 参数错误 and the screen finishes, as it
        // does with none.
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
        // The amount checks run before any request: empty and 0 both ask for an amount, 3500.01 is
        // over the 3500 used, and returns/save is never sent.
        assertNull(body("returns/save"));

        // meanwhile 500 has been repaid elsewhere: the server refuses more than is used now
        set(credit("11"), "loansUsed", 3000.0);
        money.setText("3500");
        tap(a, R.id.btnPay_activity_repay);
        // The screen still counts 3500 as used, so 3500 passes its own check and the server's
        // refusal is shown instead.
        assertEquals("还款金额超过已用金额", lastToast());
        answer("returns/save", 100, "成功", "null");
        tap(a, R.id.btnPay_activity_repay);
        // A success code with a null body ends in the unknown-error toast.
        assertEquals("未知错误", lastToast());
        answer("returns/save", 100, "成功", "{\"orderNo\":\"RT1\",\"params\":\"\"}");
        tap(a, R.id.llPayTypeAlipay_pay_channel_layout);
        tap(a, R.id.btnPay_activity_repay);
        assertEquals("未知错误", lastToast());
        assertNull(started(a));
        // With this answer and the Alipay channel the result is again unknown error: nothing
        // starts and the screen stays open.
        assertFalse(a.isFinishing());
    }
}
