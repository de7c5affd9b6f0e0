/*
 * Tests of my orders, opened from a row of the My tab through myRow. The list has two tabs: the
 * first asks order/querylist for statuses 1 and 2 and the second for 3 and 6, and each row shows
 * the action its status allows. Cancelling takes two confirmations both in the list and in the
 * detail, and the server may still refuse it. Tests change the orders table and call onRefresh and
 * settle, so the lists reload from the new data.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.taldatec.sone.view.XListView;

import org.junit.Test;

/** J37 my orders, J38 cancel / confirm receipt, J39 the order detail. */
public class ShoppingMyOrdersTest extends ShoppingBaseTest {
    @Test
    public void j37_twoTabsAndTheEmptyList() throws Exception {
        OrderListActivity list = myRow(R.id.llWddd_fragment_my);
        // The first tab loads page "0" of the orders with statuses 1 and 2.
        has(sent("order/querylist"), "\"status\":[1,2]", "\"pageIndex\":\"0\"");
        has(screen(list), "[订单号：SN2026071000101] [未发货] [购买时间：2026-07-10 09:30] [￥1344.00] [取消订单]",
                "[订单号：SN2026070500102] [已发货]", "[确认收货]");
        // The cancelled order belongs to the second tab, so the first tab must not show it.
        assertFalse(screen(list).contains("SN2026061500104"));
        click(list, "已完成");
        has(sent("order/querylist"), "\"status\":[3,6]");
        has(screen(list), "[订单号：SN2026061500104] [已取消]", "[订单号：SN2026062000103] [已完成]");
        assertFalse(screen(list).contains("[取消订单]") || screen(list).contains("SN2026071000101"));
        // With the orders table emptied, refreshing the second list shows the empty-list text.
        table("orders").clear();
        XListView done = list.findViewById(R.id.listview2_activity_orderlist);
        list.onRefresh(done);
        settle();
        has(screen(list), "[亲，你目前还没有订单！]");
    }

    @Test
    public void j38_cancelRefusedOnceShippedAndConfirmedReceiptMovesTheOrder() throws Exception {
        OrderListActivity list = myRow(R.id.llWddd_fragment_my);
        // the dealer ships order 201 while the list is open
        set(record("orders", "201"), "status", 2);
        // The list still shows order 201 as unshipped, so the cancel button is offered, but the
        // server sees status 2 and refuses with a toast.
        click(list, "取消订单");
        has(dialogText(), "[是否取消订单？]");
        dialogTap("是");
        has(dialogText(), "[再次确认是否取消订单？]");
        dialogTap("是");
        has(sent("order/cancel"), "{\"orderId\":\"201\"}");
        assertEquals("订单已发货，不能取消", lastToast());

        // The refresh shows the current statuses; confirming receipt of order 202 sends
        // order/sure, and the order moves from the first tab to the completed tab.
        list.onRefresh(list.findViewById(R.id.listview1_activity_orderlist));
        settle();
        XListView rows = list.findViewById(R.id.listview1_activity_orderlist);
        tap(row(rows, "SN2026070500102").findViewById(R.id.tvOpt_adapter_orderlist));
        has(dialogText(), "[确认收货？]");
        dialogTap("确认");
        has(sent("order/sure"), "{\"orderId\":\"202\"}");
        assertEquals("操作成功", lastToast());
        assertFalse(screen(list).contains("SN2026070500102"));
        click(list, "已完成");
        has(screen(list), "[订单号：SN2026070500102] [已完成]");
    }

    @Test
    public void j39_detailDialTheDealerGiftsAndTheRefundNote() throws Exception {
        OrderListActivity list = myRow(R.id.llWddd_fragment_my);
        XListView rows = list.findViewById(R.id.listview1_activity_orderlist);
        // Tapping a row opens the detail, which queries the order by its id 201.
        tap(row(rows, "SN2026071000101"));
        OrderDetailActivity detail = follow(list);
        has(sent("order/query"), "\"orderId\":\"201\"");
        has(screen(detail), "[订单号：SN2026071000101] [未发货]", "[张明] [13800000001] [浙江省杭州市西湖区文三路100号]",
                "[本商品由杭州润通汽配有限公司提供] [0571-80000001]", "[数量：2箱]", "[2026-7-12]", "[请工作日送货]", "[合计：￥1344.00]",
                "信用账户支付：￥1344.00", "[取消订单]");
        // The call button starts a dial intent with the dealer's phone number as a tel: URI.
        tap(detail, R.id.tvCall_activity_orderdetail);
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-80000001", dial.getDataString());
        // The gift count row opens a screen that lists the gift goods.
        tap(detail, R.id.llGiftCount_orderdetail_goodsinfo_layout);
        has(screen(follow(detail)), "[恒润机油滤芯]");

        // cancelled from the detail: it moves to the second tab
        click(detail, "取消订单");
        // Two yes answers confirm the cancel, as in the list; afterwards the detail shows the
        // cancelled status and no cancel button.
        dialogTap("是");
        dialogTap("是");
        assertEquals("操作成功", lastToast());
        has(screen(detail), "[已取消]");
        assertFalse(screen(detail).contains("[取消订单]"));
        // a cancelled order paid by Alipay tells where the refund goes
        click(list, "已完成");
        // The second tab now lists order 201 as cancelled; order 104, cancelled earlier, shows the
        // refund note in its detail.
        XListView done = list.findViewById(R.id.listview2_activity_orderlist);
        has(screen(list), "[订单号：SN2026071000101] [已取消]");
        tap(row(done, "SN2026061500104"));
        has(screen(follow(list)), "[已取消]", "[退款申请成功，请关注支付宝退款情况]");
    }
}
