/*
 * Tests of the order confirmation screen. confirm checks out all three ticked cart lines from the
 * cart tab, group finds a dealer's block of lines on the confirmation, and refuse makes
 * order/savewithoutpaybytype answer with a code and body, submits, and checks the dialog text. The
 * first test changes the quantity, invoice, delivery date, remark, address and coupon and then
 * checks the request; the second walks the refusal codes on one screen, so each total starts from
 * what the step before left.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J34 confirm the order (J35/J36 pay and its result are in ShoppingPayTest). */
public class ShoppingOrderTest extends ShoppingBaseTest {
    /** The cart's "去结算" with every line ticked: the order confirmation. */
    static OrderConfirmActivity confirm(Cart31Activity cart) {
        // The button label carries the ticked count, so this only works while all three lines are
        // ticked.
        click(cart, "去结算(3)");
        return follow(cart);
    }

    private static View group(Activity oc, String dealer) {
        return row(oc.findViewById(R.id.llGoodsInfo_activity_orderconfirm), dealer);
    }

    /**
     * answer sets the code, message and body of the next reply on the path, so the submit right
     * after it meets that refusal.
     */
    private void refuse(OrderConfirmActivity oc, int code, String body, String message) throws Exception {
        answer("order/savewithoutpaybytype", code, "", body);
        click(oc, "提交订单");
        has(dialogText(), message);
    }

    @Test
    public void j34_addressCouponDateRemarkQuantityInvoiceThenSubmit() {
        OrderConfirmActivity oc = confirm(tab(login(), R.id.rBtnCart_activity_main));
        // The screen starts with the cart's total of 3324.00, with the default address and the
        // first dealer's credit.
        has(screen(oc), "[张明] [13800000001] [浙江省杭州市西湖区文三路100号]", "[杭州润通汽配有限公司] [可用信用：1000.00]",
                "[爆款] [爆款价168元/桶，2箱起购]", "[￥672.00] [/箱] [－] [2] [＋]", "[合计：￥3324.00]");
        // The tyre line goes from 4 to 5 at 380 each: 3324 + 380 = 3704.00.
        tap(group(oc, "浙江驰安轮胎商行").findViewById(R.id.ivAddCount_order_goodsinfo_layout));
        has(screen(oc), "[－] [5] [＋]", "[合计：￥3704.00]");

        // The second item of the invoice dialog marks the invoice as needed.
        tap(oc, R.id.llBill_activity_orderconfirm);
        ((ListView) dialog().findViewById(R.id.lvItems_dialog_singchoice)).performItemClick(null, 1, 1);
        has(screen(oc), "[发票] [需要]");

        View dealer = group(oc, "杭州润通汽配有限公司");
        tap(dealer.findViewById(R.id.tvTime_order_goodsgroup_layout));
        DatePickerDialog date = (DatePickerDialog) dialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        // Calendar months start at 0, so 1 is added, and the fields are not zero-padded, to match
        // the y-M-d text the screen shows.
        String expect = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        ((EditText) dealer.findViewById(R.id.etMark_order_goodsgroup_layout)).setText("上午送货 ");

        // Picking the second address in the list and going back puts it on the confirmation; its
        // id 602 is sent on submit.
        tap(oc, R.id.llAddress_activity_orderconfirm);
        AddressListActivity addresses = follow(oc);
        ListView list = addresses.findViewById(R.id.listview_activity_addresslist);
        list.performItemClick(row(list, "李强"), 1, 1);
        back(oc, addresses);
        // The coupon needs 500 and takes 50 off: 3704 − 50 = 3654.00.
        tap(dealer.findViewById(R.id.llCouponArea_order_goodsgroup_layout));
        MyCouponActivity coupons = follow(oc);
        list = coupons.findViewById(R.id.listview_activity_mycoupon);
        list.performItemClick(row(list, "满500.0元可使用"), 1, 0);
        back(oc, coupons);
        has(screen(oc), "[李强] [13800000002] [浙江省杭州市拱墅区湖州街58号]", "[" + expect + "]", "[50.00]", "[合计：￥3654.00]");

        click(oc, "提交订单");
        // Each dealer sends its trimmed remark, date, coupon and deduction; the hot-sale line also
        // sends price, type 2, activity id and rule id.
        has(sent("order/savewithoutpaybytype"), "\"addressId\":\"602\"", "\"dealerId\":\"11\",\"remark\":\"上午送货\",\"expectDeliveryTime\":\"" + expect + "\"",
                "\"couponId\":\"301\",\"deductionAmount\":50.0", "{\"goodsId\":\"103\",\"nums\":5,",
                "{\"goodsId\":\"101\",\"nums\":2,\"price\":168.0,\"goodsBoughtType\":2,\"activityId\":\"31\",\"ruleId\":\"41\"}");
        // A saved order goes on to the pay type screen.
        assertStarts(PayTypeActivity.class, started(oc));
    }

