/*
 * Tests of paying a submitted order and of the result screen. pay goes from login through the cart
 * and the confirmation to the pay screen and keeps the confirmation in mConfirm, so tests can
 * check that it finishes once payment ends. The pay screen splits the total into a credit part per
 * dealer, capped by each dealer's credit, and an online part; order/pay sends the channel (1, 2, 3
 * or 7) and the credit list. NO is the order number the next order gets, built from today's date,
 * and NEXT is the one after it, used when an order is split per dealer.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sone.view.InputDialog;
import com.taldatec.sone.wxapi.WXPayEntryActivity;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J35 pay an order, J36 the payment result. */
public class ShoppingPayTest extends ShoppingBaseTest {
    /**
     * Set only in pay(confirm), so it refers to the confirmation of the current test.
     */
    private OrderConfirmActivity mConfirm;

    /** The numbers the stand-in gives the next orders (five orders are there before). */
    private static final String NO = "SN" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "00206", NEXT = NO.replace("206", "207");

    /** Cart, confirm, submit: the pay screen. */
    private PayTypeActivity pay() {
        // Checks out all three cart lines through ShoppingOrderTest.confirm.
        return pay(ShoppingOrderTest.confirm(tab(login(), R.id.rBtnCart_activity_main)));
    }

    private PayTypeActivity pay(OrderConfirmActivity confirm) {
        mConfirm = confirm;
        click(mConfirm, "提交订单");
        return follow(mConfirm);
    }

    @Test
    public void j35_j36_bankPageThenTheUnpaidAnswerEndsOnTheFailure() {
        PayTypeActivity pay = pay();
        // The first dealer's 1804 is capped by its 1000 credit and the second's 1520 is covered in
        // full: 1000 + 1520 = 2520 on credit, 3324 − 2520 = 804 online.
        has(screen(pay), "[合计：￥3324.00]", "[杭州润通汽配有限公司] [可用信用：] [￥1000.00] [1000.00]",
                "[信用额度支付] [￥2520.00] [在线支付] [￥804.00]", "[您暂时还未开通信贷支付] [申请开通]");
        // The default channel 3 opens a bank page at a URL with the order number; coming back
        // queries the status, and because the order is still unpaid the result is a failure even
        // after the success answer.
        click(pay, "确认支付");
        has(sent("order/pay"), "\"orderNo\":\"" + NO + "\"", "\"payChannel\":3",
                "\"useLoansList\":[{\"dealerId\":\"11\",\"useLoans\":1000.0},{\"dealerId\":\"12\",\"useLoans\":1520.0}]");
        Html5Activity bank = follow(pay);
        assertEquals("http://api.example:9080/pay/bank.html?orderNo=" + NO, bank.getIntent().getStringExtra("url"));
        back(pay, bank);
        has(sent("order/querystatus"), "{\"orderNo\":\"" + NO + "\"}");
        has(dialogText(), "[请确认是否支付成功？]");
        dialogTap("支付成功");
        PayResultActivity result = follow(pay);
        assertTrue(pay.isFinishing());
        has(screen(result), "[支付失败]", "[亲，本次支付失败！]", "请耐心等待", "[重新下单]");
        tap(result, R.id.ivBack_common_title);
        // The confirmation finishes once it comes back into view after the failure.
        controller(mConfirm).pause().resume();
        settle();
        assertTrue(mConfirm.isFinishing());
    }

    @Test
    public void j35_creditAmountChecksTogglesAndTheServerCodes() throws Exception {
        PayTypeActivity pay = pay();
        // The first dealer's amount is entered in a dialog: 2000 exceeds its 1804 group, 1500
        // exceeds its 1000 credit, and an empty entry is refused.
        tap(row(pay.findViewById(R.id.llLoansArea_activity_paytype), "杭州润通汽配有限公司").findViewById(R.id.tvInputLoans_paytype_loanstem_layout));
        EditText input = ((InputDialog) dialog()).getInputView();
        for (String[] c : new String[][] {{"2000", "输入金额大于了订单金额"}, {"1500", "输入金额大于了剩余额度"}, {"", "请输入"}}) {
            input.setText(c[0]);
            dialogTap("确定");
            assertEquals(c[1], lastToast());
        }
        input.setText("500");
        dialogTap("确定");
        // With 500 from the first dealer: 500 + 1520 = 2020 on credit and 3324 − 2020 = 1304
        // online.
        has(screen(pay), "[500.00]", "[信用额度支付] [￥2020.00] [在线支付] [￥1304.00]");
        // Switching the toggle off puts the whole 3324 online; switching it back restores the
        // split.
        ToggleButton all = pay.findViewById(R.id.toggleBtnAll_activity_paytype);
        all.toggle();
        settle();
        has(screen(pay), "[信用额度支付] [￥0.00] [在线支付] [￥3324.00]");
        all.toggle();
        settle();

        // meanwhile another order has used up all but 800 of the tyre dealer's credit
        table("credits").forEach(k -> {
            // Only the second dealer's credit record is changed.
            if ("12".equals(k.get("dealerId").getAsString())) {
                set(k, "loansUsed", 9200.0);
            }
        });
        // The pay request finds only 800 left, toasts, and lowers that dealer's share: 500 + 800 =
        // 1300.
        click(pay, "确认支付");
        assertEquals("剩余信用额度不足，请核实!", lastToast());
        has(screen(pay), "[￥800.00] [800.00]", "[信用额度支付] [￥1300.00]");
        // Code 134 shows a dialog, 132 toasts the reply's message, and 131 toasts that the order
        // was paid; a back press asks first, and after 131 it closes the screen.
        answer("order/pay", 134, "", "null");
        click(pay, "确认支付");
        has(dialogText(), "[对不起，您的信用额度已超额，请先还款再进行购买]");
        dialogTap("返回");
        answer("order/pay", 132, "订单金额有变化，请重新下单", "null");
        click(pay, "确认支付");
        assertEquals("订单金额有变化，请重新下单", lastToast());
        pay.onBackPressed();
        has(dialogText(), "[您还未完成订单支付]");
        dialogTap("继续支付");
        answer("order/pay", 131, "订单已支付", "null");
        click(pay, "确认支付");
        assertEquals("订单已支付", lastToast());
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void j35_alipayWeChatAndSysdAnswerUnpaid() throws Exception {
        set(me(), "thirdPartyCreditIds", "1");
        set(me().getAsJsonObject("sysdUserCredit"), "creditAble", 5000.0);
        PayTypeActivity pay = pay();
        // A user with third-party credit sees the loan channel with its available amount.
        has(screen(pay), "[信贷支付] [可用额度：5000.00]");

        // Alipay is sent as channel 1, then the screen asks whether the payment went through.
        tap(pay, R.id.llPayTypeAlipay_pay_channel_layout);
        click(pay, "确认支付");
        has(sent("order/pay"), "\"payChannel\":1");
        has(dialogText(), "[请确认是否支付成功？]");
        dialog().dismiss();

        // WeChat is sent as channel 2; its entry activity finishes at once and the same question
        // follows.
        tap(pay, R.id.llPayTypeWx_pay_channel_layout);
        click(pay, "确认支付");
        has(sent("order/pay"), "\"payChannel\":2");
        WXPayEntryActivity wx = follow(pay);
        assertTrue(wx.isFinishing());
        has(dialogText(), "[请确认是否支付成功？]");
        dialog().dismiss();

        // The loan channel sets every dealer's credit to 0, is sent as channel 7, and opens a page
        // that posts the order number; choosing to reorder closes the pay screen.
        tap(pay, R.id.llPayTypeXd_pay_channel_layout);
        has(screen(pay), "[信用额度支付] [￥0.00] [在线支付] [￥3324.00]");
        click(pay, "确认支付");
        has(sent("order/pay"), "\"payChannel\":7", "{\"dealerId\":\"11\",\"useLoans\":0.0},{\"dealerId\":\"12\",\"useLoans\":0.0}]");
        Html5Activity sysd = follow(pay);
        assertTrue(sysd.getIntent().getBooleanExtra("postLoad", false));
        has(sysd.getIntent().getStringExtra("postData"), "orderNo=" + NO);
        back(pay, sysd);
        dialogTap("重新下单");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void j36_aPaidOrderShowsSuccessClosesTheConfirmationAndOpensMyOrders() throws Exception {
        // With Alipay reporting a paid result, the result screen opens at once and the pay screen
        // finishes.
        PayTask.setPaidForTest(true);
        PayTypeActivity pay = pay();
        tap(pay, R.id.llPayTypeAlipay_pay_channel_layout);
        click(pay, "确认支付");
        PayResultActivity result = follow(pay);
        assertTrue(pay.isFinishing());
        // Going back to the confirmation finishes it as well.
        back(mConfirm, pay);
        assertTrue(mConfirm.isFinishing());
        has(screen(result), "[支付成功]", "[恭喜您，支付成功！]");
        // The order was split per dealer: 1804 under NO and 1520 under NEXT, both unshipped.
        click(result, "查看订单");
        // an order per dealer
        has(screen(follow(result)), "[订单号：" + NO + "] [未发货]", "[￥1804.00]", "[订单号：" + NEXT + "] [未发货]", "[￥1520.00]");
    }

    @Test
    public void j35_paidInFullWithStoreCredit() {
        // The tyre dealer starts with 9240 available and 760 used.
        MainActivity main = login();
        has(screen(start(CreditManagerListActivity.class, null)), "[浙江驰安轮胎商行] [9240.00] [可用额度] [760.00] [已用额度]");
        Cart31Activity cart = tab(main, R.id.rBtnCart_activity_main);
        ViewGroup lines = cart.findViewById(R.id.expList_activity_cart31);
        // Unticking the oil and the battery leaves only the tyre line, 1520, which the tyre
        // dealer's credit covers in full.
        tap(row(lines, "恒润 SN 5W-30").findViewById(R.id.ivChecked_adapter_cart_child_listitem));
        tap(row(lines, "金能 6-QW-60").findViewById(R.id.ivChecked_adapter_cart_child_listitem));
        click(cart, "去结算(1)");
        PayTypeActivity pay = pay(follow(cart));
        has(screen(pay), "[合计：￥1520.00]", "[信用额度支付] [￥1520.00] [在线支付] [￥0.00]");
        click(pay, "确认支付");
        has(sent("order/pay"), "\"useLoansList\":[{\"dealerId\":\"12\",\"useLoans\":1520.0}]");
        has(screen(follow(pay)), "[支付成功]");
        // gone from the cart, the dealer's credit 1520 lower and its use recorded, the order in the first tab
        String left = screen(start(Cart31Activity.class, null));
        // The paid line leaves the cart; the dealer's credit falls to 9240 − 1520 = 7720 and its
        // use rises to 760 + 1520 = 2280, with a −1520 record for today.
        assertFalse(left, left.contains("速驰 205/55R16"));
        has(screen(start(CreditManagerListActivity.class, null)), "[浙江驰安轮胎商行] [7720.00] [可用额度] [2280.00] [已用额度]");
        has(screen(start(CreditRecordActivity.class, null)),
                "[浙江驰安轮胎商行] [" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "] [-1520.00]");
        // My orders, opened from the My tab, shows the new order as unshipped.
        tap(main, R.id.rBtnMy_activity_main);
        tap(main, R.id.llWddd_fragment_my);
        has(screen(follow(main)), "[订单号：" + NO + "] [未发货]", "[￥1520.00]");
    }
}