    @Test
    public void j34_noAddressAndTheRefusalCodes() throws Exception {
        // The addresses are copied before the table is cleared, so they can be put back for the
        // refusal steps.
        List<JsonObject> addresses = new ArrayList<>(table("addresses"));
        table("addresses").clear();
        MainActivity main = login();
        Cart31Activity cart = tab(main, R.id.rBtnCart_activity_main);
        OrderConfirmActivity oc = confirm(cart);
        // With no address the submit is refused with a toast before any request.
        click(oc, "提交订单");
        assertEquals("请设置配送信息", lastToast());

        table("addresses").addAll(addresses);
        oc = confirm(cart);
        // Code 122 changes the battery price to 450: 3324 − 460 + 450 = 3314.00.
        refuse(oc, 122, "{\"changedPriceGoods\":[{\"goodsId\":\"104\",\"price\":450.0,\"goodsBoughtType\":0}]}", "[商品价格有变动，请注意查看]");
        dialogTap("确定");
        has(screen(oc), "[单价：￥450.00/只]", "[合计：￥3314.00]");
        // Code 119 allows 1 box of the hot-sale oil: 3314 − 672 = 2642.00.
        refuse(oc, 119, "{\"goodsAvailables\":[{\"goodsId\":\"101\",\"availables\":1,\"activityId\":\"31\",\"ruleId\":\"41\"}]}",
                "[商品超过购买限制，为您设置为最大购买数量并清除不可购买的商品]");
        dialogTap("确定");
        has(screen(oc), "[合计：￥2642.00]");
        // Code 126 drops the lines whose activity ended, so the oil goes.
        refuse(oc, 126, "{\"goodsActivityInvalidList\":[{\"goodsId\":\"101\",\"activityId\":\"31\",\"ruleId\":\"41\"}]}", "[部分活动已结束，已为您清除已结束的活动商品]");
        dialogTap("确定");
        assertFalse(screen(oc).contains("恒润"));
        // Code 129 names a dealer with expired credit; continuing removes that dealer's group.
        refuse(oc, 129, "{\"commonIdList\":[\"12\"]}", "[对不起，你在此店铺信用已到期，还款后才可继续购买店铺商品]");
        dialogTap("继续购买");
        assertFalse(screen(oc).contains("浙江驰安轮胎商行"));
        // Code 134 offers repayment, which starts the credit list with the over-limit dealer ids.
        refuse(oc, 134, "{\"commonIdList\":[\"11\"]}", "[对不起，您有1家店铺信用已超额，还款后才可继续购买店铺商品]");
        dialogTap("立即还款");
        Intent credit = assertStarts(CreditManagerListActivity.class, started(oc));
        assertArrayEquals(new String[] {"11"}, credit.getStringArrayExtra("dealerIds"));
        // Code 118 names goods taken off the shelf, and the confirmation closes after its dialog.
        refuse(oc, 118, "{\"commonIdList\":[\"104\"]}", "[“金能 6-QW-60 免维护蓄电池”已经下架]");
        dialogTap("确定");
        assertTrue(oc.isFinishing());

        // Buy-now from a VIP detail opens a confirmation for that goods alone; code 127 says it is
        // no longer valid and closes the screen.
        GoodsDetailActivity vip = start(GoodsDetailActivity.class, new Intent().putExtra("goodsId", "105").putExtra("goodsBoughtType", 1));
        click(vip, "立即购买");
        oc = follow(vip);
        refuse(oc, 127, "{\"commonIdList\":[\"105\"]}", "[商品已失效]");
        dialogTap("确定");
        assertTrue(oc.isFinishing());
    }
}
